// Stand-in for the platform's base of output actions: after a scheduled run the platform calls getFilesToDealWith on
// the generated files, then doFileAction; the action is stored through its objectTableMapper2Register() and its JSON.
package com.fr.schedule.output;

import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.File;
import java.io.Serializable;

public abstract class AbstractOutputFileAction implements OutputFileAction, Serializable, Cloneable {

	public abstract ObjectTableMapper objectTableMapper2Register();

	public abstract File[] getFilesToDealWith(File[] fileGenerated);

	public abstract CompatiableIDFCMapper getExtraOutputFileActionForeignKey();

	public abstract void doFileAction(File[] fileGenerated) throws Exception;

	public abstract JSONObject createJSONConfig() throws JSONException;

	public abstract OutputFileAction analyzeJSON(JSONObject jo);

	public abstract String getJsonTag();

	public abstract boolean isEmailNotification();

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
