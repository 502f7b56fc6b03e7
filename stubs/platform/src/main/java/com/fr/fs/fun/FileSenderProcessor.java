// Stand-in for the platform's plug-in point that picks the generated files an output action sends.
package com.fr.fs.fun;

import java.io.File;

public interface FileSenderProcessor {
	File[] filterFiles(File[] files);
}
