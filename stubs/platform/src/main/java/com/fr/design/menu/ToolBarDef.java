// Stand-in for the designer's toolbar definition: a button for each action, a separator for SeparatorDef.
package com.fr.design.menu;

import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.itoolbar.UIToolbar;

import javax.swing.Action;
import java.util.ArrayList;
import java.util.List;

public class ToolBarDef {
	private final List<ShortCut> shortCuts = new ArrayList<ShortCut>();

	public static UIToolbar createJToolBar() {
		return new UIToolbar();
	}

	public void addShortCut(ShortCut... shortCuts) {
		for (ShortCut shortCut : shortCuts) {
			this.shortCuts.add(shortCut);
		}
	}

	public void updateToolBar(UIToolbar toolBar) {
		toolBar.removeAll();
		for (ShortCut shortCut : shortCuts) {
			if (shortCut instanceof SeparatorDef) {
				toolBar.addSeparator();
			} else if (shortCut instanceof Action) {
				Action action = (Action) shortCut;
				UIButton button = new UIButton(action);
				button.setToolTipText((String) action.getValue(Action.NAME));
				if (action.getValue(Action.SMALL_ICON) != null) {
					button.setHideActionText(true);
				}
				button.set4ToolbarButton();
				toolBar.add(button);
			}
		}
		toolBar.validate();
	}
}
