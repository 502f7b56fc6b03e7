// Stand-in for the platform's general helpers: class loading and this machine's MAC address.
package com.fr.general;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class GeneralUtils {
	public static Class classForName(String name) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader == null ? Class.forName(name) : Class.forName(name, true, loader);
	}

	/** The first hardware address of this machine's network interfaces, as "AA-BB-..", or "" when it has none. */
	public static String getMacAddress() {
		try {
			Enumeration<NetworkInterface> it = NetworkInterface.getNetworkInterfaces();
			while (it != null && it.hasMoreElements()) {
				byte[] mac = it.nextElement().getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
					sb.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		return "";
	}
}
