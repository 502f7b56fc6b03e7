// Stand-in for the platform's registry of plug-in classes; no plug-in registers a file sender processor here.
package com.fr.fs.plugin;

import com.fr.fs.fun.FileSenderProcessor;

public class ExtraPlatformClassManager {
	private static final ExtraPlatformClassManager INSTANCE = new ExtraPlatformClassManager();

	public static ExtraPlatformClassManager getInstance() {
		return INSTANCE;
	}

	/** The plug-in's processor, or null when none is installed. */
	public FileSenderProcessor getFileSenderProcessor() {
		return null;
	}
}
