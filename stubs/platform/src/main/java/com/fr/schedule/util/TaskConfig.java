// Stand-in for the platform's settings of a new scheduled task, handed to the task's constructor.
package com.fr.schedule.util;

import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.web.platform.TransmitParameters;

public class TaskConfig {
	private String name;
	private String description;
	private ITrigger iTrigger;
	private TransmitParameters taskParameters;
	private String repeatTime;
	private String repeatTimes;
	private String transfer;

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

	public ITrigger getiTrigger() {
		return iTrigger;
	}

	public void setiTrigger(ITrigger iTrigger) {
		this.iTrigger = iTrigger;
	}

	public TransmitParameters getTaskParameters() {
		return taskParameters;
	}

	public void setTaskParameters(TransmitParameters taskParameters) {
		this.taskParameters = taskParameters;
	}

	public String getRepeatTime() {
		return repeatTime;
	}

	public void setRepeatTime(String repeatTime) {
		this.repeatTime = repeatTime;
	}

	public String getRepeatTimes() {
		return repeatTimes;
	}

	public void setRepeatTimes(String repeatTimes) {
		this.repeatTimes = repeatTimes;
	}

	/** The JSON array of the transfer names. */
	public String getTransfer() {
		return transfer;
	}

	public void setTransfer(String transfer) {
		this.transfer = transfer;
	}
}
