// Stand-in for the push service's client: instead of sending, each push is recorded as one JSON line in push.log
// in the env folder (system property fr.env, by default example/env), and answered with ret_code 0.
package com.tencent.xinge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class XingeApp {
	public static final String LOG_FILE = "push.log";
	private final long accessId;

	/**
	 * This stub ignores secretKey; the real client signs requests with it.
	 */
	public XingeApp(long accessId, String secretKey) {
		this.accessId = accessId;
	}

	public JSONObject pushAccountList(int deviceType, List<String> accounts, MessageIOS message, int environment) {
		JSONObject record = new JSONObject().put("accessId", accessId).put("deviceType", deviceType)
				.put("environment", environment).put("accounts", new JSONArray(accounts)).put("message", message.toJSON());
		File folder = new File(System.getProperty("fr.env", "example/env"));
		folder.mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, LOG_FILE), true), StandardCharsets.UTF_8)) {
			out.write(record + "\n");
		} catch (Exception e) {
			return new JSONObject().put("ret_code", -1).put("err_msg", String.valueOf(e.getMessage()));
		}
		return new JSONObject().put("ret_code", 0);
	}
}
