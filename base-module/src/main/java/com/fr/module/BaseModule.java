/*
 * Declares what the base module contributes to the server. On start it runs the parent start and
 * then registers the ExtraClassManager instance under the marked name "ExtraClassManager". Its
 * getters supply the services, weblet creators, JavaScript, CSS and locale resources; most build a
 * new array on each call, and the two chart getters return the shared empty array.
 */
package com.fr.module;

import com.fr.general.Inter;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.service.ClusterUtilsService;
import com.fr.web.core.service.WidgetService;

//平台实现
public class BaseModule extends ServerModule {

	@Override
	public void start() {
		// The parent start runs before the extra-class manager is registered.
		super.start();

		StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
	}

	public Service[] service4Register() {
		// Each call creates new WidgetService and ClusterUtilsService instances.
		return new Service[]{new WidgetService(), new ClusterUtilsService()};
	}

	public WebletCreator[] webletCreator4Register() {
		// The module registers no weblet creators.
		return new WebletCreator[]{};
	}

	/**
	 * Classpath scripts loaded only for web unit tests, separate from the client list below.
	 */
	public String[] getFiles4WebUnitTest() {
		return new String[]{
			"/com/fr/web/core/js/test.jquery.base.js",
			"/com/fr/web/core/js/test.jquery.format.js",
			"/com/fr/web/core/js/test.jquery.ux.js",
			"/com/fr/web/core/js/test.widget.ux.js",
			"/com/fr/web/core/js/test.jLayout.js"
		};
	}

	public String[] getFiles4WebClient() {
		// Classpath script paths kept in this order: load.js first, then the core jQuery files,
		// then the layout, tool and widget scripts.
		return new String [] {
			"/com/fr/web/load.js",
	    	
	    	"/com/fr/web/core/js/jquery.base.js",
			"/com/fr/web/core/js/jquery.format.js",
			"/com/fr/web/core/js/jquery.observer.js",
			"/com/fr/web/core/js/jquery.widget.js",
			"/com/fr/web/core/js/jquery.message.js",

			"/com/fr/web/core/js/jLayout.js",
			"/com/fr/web/core/js/third/jquery.sizes.js",
			"/com/fr/web/core/js/jquery.jlayout.js",

			"/com/fr/web/core/js/jquery.caretInsert.js",
			"/com/fr/web/core/js/jquery.date.js",
			"/com/fr/web/core/js/widget.layout.js",
			"/com/fr/web/core/js/jquery.tools.js",
			"/com/fr/web/core/js/jquery.watermark.js",
			"/com/fr/web/core/js/widget.container.js",
			"/com/fr/web/core/js/widget/widget.quicklist.js",
			"/com/fr/web/core/js/widget/widget.quickbutton.js",
			"/com/fr/web/core/js/widget/widget.quickgrid.js"
		};
	}
	
	public String[] getChartFiles4WebClient() {
		// No chart scripts are contributed, for either standard or IE clients.
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}
	
	public String[] getChartFiles4IEWebClient() {
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}

    /**
     * The shared widget stylesheet list that getCssFiles4WebClient returns.
     */
    private String[] getCommonCSSFiles4WebClient(){
    	return new String[] {
			"/com/fr/web/core/css/widget/basic/widget.quickgrid.css",
			"/com/fr/web/core/css/widget/basic/widget.quickbutton.css",
			"/com/fr/web/core/css/widget/basic/widget.quicklist.css",    		
			"/com/fr/web/core/css/widget/basic/widget.container.css",
			"/com/fr/web/core/css/widget/basic/widget.message.css"
		};
    }

    public String[] getCssFiles4WebClient() {
    	return getCommonCSSFiles4WebClient();
    }

    public String[] getLocaleFile() {
		// The locale base path has no leading slash, unlike the script and stylesheet paths above.
		return new String [] {
				"com/fr/general/locale/fr",
		};
	}

	public String getInterNationalName() {
		// The display name is looked up from the locale resources under the key "baseModule".
		return Inter.getLocText("baseModule");
	}
}
