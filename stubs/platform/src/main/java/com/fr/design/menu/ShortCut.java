// Stand-in for the designer's menu and toolbar entry.
package com.fr.design.menu;

public interface ShortCut {
}
