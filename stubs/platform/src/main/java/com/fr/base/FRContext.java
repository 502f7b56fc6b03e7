// Stand-in for the platform's context: the logger, the current env and the default values.
package com.fr.base;

import com.fr.general.FRLogger;

import java.io.File;

public class FRContext {
	/** The system property naming the env folder. */
	public static final String ENV_PROPERTY = "fr.env";
	public static final String DEFAULT_ENV = "example/env";

	private static Env env;
	private static final DefaultValues DEFAULT_VALUES = new DefaultValues();

	public static FRLogger getLogger() {
		return FRLogger.getLogger();
	}

	/** The env folder named by the system property fr.env, by default example/env. */
	public static synchronized Env getCurrentEnv() {
		File folder = new File(System.getProperty(ENV_PROPERTY, DEFAULT_ENV)).getAbsoluteFile();
		if (env == null || !env.getFolder().equals(folder)) {
			boolean switched = env != null;
			env = new FolderEnv(folder);
			if (switched) {
				com.fr.general.GeneralContext.fireEnvChanged();
			}
		}
		return env;
	}

	public static DefaultValues getDefaultValues() {
		return DEFAULT_VALUES;
	}
}
