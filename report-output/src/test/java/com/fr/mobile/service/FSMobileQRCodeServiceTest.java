/*
 * Registers a byte array as the platform's QR code attachment and runs the QR code service against
 * two proxy servlet objects. The request proxy keeps attributes in a map. The response proxy hands
 * out an in-memory output stream and records its other calls. The test then checks that the body
 * holds exactly those bytes and that the content type was set to image/png.
 */
package com.fr.mobile.service;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.mobile.FMobileConfig;
import org.junit.jupiter.api.Test;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class FSMobileQRCodeServiceTest {

    @Test
    void answersThePlatformQRCodeImage() throws Exception {
        String id = FMobileConfig.getInstance().getQrcodeImageID4FS();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The bytes are stored under the id taken from the mobile config, so the service can find
        // them through AttachmentSource.
        AttachmentSource.putDelegateAttachment(id, new Attachment(id, "image", id, png));

        Map<String, Object> attributes = new HashMap<String, Object>();
        // Only setAttribute and getAttribute have behaviour, backed by the attributes map, and
        // every other method returns null. A request method with a primitive return type would
        // therefore throw NullPointerException if the service called it.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletRequest.class}, (p, m, args) -> {
                    if (m.getName().equals("setAttribute")) {
                        return attributes.put((String) args[0], args[1]);
                    }
                    return m.getName().equals("getAttribute") ? attributes.get(args[0]) : null;
                });
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Map<String, Object> answer = new HashMap<String, Object>();
        // Each written byte goes into body. isReady always answers true, so the writes never wait
        // for a listener.
        ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) { body.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        // Except for getOutputStream, each call that has arguments stores its first argument under
        // the method's name. That is how setContentType becomes readable, and a repeated call
        // keeps only its last value.
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletResponse.class}, (p, m, args) -> {
                    if (m.getName().equals("getOutputStream")) {
                        return out;
                    }
                    if (args != null) {
                        answer.put(m.getName(), args[0]);
                    }
                    return null;
                });

        // The third argument is the operation name the service receives with the request.
        new FSMobileQRCodeService().process(req, res, "qrcode");

        assertEquals("image/png", answer.get("setContentType"));
        assertArrayEquals(png, body.toByteArray());
    }
}
