// Stand-in for the platform's base64 of images.
package com.fr.base;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64 {
	/** The image encoded in the format (such as "png"), as base64; "" for no image. */
	public static String encode(BufferedImage image, String format) {
		if (image == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, out);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return "";
		}
		return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
