/*
 * Keeps SAP sync tasks in the DAO store and their Quartz jobs in the "SAPSyn" group in step. Each
 * job is keyed by the task's name within that group, so the name is the only link between a stored
 * task and its job. The class lists tasks as JSON and saves tasks built from JSON, then schedules
 * them. It also deletes jobs along with their records, schedules one-off retries with a cloned
 * task and toggles pause/resume. It fills the job data that SAPSynJob reads: "__task__" holds the
 * task id and, on retries, "__restarttask__" holds the task object.
 */
package com.fr.schedule.entry;

import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.job.SAPSynJob;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.util.Date;
import java.util.List;

/**
 * Desc:SAP同步
 */
public class SAPSynManager {
    public static final String SAPSYN_GROUP_NAME = "SAPSyn";
    private static FRLogger log = FRLogger.getLogger();

    /**
     * A task whose JSON conversion fails is logged and skipped, so the array can hold fewer
     * entries than there are stored tasks.
     */
    public static JSONArray getAllTasks() {
        JSONArray tasksJSONA = new JSONArray();
        List tasksList = ScheduleContext.createDAOSession().list(SAPSynTask.class);
        for (int i = 0; i < tasksList.size(); i++) {
            SAPSynTask task = (SAPSynTask) tasksList.get(i);
            try {
                JSONObject taskJSON = task.createJSONConfig();
                tasksJSONA.put(taskJSON);
            } catch (JSONException e) {
                ScheduleLogUtils.error(e);
            }
        }
        return tasksJSONA;
    }

    /**
     * All JSON fields are read before anything is saved, so a JSONException from any read is
     * logged and the task is neither stored nor scheduled.
     */
    public static void addOrUpdateTask(JSONObject taskJSON) {
        try {
            String name = taskJSON.getString("name");
            // The description is always stored as an empty string, whatever the incoming JSON
            // contains.
            String description = "";
            String repeatTime = taskJSON.getString("repeatTime");
            String repeatTimes = taskJSON.getString("repeatTimes");
            ITrigger iTrigger = EntryManager.parseITrigger(taskJSON.getJSONObject("iTrigger"));
            JSONArray taskParametersJSONA = taskJSON.getJSONArray("transmitParameters");
            TransmitParameters taskParameters = TransmitParameters.parseJSON(taskParametersJSONA);

            JSONArray tran = taskJSON.getJSONArray("transfers");

            SAPSynTask newTask = null;

            ITrigger oldITrigger = null;

            // An "id" key marks an edit. The old trigger is kept so scheduleTask can replace it in
            // place instead of adding a second trigger.
            if (taskJSON.has("id")) {//已经存在了这个任务，就直接修改
                newTask = (SAPSynTask) ScheduleContext.createDAOSession().load(SAPSynTask.class,
                        taskJSON.getLong("id"));
                oldITrigger = newTask.getITrigger();
                // The job is keyed by the task's name, so a renamed task's old job must go, or it keeps firing.
                if (!name.equals(newTask.getName())) {
                    try {
                        ScheduleContext.getScheduler().deleteJob(newTask.getName(), SAPSYN_GROUP_NAME);
                    } catch (SchedulerException e) {
                        ScheduleLogUtils.error(e);
                    }
                }
                newTask.setName(name);
                newTask.setDescription(description);
                newTask.setITrigger(iTrigger);
                // Editing a task resets its retry count to zero.
                newTask.setCounts(0);
                newTask.setTaskParameters(taskParameters);
                newTask.setRepeatTime(repeatTime);
                newTask.setRepeatTimes(repeatTimes);

                // Transfers are stored as the JSON array's text.
                newTask.setTransfers(tran.toString());
            } else {//新添加的
                TaskConfig taskConfig = new TaskConfig();
                taskConfig.setName(name);
                taskConfig.setDescription(description);
                taskConfig.setiTrigger(iTrigger);
                taskConfig.setTaskParameters(taskParameters);
                taskConfig.setRepeatTime(repeatTime);
                taskConfig.setRepeatTimes(repeatTimes);
                taskConfig.setTransfer(tran.toString());
                newTask = new SAPSynTask(taskConfig);
            }

            // The task is saved before scheduling because scheduleTask copies newTask.getId() into
            // the job data.
            ScheduleContext.createDAOSession().saveOrUpdate(newTask);
            scheduleTask(newTask, false, oldITrigger);

        } catch (JSONException e) {
            ScheduleLogUtils.error(e);
        }
    }

