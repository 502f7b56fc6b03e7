// Stand-in for the designer's context: its main window, which the designer start sets (null until then).
package com.fr.design.mainframe;

public class DesignerContext {
	private static DesignerFrame designerFrame;

	public static DesignerFrame getDesignerFrame() {
		return designerFrame;
	}

	public static void setDesignerFrame(DesignerFrame frame) {
		designerFrame = frame;
	}
}
