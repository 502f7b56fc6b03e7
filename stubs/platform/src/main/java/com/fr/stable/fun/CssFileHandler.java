// Stand-in for the platform's plug-in hook that adds class path files to the web pages.
package com.fr.stable.fun;

public interface CssFileHandler {
	/** The class path of each file. */
	String[] pathsForFiles();
}
