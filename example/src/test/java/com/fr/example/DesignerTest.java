/*
 * Drives the designer without showing a frame. It seeds the env with one JDBC connection and
 * checks the Server menu. It then adds entries through both list panes, stores them, and rereads
 * the stored data sources.
 */
package com.fr.example;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.sap.CustomFunctionSAPTableData;
import com.fr.data.impl.sap.SAPDatabaseConnection;
import com.fr.design.plugin.sap.SAPSyncAction;
import com.fr.file.DatasourceManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JMenu;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The designer start, headless: its Server menu and its named lists stored into the env folder. */
class DesignerTest {
	@TempDir
	Path env;

	@AfterEach
	void dropEnv() {
		System.clearProperty(FRContext.ENV_PROPERTY);
	}

	@Test
	void serverMenuHoldsTheSyncManagerAndTheListsStoreWhatTheProvidersMake() throws Exception {
		System.setProperty(FRContext.ENV_PROPERTY, env.toString());
		// populate loads this connection into the pane, and store rewrites the whole list. That is
		// how it survives the clear in store.
		DatasourceManager.getInstance().putConnection("target", new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:t", "", ""));
		Designer designer = new Designer();

		JMenu menu = designer.createServerMenu();
		// The two fixed entries come first, and the SAP menu handler's sync action lands at index
		// 2.
		assertEquals(3, menu.getItemCount());
		assertTrue(menu.getItem(2).getAction() instanceof SAPSyncAction);

		Designer.ConnectionListPane connections = designer.new ConnectionListPane();
		connections.populate();
		connections.addItem(connections.createNameableCreators()[0]);
		connections.addItem(connections.createNameableCreators()[0]);
		// After two additions and removeSelected, only SAP1 remains, as the assertions below show.
		connections.removeSelected();
		// Clears every connection, puts back the pane's list and writes the env folder.
		connections.store();
		Designer.TableDataListPane tableDatas = designer.new TableDataListPane();
		tableDatas.populate();
		// The first server data set creator makes a CustomFunctionSAPTableData, stored as SAP1.
		tableDatas.addItem(tableDatas.createNameableCreators()[0]);
		tableDatas.store();

		DatasourceManager manager = DatasourceManager.getInstance();
		// Rereads the written file, so the checks below see what was stored, not just what is held
		// in memory.
		assertTrue(manager.readXMLFile());
		assertTrue(manager.getConnection("target") instanceof JDBCDatabaseConnection);
		assertTrue(manager.getConnection("SAP1") instanceof SAPDatabaseConnection);
		assertNull(manager.getConnection("SAP2"));
		assertTrue(manager.getTableData("SAP1") instanceof CustomFunctionSAPTableData);
	}
}
