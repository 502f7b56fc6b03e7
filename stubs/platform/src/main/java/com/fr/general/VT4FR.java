// Stand-in for the platform's licence check: no licence is ever available here, so every feature is refused.
package com.fr.general;

public enum VT4FR {
	SCHEDULE, ESSBASE;

	public boolean support() {
		return false;
	}

	public static boolean isLicAvailable(byte[] bytes) {
		return false;
	}
}
