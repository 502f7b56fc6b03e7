/*
 * Runs one scheduled SAP sync task when Quartz fires it. It takes the task from the job data map
 * on a restart run, or loads it from the DAO by the id stored under "__task__". It then resolves
 * every transfer name and evaluates the task's parameters with a calculator whose $date is the
 * scheduled fire time. Finally it executes the transfers through PCSE. On success it resets the
 * retry count; on failure it hands the task to SAPSynManager.reStartTask for a delayed one-off
 * retry.
 */
package com.fr.fs.schedule.job;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;
import com.fr.transfer.cal.PCSE;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * SAPSyn Job，执行SAPTransfer
 */
public class SAPSynJob implements Job {

    private FRLogger log = FRLogger.getLogger();

    /**
     * Converts the task's repeatTime, given in minutes, into the millisecond delay for a retry;
     * for example "5" gives 5 * 60000 = 300000 ms.
     */
    private static int MILLIS_PER_MINUTE = 60 * 1000;

    /**
     * 1.scheduler创建此jobDetail，jobDetail交给job类实现。
     * 2.当scheduler中任务被调用的时候，就会执行这个方法
     */
    public void execute(JobExecutionContext context) throws JobExecutionException {
        SAPSynTask scheduleTask = null;
        try {
            Date scheduledFireTime = context.getScheduledFireTime();
            JobDataMap jobDataMap = context.getMergedJobDataMap();
            long taskID = jobDataMap.getLong("__task__");
            // "__restarttask__" is only put in the map by SAPSynManager.scheduleTask for a
            // restart, so a retry run uses the cloned task with its incremented count instead of
            // the stored record.
            if (jobDataMap.get("__restarttask__") != null) {
                scheduleTask = (SAPSynTask) jobDataMap.get("__restarttask__");
            } else {

                scheduleTask = (SAPSynTask) ScheduleContext.createDAOSession().load(SAPSynTask.class, taskID);
            }

            // A task id that loads nothing ends the run quietly, with no log entry and no retry.
            if (scheduleTask == null) {
                return;
            }

            String[] names = scheduleTask.getTransferNames();
            if (names == null) {
                log.error("[Schedule] SAPSynJob : Transfer Names is Null...");
                return;
            }
            SAPTransfer[] transfers = new SAPTransfer[names.length];
            final int len = names.length;
            // Every name must resolve before anything runs; a single unknown transfer aborts the
            // whole task, so no transfer executes in part.
            for (int i = 0; i < len; i++) {
                transfers[i] = SAPTransferManager.getInstance().getSAPTransfer(names[i]);
                if (transfers[i] == null) {
                    log.error("[Schedule] SAPSynJob : The transfer " + names[i] + " can not found...");
                    return;
                }
            }

            log.info("[Schedule] The SAP Syn Task '" + scheduleTask.getName() + "' of " + showNames(names) + " starts!");
            executeTransfer(scheduleTask, transfers, scheduledFireTime);
        } catch (RuntimeException e) {
            ScheduleLogUtils.error(e);
            throw e;
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
        }
    }

    /**
     * Joins the names with commas for the log line; {"A","B"} gives "A,B" and an empty array gives
     * "".
     */
    private String showNames(String[] names) {
        StringBuffer sb = new StringBuffer();
        int len = names.length;
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(names[i]);
        }
        return sb.toString();
    }

    /**
     * Builds a name-to-value map from the task parameters and passes it with the transfers to
     * PCSE, then records the outcome in the SAP sync log.
     */
    private void executeTransfer(SAPSynTask task, SAPTransfer[] transfers,
                                 Date scheduledFireTime) {
        Calculator cal = initCalculator(scheduledFireTime);

        Parameter[] params = task.getParametersToArray();
        Map map = new HashMap();
        final int len = params.length;
        for (int i = 0; i < len; i++) {
            Parameter p = params[i];
            final Object value;
            // Formula values are evaluated against the calculator, so a formula using $date sees
            // the scheduled fire time rather than the current time. An evaluation error stops the
            // task before any transfer runs, and no retry is scheduled.
            if (p.getValue() instanceof Formula) {
                try {
                    value = cal.evalValue((Formula) p.getValue());
                } catch (Exception e) {
                    log.error("[Schedule] The SAP Syn Task '" + task.getName() + "'s parameter(" + p.getName() + ") cal error, task stop : " + e.getMessage(), e);
                    return;
                }
            } else {
                value = p.getValue();
            }
            // If two parameters share a name, the later one wins, because HashMap.put overwrites
            // the earlier value.
            map.put(p.getName(), value);
        }

        try {
            PCSE.executeTransfer(transfers, map);
            String msg = Inter.getLocText("FS-Schedule-Trans_SUCCESS");
            // A count above zero means this run is a retry, so the message gets a RESTART marker
            // with the attempt number.
            if (task.getCounts() > 0) {
                msg += ScheduleLogUtils.combineByBrackets("RESTART", task.getCounts());
            }
            log.sapSynInfo(task.getName(), msg);
            task.setCounts(0);
            log.info("[Schedule] The SAP Syn Task '" + task.getName() + "' has finished!");

        } catch (Exception e) {
            String msg = Inter.getLocText("FS-Schedule-Trans_FAILED");
            if (task.getCounts() > 0) {
                msg += ScheduleLogUtils.combineByBrackets("RESTART", task.getCounts());
            }
            log.sapSynError(task.getName(), msg, e);
            // A failed run schedules a retry after repeatTime minutes; reStartTask then decides
            // whether the repeatTimes limit still allows it.
            SAPSynManager.reStartTask(task, Integer.parseInt(task.getRepeatTime()) * MILLIS_PER_MINUTE);
            ScheduleLogUtils.error(e);
        }
    }


    /**
     * 新建一个Calculator，并以调度触发时间设置$date
     *
     * @return 返回一个新的Calculator
     */
    private Calculator initCalculator(Date scheduledFireTime) {
        // Copies the fire time into a Calendar and reads it back as a Date, so $date holds the
        // same instant as the scheduled fire time.
        Calendar scheduleCalendar = Calendar.getInstance();
        scheduleCalendar.setTimeInMillis(scheduledFireTime.getTime());
        Calculator calculator = Calculator.createCalculator();
        calculator.set("$date", scheduleCalendar.getTime());
        return calculator;

    }
}
