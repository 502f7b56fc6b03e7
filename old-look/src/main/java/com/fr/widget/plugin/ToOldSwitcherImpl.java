/*
 * Maps widget type names to old-look counterparts via a table filled at class load; unmapped names
 * pass through.
 */
package com.fr.widget.plugin;

import com.fr.stable.fun.WidgetSwitcher;

import java.util.HashMap;
import java.util.Map;

public class ToOldSwitcherImpl implements WidgetSwitcher {
	/**
	 * Shared by all instances; written only in the static block below.
	 */
	private static Map<String, String> maps = new HashMap<String, String>();
	static {
		// Each value is its key prefixed with "old"; matching is case-sensitive, so "Button" finds
		// no entry.
		maps.put("button", "oldbutton");
	    maps.put("menubutton","oldmenubutton");
	    maps.put("checkbox", "oldcheckbox");
	    maps.put("combo", "oldcombo");
	    maps.put("datetime", "olddatetime");
	    maps.put("tree", "oldtree");
	    maps.put("checkboxgroup", "oldcheckboxgroup");
	    maps.put("radiogroup", "oldradiogroup");
	    maps.put("treecombobox", "oldtreecombobox");
	    maps.put("radio", "oldradio");
	    maps.put("tagcombocheckbox", "oldtagcombocheckbox");
	    maps.put("formsubmit", "oldformsubmit");
	    maps.put("combocheckbox", "oldcombocheckbox");
	    maps.put("text", "oldtext");
	    maps.put("password", "oldpassword");
	    maps.put("textarea", "oldtextarea");
	    maps.put("number", "oldnumber");
	    maps.put("treenode", "oldtreenode");
	}

	@Override
	public String toNewMarkType(String widgetType) {
	    String res = maps.get(widgetType);
		// Unmapped input, such as "label", comes back unchanged; "button" gives "oldbutton".
		return res == null ? widgetType :res;
	}
}
