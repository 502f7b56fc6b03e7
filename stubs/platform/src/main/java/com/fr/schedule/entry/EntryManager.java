// Stand-in for the platform's schedule entry manager: reads a task's trigger from its JSON (see ITrigger).
package com.fr.schedule.entry;

import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.RepeatITrigger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Date;

public class EntryManager {
	/** "repeat" gives a RepeatITrigger, anything else a OnceITrigger. */
	public static ITrigger parseITrigger(JSONObject jo) throws JSONException {
		ITrigger trigger;
		if ("repeat".equals(jo.optString("type"))) {
			RepeatITrigger repeat = new RepeatITrigger();
			repeat.setInterval(jo.getLong("interval"));
			repeat.setUnit(jo.optString("unit", RepeatITrigger.MINUTE));
			trigger = repeat;
		} else {
			OnceITrigger once = new OnceITrigger();
			once.setStartType(jo.optLong("startType", OnceITrigger.START_AT_TIME));
			trigger = once;
		}
		if (jo.has("name")) {
			trigger.setName(jo.getString("name"));
		}
		trigger.setId(jo.optLong("id", 0));
		if (jo.has("startTime")) {
			trigger.setStartTime(new Date(jo.getLong("startTime")));
		}
		return trigger;
	}
}
