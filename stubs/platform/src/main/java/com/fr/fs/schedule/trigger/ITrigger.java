// Stand-in for the platform's task trigger: when a scheduled task fires, turned into a Quartz trigger of a stable
// name. Saved as the stand-in's own JSON: {"type": "once"|"repeat", "name", "startTime" (ms), "interval", "unit"}.
package com.fr.fs.schedule.trigger;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.third.org.quartz.Trigger;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public abstract class ITrigger implements Serializable, Cloneable {
	/** The state of a task whose start time is still to come; apart from the Quartz trigger states. */
	public static final int WAITSTATE = 10;
	public static final String GROUP = "ITrigger";

	private long id;
	private String name = UUID.randomUUID().toString();
	private Date startTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/** A new Quartz trigger; its name and group are the same on every call. */
	public abstract Trigger createTrigger();

	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject().put("name", name).put("id", id);
		if (startTime != null) {
			jo.put("startTime", startTime.getTime());
		}
		return jo;
	}

	/** The start time, or now when there is none. */
	protected Date firstFireTime() {
		return startTime == null ? new Date() : startTime;
	}
}
