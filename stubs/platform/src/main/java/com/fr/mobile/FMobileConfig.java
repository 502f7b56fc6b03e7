// Stand-in for the platform's mobile settings: the attachment id of the platform's QR code image.
package com.fr.mobile;

public class FMobileConfig {
	private static final FMobileConfig INSTANCE = new FMobileConfig();
	private final String qrcodeImageID4FS = "fs-qrcode";

	public static FMobileConfig getInstance() {
		return INSTANCE;
	}

	public String getQrcodeImageID4FS() {
		return qrcodeImageID4FS;
	}
}
