// Stand-in for the platform's default file sender processor: it sends every generated file.
package com.fr.schedule.output;

import com.fr.fs.fun.FileSenderProcessor;

import java.io.File;

public class DefaultFileSenderProcessor implements FileSenderProcessor {

	public File[] filterFiles(File[] files) {
		return files;
	}
}