    /**
     * Binds the task's trigger to a job named after the task. A restart gets random suffixes on
     * both the job and trigger names, for example "Daily" becomes "Daily" plus a double such as
     * "1234.56", so the one-off retry does not collide with the task's regular job.
     */
    public static void scheduleTask(SAPSynTask newTask, boolean isRestart, ITrigger oldTrigger) {
        JobDetail jobDetail = new JobDetail(newTask.getName(), SAPSYN_GROUP_NAME, SAPSynJob.class);
        if (isRestart) {
            jobDetail.setName(jobDetail.getName() + (Math.random() * 10000));
        }

        jobDetail.setDescription(newTask.getDescription());
        jobDetail.getJobDataMap().put("__task__", newTask.getId());
        if (isRestart) {
            jobDetail.getJobDataMap().put("__restarttask__", newTask);
        }
        //触发器
        ITrigger iTrigger = newTask.getITrigger();
        Trigger trigger = iTrigger.createTrigger();
        if (isRestart) {
            trigger.setName(trigger.getName() + "_Restart_" + Math.random());
        }
        trigger.setJobName(jobDetail.getName());
        trigger.setJobGroup(jobDetail.getGroup());
        Scheduler scheduler = ScheduleContext.getScheduler();

        try {
            Trigger[] triggers = scheduler.getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());
            {
                // If the job already has triggers and an old trigger is given, that trigger is
                // swapped by name and group; otherwise the job and trigger are registered fresh. A
                // renamed task's old job was deleted earlier, so the lookup under the new name
                // finds nothing and takes the fresh path.
                if (triggers.length > 0 && oldTrigger != null) {
                    scheduler.rescheduleJob(oldTrigger.createTrigger().getName(),
                            oldTrigger.createTrigger().getGroup(), trigger);
                } else {
                    scheduler.scheduleJob(jobDetail, trigger);
                }
            }
        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }
    }

    /**
     * Takes a comma-separated id list such as "3,7" and deletes tasks 3 and 7 in order. A
     * non-numeric entry makes Long.parseLong throw, leaving the earlier ids already deleted.
     */
    public static void delTasks(String taskIdsString) {
        //ids通过,分隔
        String[] ids = taskIdsString.split(",");
        for (int i = 0; i < ids.length; i++) {
            long taskId = Long.parseLong(ids[i]);
            Object task = ScheduleContext.createDAOSession().load(SAPSynTask.class, taskId);
            deleteTask((SAPSynTask) task);
        }
    }

    /**
     * The scheduler job is removed first; if that fails, the error is logged and the stored record
     * is still deleted.
     */
    private static void deleteTask(SAPSynTask task) {

        Scheduler scheduler = ScheduleContext.getScheduler();

        try {
            scheduler.deleteJob(task.getName(), SAPSYN_GROUP_NAME);
        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }
        ScheduleContext.createDAOSession().delete(task);
    }

    //SAP任务重启,启动一个单次调度的任务
    public static void reStartTask(SAPSynTask task, long delay) {

        // The count is raised on the original before cloning, so the clone carries the attempt
        // number that SAPSynJob shows in its RESTART marker.
        task.setCounts(task.getCounts() + 1);
        SAPSynTask cloneTask = null;
        try {
            cloneTask = (SAPSynTask) task.clone();
        } catch (CloneNotSupportedException e) {

            log.error(e.getMessage());

        }
        // Retries continue while the attempt number is at most repeatTimes; with "3", attempts 1
        // to 3 are scheduled and the fourth is not, and "0" disables retries.
        if (cloneTask.getCounts() <= Integer.parseInt(task.getRepeatTimes()) && Integer.parseInt(task.getRepeatTimes()) != 0) {
            OnceITrigger onceItrigger = new OnceITrigger();
            // The one-off trigger starts at the start time set below.
            onceItrigger.setStartType(OnceITrigger.START_AT_TIME);
            onceItrigger.setId(task.getITrigger().getId());
            onceItrigger.setStartTime(new Date(new Date().getTime() + delay));
            cloneTask.setITrigger(onceItrigger);
            // The random restart job name has no triggers yet, so scheduleTask takes the
            // scheduleJob path even though a trigger is passed.
            scheduleTask(cloneTask, true, onceItrigger);
        }
    }

    /**
     * 获取任务最新的执行状态
     *
     * @param taskId 任务id
     * @return 状态
     */
    public static int stateJob(long taskId) {
        // Toggles rather than only reading: a NORMAL trigger's job is paused and any other state
        // is resumed, and the state after the toggle is returned. A future start time returns
        // WAITSTATE without touching the scheduler, only the first trigger is examined, and a job
        // with no triggers returns STATE_NONE.
        int state = Trigger.STATE_NONE;
        Scheduler scheduler = ScheduleContext.getScheduler();
        SAPSynTask task = (SAPSynTask) ScheduleContext.createDAOSession().load(SAPSynTask.class, taskId);

        if (task.getITrigger().getStartTime() != null && task.getITrigger().getStartTime().getTime() > System.currentTimeMillis()) {
            return ITrigger.WAITSTATE;
        }
        try {
            Trigger[] triggers = scheduler.getTriggersOfJob(task.getName(), SAPSYN_GROUP_NAME);
            if (triggers.length > 0) {
                Trigger trigger = triggers[0];
                state = scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
                if (state == Trigger.STATE_NORMAL) {
                    scheduler.pauseJob(trigger.getJobName(), trigger.getJobGroup());
                } else {
                    scheduler.resumeJob(trigger.getJobName(), trigger.getJobGroup());
                }
                state = scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
            }
        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }
        return state;
    }
}
