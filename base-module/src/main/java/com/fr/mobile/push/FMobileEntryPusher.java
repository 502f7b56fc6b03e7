/*
 * Sends an iOS push notification through the Xinge service to a list of users, built from a JSON
 * message. A lazily created single instance exposes pushMessage, which builds one MessageIOS from
 * the JSON's "alert" and "entryid" values. It turns each user name into an account name by adding
 * this machine's MAC address, then sends the same message through two app credentials: one to the
 * develop environment and one to the publish environment. Only the first send's result is checked,
 * and it is logged as a warning when its ret_code is nonzero.
 */
package com.fr.mobile.push;

import com.fr.fs.push.EntryPusher;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.tencent.xinge.MessageIOS;
import com.tencent.xinge.XingeApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class FMobileEntryPusher extends EntryPusher {

	private static FMobileEntryPusher fMobileEntryPusher;

	private static final long ACCESS_ID = 0L;
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";
	private static final long ACCESS_ID_ENTERPRISE = 0L;
	private static final String SECRET_KEY_ENTERPRISE= "YOUR_ENTERPRISE_SECRET_KEY";
	/**
	 * Environment codes passed as the last argument of pushAccountList: the standard credentials
	 * push with 2 (develop) and the enterprise credentials with 1 (publish).
	 */
	private static final int IOS_PUSH_ENVIRONMENT_DEVELOP = 2;
	private static final int IOS_PUSH_ENVIRONMENT_PUBLISH = 1;

	private static HashMap<String, ArrayList<String>> pushUserMap = new HashMap<String, ArrayList<String>>();

	/**
	 * 初始化
	 */
	private FMobileEntryPusher() {
	}

	/**
	 *获得该类的一个实例(单态模式)
	 *
	 */
	public static FMobileEntryPusher getInstance() {
		// The instance is created on the first call and reused by every later call.
		if (fMobileEntryPusher == null) {
			fMobileEntryPusher = new FMobileEntryPusher();
		}
		return fMobileEntryPusher;
	}

	/**
	 * 推送消息
	 *
	 * @param jo 消息内容
	 * @param userList 用户列表
	 * @throws Exception
	 */
	public void pushMessage(JSONObject jo, String[] userList) throws Exception {
		// With no users, the method returns before any Xinge client or message is built.
		if (ArrayUtils.getLength(userList) == 0) {
			return;
		}

		XingeApp xinge = new XingeApp(ACCESS_ID, SECRET_KEY);
		XingeApp xingeEnterprise = new XingeApp(ACCESS_ID_ENTERPRISE, SECRET_KEY_ENTERPRISE);

		MessageIOS message =new MessageIOS();
		//消息推送的时长
		message.setExpireTime(86400);

		if(jo.has("alert")) {
			message.setAlert(jo.getString("alert"));
		}

		// The custom map is always attached, and is empty when the JSON has no "entryid".
		Map<String, Object> map = new HashMap<String, Object>();
		if(jo.has("entryid")) {
			map.put("entryid", jo.get("entryid"));
		}
		message.setCustom(map);

		// The badge is always set to 1, whatever the earlier unread count.
		message.setBadge(1);
		message.setSound("beep.wav");

		// 个推账号做下处理
		String[] accounts  = new String[userList.length];
		String macAddress = GeneralUtils.getMacAddress();
		for (int i = 0, len = userList.length; i < len; i++) {
			// For example, user "admin" becomes "admin-" followed by the MAC string, so the same
			// user on another server maps to a different account.
			accounts[i] = userList[i] + "-" + macAddress;
		}
		List<String> accountList = Arrays.asList(accounts);

		// Only this develop-environment result is kept for the warning below.
		org.json.JSONObject ret = xinge
				.pushAccountList(0, accountList, message, IOS_PUSH_ENVIRONMENT_DEVELOP);
		// This result is discarded, so a failure on the publish side is never logged.
		xingeEnterprise
				.pushAccountList(0, accountList, message, IOS_PUSH_ENVIRONMENT_PUBLISH);

		//对结果进行打印
		if (ret != null && ret.getInt("ret_code") != 0) {
			FRLogger.getLogger().log(Level.WARNING, ret.toString());
		}
	}

	public static void main(String args[]) {
	}
}
