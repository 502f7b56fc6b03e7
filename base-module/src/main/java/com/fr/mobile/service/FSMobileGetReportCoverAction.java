/*
 * Serves a report cover image by id to a user who holds module privilege 17. The bytes come from
 * the delegate attachment cache; on a miss they are read from a file under
 * WEB-INF/resources/mobile/cover and then cached. Mobile devices receive the image re-encoded as
 * PNG in Base64 text, while other clients receive the raw bytes with an image/png content type.
 */
package com.fr.mobile.service;

import com.fr.base.Base64;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileGetReportCoverAction extends ActionNoSessionCMD {

	/**
	 * Read buffer of 8192 bytes used when copying a cover file into memory.
	 */
	private static final int INDATASIZE = 1024*8;
	@Override
	public String getCMD() {
		return "get_report_cover";
	}

	@Override
	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {

		long userID = ServiceUtils.getCurrentUserID(request);

		/**
		 * 该用户是否拥有移动端管理的权限
		 */
		if(!UserControl.getInstance().hasModulePrivilege(userID , 17L)){
			// The privilege check runs before any request parameter is read.
			throw new NoPrivilegeException();
		}

		String id = WebUtils.getHTTPRequestParameter(request, "id");

		// Without an "id" parameter the response body is left empty.
		if(id != null) {

		    byte[] imgByte = getCoverBytes(request, id);
			if(WebUtils.getDevice(request).isMobile()) {
				// The image is decoded and re-encoded, so mobile clients always get PNG Base64
				// even if the stored file has another format.
				String base64 = Base64.encode(ImageIO.read(new ByteArrayInputStream(imgByte)), "png");

				PrintWriter pw = WebUtils.createPrintWriter(response);
				pw.print(base64);
				pw.flush();
				pw.close();
			} else {
				response.setContentType("image/png");
				OutputStream ops = response.getOutputStream();
				try{
					// Write and close errors are swallowed, so a client that disconnects produces
					// no exception.
					ops.write(imgByte);
				}catch(Exception e){}
				try {
					ops.flush();
					ops.close();
				} catch (Exception e) {
				}
			}
		}
	}

    /**
     * 获取封面图的字节数据，缓存中没有时从本地文件读取
     */
	private byte[] getCoverBytes(HttpServletRequest request, String id) throws Exception {
		byte[] imgByte;
		Attachment attachment = AttachmentSource.getDelegateAttachment(id);
		// Cache miss: the image is read from disk under the cover directory.
		if(attachment == null) {
			// 只允许读取封面目录下的文件
			if (id.indexOf('/') >= 0 || id.indexOf('\\') >= 0 || id.contains("..")) {
				throw new FileNotFoundException(id);
			}
			String encoderBasePath=request.getSession().getServletContext().getRealPath("/");
			String savePath= StableUtils.pathJoin(encoderBasePath, "WEB-INF", "resources", "mobile", "cover", id);

			InputStream input = new FileInputStream(savePath);
			ByteArrayOutputStream bao=new ByteArrayOutputStream();
			byte[] data=new byte[INDATASIZE];
			int len=0;
			while((len=input.read(data, 0, data.length)) != -1) {
				bao.write(data, 0, len);
			}
			input.close();
			bao.flush();
			imgByte = bao.toByteArray();

			// The bytes are cached under the id, so later requests for it skip the disk read.
			AttachmentSource.putDelegateAttachment(id, new Attachment(id, "image", id, imgByte));

		} else {
			imgByte = attachment.getBytes();
		}

		// A cached attachment with null bytes yields an empty array instead of null.
		if(imgByte == null) {
			imgByte=new byte[0];
		}
		return imgByte;
	}
}
