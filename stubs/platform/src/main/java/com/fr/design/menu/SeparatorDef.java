// Stand-in for the designer's separator between menu or toolbar entries.
package com.fr.design.menu;

public class SeparatorDef implements ShortCut {
	public static final SeparatorDef DEFAULT = new SeparatorDef();
}
