// Stand-in for the platform's client device, told from the request's User-Agent.
package com.fr.web;

public class Device {
	private final boolean mobile;

	public Device(String userAgent) {
		String ua = userAgent == null ? "" : userAgent.toLowerCase();
		this.mobile = ua.contains("mobile") || ua.contains("android") || ua.contains("iphone") || ua.contains("ipad");
	}

	public boolean isMobile() {
		return mobile;
	}
}
