/*
 * Saves mobile cover settings after the module 17 privilege check. It reads the JSON parameters
 * "folder", "report" and "link", each mapping prefixed entry ids to cover ids. For each pair it
 * sets the cover id on the cached entry, runs an entry-level privilege check, saves the entry, and
 * copies the matching attachment into the cover directory; it then deletes the files listed in the
 * "del" array. Any exception is logged and the response body becomes "false", otherwise "true".
 * Entries already saved are not rolled back when a later step fails.
 */
package com.fr.mobile.service;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.platform.entry.MobileBaseEntry;
import com.fr.fs.web.platform.entry.URLEntry;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileSetReportCoverAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "set_report_cover";
	}

	@Override
	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {

		long userID = ServiceUtils.getCurrentUserID(request);

		/**
		 * 该用户是否拥有移动端管理的权限
		 */
		if (!UserControl.getInstance().hasModulePrivilege(userID, 17L)) {
			throw new NoPrivilegeException();
		}

		boolean success = true;
		/**
    	 * 保存封面背景
    	 */
    	try {
			// The fresh entry objects are used only for their type and id prefix; the entries that
			// get updated come from EntryCache.
			saveEntryCover(request, WebUtils.getHTTPRequestParameter(request, "folder"), new FolderEntry(), userID);
			saveEntryCover(request, WebUtils.getHTTPRequestParameter(request, "report"), new ReportletEntry(), userID);
			saveEntryCover(request, WebUtils.getHTTPRequestParameter(request, "link"), new URLEntry(), userID);

	    	// Old images are deleted only after all three save steps succeed.
	    	deleteOldImages(request, WebUtils.getHTTPRequestParameter(request, "del"));
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
			success = false;
		}

		PrintWriter pw = WebUtils.createPrintWriter(response);
		// The body is the literal text "true" or "false".
		pw.write(success + "");
		pw.flush();
		pw.close();
	}

	/**
	 *Description:		保存封面背景ID字段
	 *
	 */
	private void saveEntryCover(HttpServletRequest request, String covers, MobileBaseEntry entry, long userID) throws  Exception {

		//解码
		JSONObject jo = new JSONObject(covers);
    	// Each key is the type prefix followed by a numeric entry id; the prefix is stripped by
    	// its length alone, so a key of the prefix plus "42" resolves to entry 42.
    	Iterator<?> it = jo.keys();
    	while (it.hasNext()) {
    		String id = (String) it.next();
    		String value = jo.getString(id);

    		// A non-numeric remainder throws NumberFormatException, which aborts the whole request
    		// with "false".
    		MobileBaseEntry e = (MobileBaseEntry) EntryCache.getCacheEntry(entry.getEntryType(), Long.parseLong(id.substring(entry.getTypePrefix().length())));
    		e.setMobileCoverId(value);

    		// 权限
    		EntryControl.getInstance().checkSaveOrUpdateEntryPrivilege(e, userID);
    		EntryControl.getInstance().saveOrUpdateEntry(e);

			// Cover ids of zero or one character still update the entry but copy no image file.
			if (value.length() > 1) {
            	saveCoverImageById(request, value);
			}
    	}
	}


	//将数据库中的图片保存到本地
	private void saveCoverImageById(HttpServletRequest request, String id) throws Exception {
		// 只允许写入封面目录下的文件
		if (id.indexOf('/') >= 0 || id.indexOf('\\') >= 0 || id.contains("..")) {
			return;
		}
		Attachment attachment = AttachmentSource.getAttachment(id);
		// If no attachment has this id, the entry keeps the cover id but no file is written.
		if(attachment != null) {
			byte[] imgByte = attachment.getBytes();

			String encoderBasePath=request.getSession().getServletContext().getRealPath("/");
			String savePathDir= StableUtils.pathJoin(encoderBasePath, "WEB-INF", "resources", "mobile", "cover");

			File file = new File(savePathDir);

			String savePath = StableUtils.pathJoin(savePathDir, id);
			if(!file.exists() && !file.isDirectory()) {
				file.mkdirs();
			}

			// An existing file with the same id is overwritten.
			OutputStream out = new FileOutputStream(savePath);
			out.write(imgByte);
			out.flush();
			out.close();
		}
	}

	//删除前台没有保存的图片
	private void deleteOldImages(HttpServletRequest request, String del) throws Exception {
		// The "del" parameter must be JSON array text; a parse failure throws and the response
		// becomes "false".
		JSONArray ja = new JSONArray(del);
		for(int i=0;i<ja.length();i++){
			String id = ja.getString(i);
			// 只允许删除封面目录下的文件
			if (id.indexOf('/') >= 0 || id.indexOf('\\') >= 0 || id.contains("..")) {
				continue;
			}
			String encoderBasePath=request.getSession().getServletContext().getRealPath("/");
			String savePath = StableUtils.pathJoin(encoderBasePath, "WEB-INF", "resources", "mobile", "cover", id);
			File file = new File(savePath);
			// Only existing regular files are removed, and the result of delete is ignored.
			if(file.isFile() && file.exists()){
				file.delete();
			}
		}
	}

}
