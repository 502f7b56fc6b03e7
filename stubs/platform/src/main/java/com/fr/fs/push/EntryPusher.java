// Stand-in for the platform's base of the pushers that send entry messages to users' devices.
package com.fr.fs.push;

import com.fr.json.JSONObject;

public abstract class EntryPusher {
	public abstract void pushMessage(JSONObject jo, String[] users) throws Exception;
}
