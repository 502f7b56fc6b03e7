// Stand-in for the designer's connection editing pane: shows mainPanel() and hands the bean to the subclass hooks.
package com.fr.design.data.datapane.connect;

import com.fr.data.impl.Connection;
import com.fr.design.beans.BasicBeanPane;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public abstract class DatabaseConnectionPane<E extends Connection> extends BasicBeanPane<E> {
	public DatabaseConnectionPane() {
		setLayout(new BorderLayout());
		add(mainPanel(), BorderLayout.CENTER);
	}

	protected abstract JPanel mainPanel();

	protected abstract boolean isFineBI();

	protected abstract void populateSubDatabaseConnectionBean(E ob);

	protected abstract E updateSubDatabaseConnectionBean();

	@Override
	public void populateBean(E ob) {
		populateSubDatabaseConnectionBean(ob);
	}

	@Override
	public E updateBean() {
		return updateSubDatabaseConnectionBean();
	}
}
