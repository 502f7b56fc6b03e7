/*
 * Entry service for op "schedule_sap". It guards the SAP sync task commands with a privilege
 * check, then hands the request and the action array to the dispatcher. Each action states its
 * command through getCMD. Access needs a root authentication or module privilege 16L.
 */
package com.fr.schedule.web;

import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleForSAPService extends ScheduleService {
	/**
	 * Only the actions in this array are given to the dispatcher, so a new command needs an entry
	 * here.
	 */
	private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[] {
			new ScheduleGetAllSAPTranTasksAction(),
			new ScheduleAouSAPSynTaskAction(),
			new ScheduleDelSAPSynTaskAction(),
			new ScheduleSAPSynStateAction(),
			new ScheduleGetAllTransfersAction()
	};
	
    public ScheduleForSAPService() {
        super();
    }
    
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception{
    	Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        long userid = ServiceUtils.getCurrentUserID(req);
        // Either condition is enough. Otherwise NoPrivilegeException is thrown, rather than an
        // error response being written as SAPTransferTimerService does.
        if((authentication != null && authentication.isRoot())
                || UserControl.getInstance().hasModulePrivilege(userid, 16L)){
    		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
        }else{
        	throw new NoPrivilegeException();
        }
    }
    
    public String actionOP() {
		return "schedule_sap";
	}
}
