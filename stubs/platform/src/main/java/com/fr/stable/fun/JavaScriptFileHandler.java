// Stand-in for the platform's plug-in hook that adds class path files to the web pages.
package com.fr.stable.fun;

public interface JavaScriptFileHandler {
	/** The class path of each file. */
	String[] pathsForFiles();
}
