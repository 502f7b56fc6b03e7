// Stand-in for the designer's tree selection of contiguous rows.
package com.fr.design.condition;

import javax.swing.tree.DefaultTreeSelectionModel;

public class ContinuousTreeSelectionModel extends DefaultTreeSelectionModel {
	public ContinuousTreeSelectionModel() {
		setSelectionMode(CONTIGUOUS_TREE_SELECTION);
	}
}
