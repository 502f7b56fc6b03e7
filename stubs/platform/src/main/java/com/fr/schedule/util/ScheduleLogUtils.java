// Stand-in for the platform's schedule log: errors go to the platform's logger.
package com.fr.schedule.util;

import com.fr.general.FRLogger;

public class ScheduleLogUtils {

	public static void error(Throwable e) {
		FRLogger.getLogger().error(e.getMessage(), e);
	}

	/** The marker appended to a run's log line, e.g. "[RESTART 2]". */
	public static String combineByBrackets(String text, int number) {
		return "[" + text + " " + number + "]";
	}
}
