/*
 * A scheduled task that extends ItriggerTask with transfer names stored as one JSON array string.
 * It is built from a TaskConfig, or built empty for the mapper to fill. It exposes the names as an
 * array and writes them into its JSON config. It also reports the Quartz trigger state of its job
 * in group "SAPSyn". Equality adds the transfers string to the inherited comparison.
 */
package com.fr.schedule.task;

import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;

public class SAPSynTask extends ItriggerTask {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "fr_schedule_sapsyn_task";

	private static FRLogger log = FRLogger.getLogger();

	private String transfers;	//转移名组成的JSON数组字符串

	public SAPSynTask() {
	}

	public SAPSynTask(TaskConfig taskConfig) {
		super(taskConfig);
		this.transfers = taskConfig.getTransfer();
	}

	public String getTransfers() {
		return transfers;
	}

	/**
	 * Copies each element as a string, so ["a","b"] gives {"a","b"}. Returns null when transfers
	 * is null or is not a valid JSON array; the parse error is logged.
	 */
	public String[] getTransferNames() {
		if(transfers != null){
			try{
				JSONArray ja = new JSONArray(transfers);
				String[] names = new String[ja.length()];
				for(int i=0;i<ja.length();i++){
					names[i] = ja.getString(i);
				}
				return names;
			}catch(JSONException e){
				ScheduleLogUtils.error(e);
			}
		}
		return null;
	}

	public void setTransfers(String transfers) {
		this.transfers = transfers;
	}

	@Override
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		super.createJSONConfig(jo);
		// The value is stored as a parsed array. Unlike getTransferNames, an invalid string here
		// makes JSONException leave the method.
		jo.put("transfers", new JSONArray(transfers));
		return jo;
	}

	@Override
	protected void setTriggerState(JSONObject jo) throws JSONException {
		try{
			Scheduler sched = ScheduleContext.getScheduler();
			// Looks up triggers by task name in group "SAPSyn". Only the first trigger's state is
			// used. With no trigger, "state" stays unset. Scheduler errors are logged and not
			// thrown.
			Trigger[] triggers = sched.getTriggersOfJob(this.getName(), "SAPSyn");
			if (triggers.length>0){
				Trigger trigger = triggers[0];
				int triggerState = sched.getTriggerState(trigger.getName(), trigger.getGroup());
				jo.put("state", triggerState);
			}
		}catch (SchedulerException e) {
			ScheduleLogUtils.error(e);
		}
	}

	@Override
	public boolean equals(Object obj){
		// instanceof also returns false for null, so null is never equal.
		if(!(obj instanceof SAPSynTask)){
			return false;
		}
		SAPSynTask task = (SAPSynTask)obj;
		if(super.equals(obj) && ComparatorUtils.equals(this.transfers, task.transfers)){
			return true;
		}
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}
