// Stand-in for the platform's base of triggered schedule tasks: name, trigger, parameters and retry settings, with
// the DAO field mappers of the common columns (the trigger and the parameters are stored as JSON text).
package com.fr.schedule.task;

import com.fr.base.Parameter;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.util.TaskConfig;
import com.fr.web.platform.TransmitParameters;

import java.io.Serializable;
import java.sql.Types;

public abstract class ItriggerTask implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public static final FieldColumnMapper ID = new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true);
	public static final FieldColumnMapper NAME = new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255));
	public static final FieldColumnMapper DES = new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255));
	public static final FieldColumnMapper REPEATTIME = new CommonFieldColumnMapper("repeatTime", Types.VARCHAR, new ColumnSize(20));
	public static final FieldColumnMapper REPEATTIMES = new CommonFieldColumnMapper("repeatTimes", Types.VARCHAR, new ColumnSize(20));
	public static final FieldColumnMapper COUNTS = new CommonFieldColumnMapper("counts", Types.INTEGER, new ColumnSize(5));
	public static final FieldColumnMapper ITRIGGER = new CommonFieldColumnMapper("iTrigger", Types.VARCHAR, "itriggerId", new ColumnSize(1000), true) {
		@Override
		public Object getColumnValue(Object bean) throws Exception {
			ITrigger trigger = ((ItriggerTask) bean).getITrigger();
			return trigger == null ? null : trigger.toJSON().toString();
		}

		@Override
		public void setFieldValue(Object bean, Object value) throws Exception {
			((ItriggerTask) bean).setITrigger(value == null ? null : EntryManager.parseITrigger(new JSONObject(value.toString())));
		}
	};
	public static final FieldColumnMapper TASKPARAMETERS = new CommonFieldColumnMapper("taskParameters", Types.VARCHAR, "task_parameters", new ColumnSize(1000), true) {
		@Override
		public Object getColumnValue(Object bean) throws Exception {
			TransmitParameters parameters = ((ItriggerTask) bean).getTaskParameters();
			return parameters == null ? null : parameters.toJSON().toString();
		}

		@Override
		public void setFieldValue(Object bean, Object value) throws Exception {
			((ItriggerTask) bean).setTaskParameters(value == null ? null : TransmitParameters.parseJSON(new JSONArray(value.toString())));
		}
	};

	private long id;
	private String name;
	private String description;
	private ITrigger iTrigger;
	private int counts;
	private String repeatTime;
	private String repeatTimes;
	private TransmitParameters taskParameters;

	public ItriggerTask() {
	}

	public ItriggerTask(TaskConfig config) {
		this.name = config.getName();
		this.description = config.getDescription();
		this.iTrigger = config.getiTrigger();
		this.taskParameters = config.getTaskParameters();
		this.repeatTime = config.getRepeatTime();
		this.repeatTimes = config.getRepeatTimes();
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ITrigger getITrigger() {
		return iTrigger;
	}

	public void setITrigger(ITrigger iTrigger) {
		this.iTrigger = iTrigger;
	}

	/** How many retries of the current failure have run. */
	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	/** Minutes before a failed run is retried. */
	public String getRepeatTime() {
		return repeatTime;
	}

	public void setRepeatTime(String repeatTime) {
		this.repeatTime = repeatTime;
	}

	/** The most retries of one failure. */
	public String getRepeatTimes() {
		return repeatTimes;
	}

	public void setRepeatTimes(String repeatTimes) {
		this.repeatTimes = repeatTimes;
	}

	public TransmitParameters getTaskParameters() {
		return taskParameters;
	}

	public void setTaskParameters(TransmitParameters taskParameters) {
		this.taskParameters = taskParameters;
	}

	public Parameter[] getParametersToArray() {
		return taskParameters == null ? new Parameter[0] : taskParameters.getParameters();
	}

	public abstract JSONObject createJSONConfig() throws JSONException;

	/** Writes the common fields, in the keys the task page sends back, then the trigger state. */
	protected void createJSONConfig(JSONObject jo) throws JSONException {
		jo.put("id", id).put("name", name).put("description", description).put("repeatTime", repeatTime)
				.put("repeatTimes", repeatTimes).put("counts", counts);
		if (iTrigger != null) {
			jo.put("iTrigger", iTrigger.toJSON());
		}
		jo.put("transmitParameters", taskParameters == null ? new JSONArray() : taskParameters.toJSON());
		setTriggerState(jo);
	}

	protected void setTriggerState(JSONObject jo) throws JSONException {
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ItriggerTask)) {
			return false;
		}
		ItriggerTask task = (ItriggerTask) obj;
		return id == task.id && counts == task.counts && ComparatorUtils.equals(name, task.name)
				&& ComparatorUtils.equals(description, task.description) && ComparatorUtils.equals(repeatTime, task.repeatTime)
				&& ComparatorUtils.equals(repeatTimes, task.repeatTimes);
	}

	@Override
	public int hashCode() {
		return (int) id;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
