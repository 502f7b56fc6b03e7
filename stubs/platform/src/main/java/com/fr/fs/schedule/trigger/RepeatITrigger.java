// Stand-in for the platform's repeating trigger: fires from the start time on, every interval seconds or minutes.
package com.fr.fs.schedule.trigger;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.Trigger;

public class RepeatITrigger extends ITrigger {
	public static final String SECOND = "second";
	public static final String MINUTE = "minute";

	private long interval = 1;
	private String unit = MINUTE;

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Trigger createTrigger() {
		long millis = interval * (SECOND.equals(unit) ? 1000L : 60000L);
		return new SimpleTrigger(getName(), GROUP, firstFireTime(), null, SimpleTrigger.REPEAT_INDEFINITELY, millis);
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return super.toJSON().put("type", "repeat").put("interval", interval).put("unit", unit);
	}
}
