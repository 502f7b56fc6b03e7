/*
 * Puts the SAP sync manager action into the server menu category, with no separator before or
 * after it.
 */
package com.fr.design.plugin.sap;

import com.fr.design.fun.impl.AbstractMenuHandler;
import com.fr.design.menu.ShortCut;

/**
 * 服务器菜单中的SAP同步传输管理菜单项
 */
public class SAPMenuHandler extends AbstractMenuHandler {

	@Override
	public int insertPosition(int total) {
		return -1;
	}

	@Override
	public boolean insertSeparatorBefore() {
		return false;
	}

	@Override
	public boolean insertSeparatorAfter() {
		return false;
	}

	@Override
	public String category() {
		return "server";
	}
	
	@Override
	public ShortCut shortcut() {
		// A new action instance is created on every call.
		return new SAPSyncAction();
	}
	
}
