// Stand-in for the designer's main window.
package com.fr.design.mainframe;

import javax.swing.JFrame;

public class DesignerFrame extends JFrame {
}
