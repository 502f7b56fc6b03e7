/*
 * Starts a BaseModule and checks what it hands the platform: the ExtraClassManager marked under
 * its name in StableFactory, the widget and cluster services in that order, and the counts of its
 * web client scripts, styles, chart files and weblet creators.
 */
package com.fr.module;

import com.fr.plugin.ExtraClassManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.service.ClusterUtilsService;
import com.fr.web.core.service.WidgetService;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

class BaseModuleTest {

	@Test
	void startRegistersTheExtraClassManagerAndListsServicesAndFiles() {
		BaseModule module = new BaseModule();
		module.start();
		assertSame(ExtraClassManager.getInstance(), StableFactory.getMarkedObject("ExtraClassManager"));

		Service[] services = module.service4Register();
		assertEquals(2, services.length);
		assertInstanceOf(WidgetService.class, services[0]);
		assertInstanceOf(ClusterUtilsService.class, services[1]);

		String[] js = module.getFiles4WebClient();
		// Order matters, because the report server's page emits these paths as returned: the
		// loader comes first, then the jQuery base.
		assertEquals(18, js.length);
		assertEquals("/com/fr/web/load.js", js[0]);
		assertEquals("/com/fr/web/core/js/jquery.base.js", js[1]);
		assertEquals(5, module.getCssFiles4WebClient().length);
		assertEquals(0, module.getChartFiles4WebClient().length);
		assertEquals(0, module.webletCreator4Register().length);
	}
}
