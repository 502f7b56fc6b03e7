// Stand-in for the platform's plug-in hook that maps a widget's type name when it is rendered.
package com.fr.stable.fun;

public interface WidgetSwitcher {
	String toNewMarkType(String widgetType);
}
