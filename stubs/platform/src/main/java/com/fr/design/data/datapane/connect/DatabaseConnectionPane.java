// Stand-in for the designer's connection editing pane: shows mainPanel() with a Test button, and hands the bean to the
// subclass hooks.
package com.fr.design.data.datapane.connect;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.design.beans.BasicBeanPane;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;

public abstract class DatabaseConnectionPane<E extends Connection> extends BasicBeanPane<E> {
	public DatabaseConnectionPane() {
		setLayout(new BorderLayout());
		add(mainPanel(), BorderLayout.CENTER);
		JButton test = new JButton("Test Connection");
		test.addActionListener(e -> JOptionPane.showMessageDialog(this, testConnection()));
		JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
		south.add(test);
		add(south, BorderLayout.SOUTH);
	}

	protected abstract JPanel mainPanel();

	protected abstract boolean isFineBI();

	protected abstract void populateSubDatabaseConnectionBean(E ob);

	protected abstract E updateSubDatabaseConnectionBean();

	/** Takes mainPanel() back into this pane first, as the parts' panes share one form among all their instances. */
	@Override
	public void populateBean(E ob) {
		add(mainPanel(), BorderLayout.CENTER);
		populateSubDatabaseConnectionBean(ob);
	}

	@Override
	public E updateBean() {
		return updateSubDatabaseConnectionBean();
	}

	/** Tests the connection as edited, through the env, and gives the connection's message for the result. */
	public String testConnection() {
		E connection = updateBean();
		boolean connected;
		try {
			connected = FRContext.getCurrentEnv().testConnection(connection);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			connected = false;
		}
		return connection.connectMessage(connected);
	}
}
