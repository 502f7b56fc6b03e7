// Stand-in for the platform's one-off trigger: fires once, at the start time (start type 2) or at once.
package com.fr.fs.schedule.trigger;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.Trigger;

import java.util.Date;

public class OnceITrigger extends ITrigger {
	public static final long START_AT_TIME = 2L;

	private long startType = START_AT_TIME;

	public void setStartType(long startType) {
		this.startType = startType;
	}

	public Trigger createTrigger() {
		Date at = startType == START_AT_TIME ? firstFireTime() : new Date();
		return new SimpleTrigger(getName(), GROUP, at);
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return super.toJSON().put("type", "once").put("startType", startType);
	}
}
