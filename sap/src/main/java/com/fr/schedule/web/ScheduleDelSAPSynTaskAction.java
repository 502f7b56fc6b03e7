/*
 * Handles "se_del_st_task" by passing the raw "taskIds" parameter string unchanged to
 * SAPSynManager.delTasks, which does any parsing. Nothing is written to the response.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleDelSAPSynTaskAction extends ActionNoSessionCMD {

    public ScheduleDelSAPSynTaskAction() {
        super();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String taskIdsString = req.getParameter("taskIds");
        SAPSynManager.delTasks(taskIdsString);
    }

    @Override
    public String getCMD() {
        return "se_del_st_task";
    }

}
