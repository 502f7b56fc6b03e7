// Stand-in for the designer's plug-in point for a data connection type: its name, icon, class and editing pane.
package com.fr.design.fun;

import com.fr.data.impl.Connection;
import com.fr.design.beans.BasicBeanPane;

public interface ConnectionProvider {
	String nameForConnection();

	String iconPathForConnection();

	Class<? extends Connection> classForConnection();

	Class<? extends BasicBeanPane<? extends Connection>> appearanceForConnection();
}
