/*
 * Handles "se_state_st_job". It parses the "taskId" parameter as a long, asks
 * SAPSynManager.stateJob for that task's state, and prints the int to the response.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleSAPSynStateAction extends ActionNoSessionCMD {

    public ScheduleSAPSynStateAction() {
        super();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        String taskIdString = req.getParameter("taskId");
        // A missing or non-numeric taskId makes Long.parseLong throw NumberFormatException before
        // anything is printed.
        long taskId = Long.parseLong(taskIdString);
        int state = SAPSynManager.stateJob(taskId);
        printWriter.print(state);
        printWriter.flush();
        printWriter.close();
    }

    @Override
    public String getCMD() {
        return "se_state_st_job";
    }
}
