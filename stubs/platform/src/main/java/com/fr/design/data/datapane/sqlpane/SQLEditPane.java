// Stand-in for the designer's query text editor (no syntax highlighting).
package com.fr.design.data.datapane.sqlpane;

import javax.swing.JTextArea;

public class SQLEditPane extends JTextArea {
	public void setSyntaxEditingStyle(String style) {
	}
}
