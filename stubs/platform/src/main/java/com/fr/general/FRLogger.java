// Stand-in for the platform's logger: one java.util.logging logger, also reached through FRContext.getLogger().
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FRLogger {
	private static final FRLogger INSTANCE = new FRLogger();
	private final Logger logger = Logger.getLogger("com.fr");

	public static FRLogger getLogger() {
		return INSTANCE;
	}

	public void error(String msg) {
		logger.log(Level.SEVERE, msg);
	}

	public void error(String msg, Throwable e) {
		logger.log(Level.SEVERE, msg, e);
	}

	public void errorWithServerLevel(String msg, Throwable e) {
		error(msg, e);
	}

	public void info(String msg) {
		logger.log(Level.INFO, msg);
	}

	/** A line of the SAP sync schedule log for the task. */
	public void sapSynInfo(String task, String msg) {
		logger.log(Level.INFO, "[SAPSyn] " + task + ": " + msg);
	}

	public void sapSynError(String task, String msg, Throwable e) {
		logger.log(Level.SEVERE, "[SAPSyn] " + task + ": " + msg, e);
	}

	public void log(Level level, String msg) {
		logger.log(level, msg);
	}
}
