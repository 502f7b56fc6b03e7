/*
 * Handles command "se_aou_st_task". It parses the "taskJason" request parameter as a JSON object
 * and passes it to SAPSynManager.addOrUpdateTask. Nothing is written back to the response.
 */
package com.fr.schedule.web;

import com.fr.json.JSONObject;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleAouSAPSynTaskAction extends ActionNoSessionCMD {

    public ScheduleAouSAPSynTaskAction() {
        super();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // The parameter name is spelled "taskJason", and the client must send exactly that.
        String taskString = WebUtils.getHTTPRequestParameter(req, "taskJason");
        JSONObject taskJSON = new JSONObject(taskString);
        SAPSynManager.addOrUpdateTask(taskJSON);
    }

    @Override
    public String getCMD() {
        return "se_aou_st_task";
    }
}
