// Stand-in for the designer's combo box renderer.
package com.fr.design.gui.icombobox;

import javax.swing.DefaultListCellRenderer;

public class UIComboBoxRenderer extends DefaultListCellRenderer {
}
