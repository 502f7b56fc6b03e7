// Stand-in for the platform's server module base; the report server start calls start() and registers the module's services.
package com.fr.module;

import com.fr.general.FRLogger;

public abstract class ServerModule {
	public void start() {
		FRLogger.getLogger().info(getClass().getName() + " started");
	}
}
