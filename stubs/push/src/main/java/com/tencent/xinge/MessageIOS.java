// Stand-in for the push service's iOS message: the alert, custom fields, badge, sound and expiry time.
package com.tencent.xinge;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MessageIOS {
	private int expireTime;
	private String alert;
	private Map<String, Object> custom = new HashMap<String, Object>();
	private int badge;
	private String sound;

	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public void setCustom(Map<String, Object> custom) {
		this.custom = custom;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	/** The message as JSON. */
	public JSONObject toJSON() {
		return new JSONObject().put("expireTime", expireTime).put("alert", alert)
				.put("custom", new JSONObject(custom)).put("badge", badge).put("sound", sound);
	}
}
