// Stand-in for the platform's general context: the current env and the listeners told when it switches.
package com.fr.general;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.List;

public class GeneralContext {
	private static final List<EnvChangedListener> LISTENERS = new ArrayList<EnvChangedListener>();

	public static synchronized void addEnvChangedListener(EnvChangedListener listener) {
		LISTENERS.add(listener);
	}

	public static Env getEnvProvider() {
		return FRContext.getCurrentEnv();
	}

	/** Called by FRContext when the env folder switches. */
	public static void fireEnvChanged() {
		List<EnvChangedListener> toTell;
		synchronized (GeneralContext.class) {
			toTell = new ArrayList<EnvChangedListener>(LISTENERS);
		}
		for (EnvChangedListener listener : toTell) {
			listener.envChanged();
		}
	}
}
