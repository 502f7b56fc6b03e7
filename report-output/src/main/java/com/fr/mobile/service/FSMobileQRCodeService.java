/*
 * Serves the "qrcode" op without requiring a session ID. It stores the configured QR code image ID
 * under the request attribute "id", then passes the request and response to a new ED instance's
 * actionCMD.
 */
package com.fr.mobile.service;

import com.fr.mobile.FMobileConfig;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.A.ED;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileQRCodeService extends NoSessionIDService {
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        req.setAttribute("id", FMobileConfig.getInstance().getQrcodeImageID4FS());
        ED ed = new ED();
        ed.actionCMD(req, res);
    }

    @Override
    public String actionOP() {
        return "qrcode";
    }
}
