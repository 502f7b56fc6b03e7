/*
 * Handles "se_getall_st_task" by printing the JSON array from SAPSynManager.getAllTasks as text to
 * the response.
 */
package com.fr.schedule.web;

import com.fr.json.JSONArray;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleGetAllSAPTranTasksAction extends ActionNoSessionCMD {

    public ScheduleGetAllSAPTranTasksAction() {
        super();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // The writer is flushed and closed after one print, so the response body holds only this
        // array.
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        JSONArray ja = SAPSynManager.getAllTasks();
        printWriter.print(ja.toString());
        printWriter.flush();
        printWriter.close();
    }

    @Override
    public String getCMD() {
        return "se_getall_st_task";
    }
}
