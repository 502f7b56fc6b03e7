/*
 * Handles "se_getalltransfers". It lists each SAP transfer name from SAPTransferManager as a JSON
 * array of option objects and writes that array to the response.
 */
package com.fr.schedule.web;

import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleGetAllTransfersAction extends ActionNoSessionCMD {

    public ScheduleGetAllTransfersAction() {
        super();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        JSONArray ja = new JSONArray();
        Iterator it = SAPTransferManager.getInstance().getSAPTransferNameIterator();
        while(it.hasNext()){
        	// Each name fills both fields, so transfer X gives {"text":"X","value":"X"}. With no
        	// transfers the body is [].
        	JSONObject jo = new JSONObject();
        	Object obj = it.next();
        	jo.put("text",obj);
        	jo.put("value",obj);
        	ja.put(jo);
        }
        printWriter.print(ja.toString());
        printWriter.flush();
        printWriter.close();
    }

    @Override
    public String getCMD() {
        return "se_getalltransfers";
    }
}
