// The designer start: plays the designer's part for the plug-ins. It registers their designer classes (connection
// and data set types, menu entries) and opens a frame on the env folder with a Server menu: the data connections and
// the server data sets, each a named list edited in the plug-ins' panes and stored in DatasourceManager on OK, and the
// registered menu handlers' entries.
package com.fr.example;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.design.actions.UpdateAction;
import com.fr.design.dialog.BasicDialog;
import com.fr.design.dialog.DialogActionAdapter;
import com.fr.design.fun.ConnectionProvider;
import com.fr.design.fun.ServerTableDataDefineProvider;
import com.fr.design.fun.TableDataDefineProvider;
import com.fr.design.fun.impl.AbstractMenuHandler;
import com.fr.design.gui.controlpane.JControlPane;
import com.fr.design.gui.controlpane.NameObjectCreator;
import com.fr.design.gui.controlpane.NameableCreator;
import com.fr.design.mainframe.DesignerContext;
import com.fr.design.mainframe.DesignerFrame;
import com.fr.design.menu.ShortCut;
import com.fr.design.plugin.mdnl.FineCubeConnectionImpl;
import com.fr.design.plugin.mdnl.ServerXMLATableDataDefineImpl;
import com.fr.design.plugin.mdnl.XMLAConnectionImpl;
import com.fr.design.plugin.mdnl.XMLATableDataDefineImpl;
import com.fr.design.plugin.sap.SAPConnectionImpl;
import com.fr.design.plugin.sap.SAPMenuHandler;
import com.fr.design.plugin.sap.SAPTableDataDefineImpl;
import com.fr.design.plugin.sap.ServerSAPTableDataDefineImpl;
import com.fr.file.DatasourceManager;
import com.fr.general.NameObject;
import com.fr.stable.Nameable;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Designer {
	private final List<ConnectionProvider> connectionProviders = new ArrayList<ConnectionProvider>();
	private final List<TableDataDefineProvider> tableDataProviders = new ArrayList<TableDataDefineProvider>();
	private final List<AbstractMenuHandler> menuHandlers = new ArrayList<AbstractMenuHandler>();
	private final JList connectionList = new JList();
	private final JList tableDataList = new JList();

	/** Registers the plug-ins' designer classes: add new ones here. */
	public Designer() {
		// Registration order sets the order of the New types in each pane and of the handlers'
		// entries in the Server menu.
		connectionProviders.add(new SAPConnectionImpl());
		tableDataProviders.add(new SAPTableDataDefineImpl());
		tableDataProviders.add(new ServerSAPTableDataDefineImpl());
		menuHandlers.add(new SAPMenuHandler());
		connectionProviders.add(new XMLAConnectionImpl());
		connectionProviders.add(new FineCubeConnectionImpl());
		tableDataProviders.add(new XMLATableDataDefineImpl());
		tableDataProviders.add(new ServerXMLATableDataDefineImpl());
	}

	/** The env folder is the first argument or the system property fr.env (default example/env). */
	public static void main(String[] args) {
		if (args.length > 0) {
			// Set before the frame is built, because createFrame reads FRContext.getCurrentEnv().
			System.setProperty(FRContext.ENV_PROPERTY, args[0]);
		}
		// Builds and shows the frame on the Swing event thread.
		SwingUtilities.invokeLater(() -> new Designer().createFrame().setVisible(true));
	}

	public DesignerFrame createFrame() {
		DesignerFrame frame = new DesignerFrame();
		frame.setTitle("Designer - " + FRContext.getCurrentEnv().getFolder());
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(createServerMenu());
		frame.setJMenuBar(menuBar);
		JPanel lists = new JPanel(new GridLayout(1, 2, 8, 8));
		lists.add(titled("Data connections", connectionList));
		lists.add(titled("Server data sets", tableDataList));
		frame.getContentPane().add(lists);
		showNames();
		frame.setSize(800, 560);
		frame.setLocationRelativeTo(null);
		// Registered so that edit can parent its dialogs on this frame.
		DesignerContext.setDesignerFrame(frame);
		return frame;
	}

	private static JScrollPane titled(String title, JList list) {
		JScrollPane scroll = new JScrollPane(list);
		scroll.setBorder(javax.swing.BorderFactory.createTitledBorder(title));
		return scroll;
	}

	/** The designer's entries, then each "server" menu handler's shortcut at its position. */
	JMenu createServerMenu() {
		JMenu menu = new JMenu("Server");
		menu.add(new AbstractAction("Data Connections...") {
			public void actionPerformed(ActionEvent e) {
				edit(new ConnectionListPane());
			}
		});
		menu.add(new AbstractAction("Server Data Sets...") {
			public void actionPerformed(ActionEvent e) {
				edit(new TableDataListPane());
			}
		});
		for (AbstractMenuHandler handler : menuHandlers) {
			if (!"server".equals(handler.category())) {
				continue;
			}
			// The handler picks its index from the current item count. A negative or too large
			// value appends at the end; for example, with 2 items a position of 5 becomes 2.
			int position = handler.insertPosition(menu.getItemCount());
			position = position < 0 || position > menu.getItemCount() ? menu.getItemCount() : position;
			// Both separators go in at the same index. The one inserted first ends up after the
			// item, and the one inserted last ends up before it.
			if (handler.insertSeparatorAfter()) {
				menu.insertSeparator(position);
			}
			menu.insert(menuItem(handler.shortcut()), position);
			if (handler.insertSeparatorBefore()) {
				menu.insertSeparator(position);
			}
		}
		return menu;
	}

	private static JMenuItem menuItem(ShortCut shortCut) {
		// Every handler shortcut must be an UpdateAction, or the cast throws ClassCastException.
		// update runs once, when the menu is built.
		UpdateAction action = (UpdateAction) shortCut;
		action.update();
		JMenuItem item = new JMenuItem(action);
		if (action.getMenuKeySet() != null) {
			item.setAccelerator(action.getMenuKeySet().getKeyStroke());
		}
		return item;
	}

	/** Shows the list in a dialog; OK stores it and writes the env folder. */
	private void edit(final NamedListPane pane) {
		// Fills the pane from DatasourceManager before the dialog opens, so it starts from the
		// stored state.
		pane.populate();
		BasicDialog dialog = pane.showWindow(DesignerContext.getDesignerFrame());
		dialog.addDialogActionListener(new DialogActionAdapter() {
			public void doOk() {
				try {
					// A failed store is logged and shown. The lists are refreshed either way.
					pane.store();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
					JOptionPane.showMessageDialog(DesignerContext.getDesignerFrame(), e.getMessage());
				}
				showNames();
			}
		});
		dialog.setVisible(true);
	}

	private void showNames() {
		DatasourceManager manager = DatasourceManager.getInstance();
		connectionList.setListData(names(manager.getConnectionNameIterator()));
		tableDataList.setListData(names(manager.getTableDataNameIterator()));
	}

	private static String[] names(Iterator<String> it) {
		List<String> names = new ArrayList<String>();
		while (it.hasNext()) {
			names.add(it.next());
		}
		return names.toArray(new String[names.size()]);
	}

	/** A named list of DatasourceManager's entries; entries of types no provider edits are kept as they are. */
	abstract class NamedListPane extends JControlPane {
		abstract void populate();

		abstract void store() throws Exception;

		/**
		 * connections chooses between getConnection and getTableData for each name.
		 */
		NameObject[] items(Iterator<String> names, boolean connections) {
			List<NameObject> items = new ArrayList<NameObject>();
			DatasourceManager manager = DatasourceManager.getInstance();
			while (names.hasNext()) {
				String name = names.next();
				items.add(new NameObject(name, connections ? manager.getConnection(name) : manager.getTableData(name)));
			}
			return items.toArray(new NameObject[items.size()]);
		}
	}

	/** The data connections: New adds one of a provider's type, edited in the provider's pane (with its Test button). */
	class ConnectionListPane extends NamedListPane {
		public NameableCreator[] createNameableCreators() {
			List<NameableCreator> creators = new ArrayList<NameableCreator>();
			for (ConnectionProvider provider : connectionProviders) {
				creators.add(new NameObjectCreator(provider.nameForConnection(), provider.iconPathForConnection(),
						provider.classForConnection(), provider.appearanceForConnection()));
			}
			return creators.toArray(new NameableCreator[creators.size()]);
		}

		protected String title4PopupWindow() {
			return "Data Connections";
		}

		void populate() {
			populate(items(DatasourceManager.getInstance().getConnectionNameIterator(), true));
		}

		void store() throws Exception {
			DatasourceManager manager = DatasourceManager.getInstance();
			// Clears everything and then puts back what the pane holds. Entries removed in the
			// pane are dropped, and renamed ones are stored under the new name.
			manager.clearAllConnection();
			for (Nameable item : update()) {
				manager.putConnection(item.getName(), (Connection) ((NameObject) item).getObject());
			}
			manager.writeResource();
		}
	}

	/** The server data sets: New adds a provider's initial data set, edited in its pane (with its Preview). */
	class TableDataListPane extends NamedListPane {
		public NameableCreator[] createNameableCreators() {
			List<NameableCreator> creators = new ArrayList<NameableCreator>();
			for (final TableDataDefineProvider provider : tableDataProviders) {
				// Only ServerTableDataDefineProvider instances get a creator, so other data set
				// types cannot be added here.
				if (!(provider instanceof ServerTableDataDefineProvider)) {
					continue;
				}
				creators.add(new NameObjectCreator(provider.prefixForTableData(), provider.iconPathForTableData(),
						provider.classForTableData(), provider.appearanceForTableData()) {
					public Nameable createNameable(String name) throws Exception {
						// A new data set starts as an instance of the provider's init class, made
						// through its no-argument constructor.
						return new NameObject(name, provider.classForInitTableData().getDeclaredConstructor().newInstance());
					}

					/** Also the data sets that the pane makes of another type (the XMLA pane's BI data sets). */
					public boolean accept(Nameable item) {
						for (Method m : getPaneClass().getMethods()) {
							// Bridge methods are skipped because their erased parameter type would
							// accept unrelated beans. Only a real populateBean whose first
							// parameter fits the bean lets this pane claim the item.
							if (m.getName().equals("populateBean") && !m.isBridge() && m.getParameterTypes()[0].isInstance(getBean(item))) {
								return true;
							}
						}
						return super.accept(item);
					}
				});
			}
			return creators.toArray(new NameableCreator[creators.size()]);
		}

		protected String title4PopupWindow() {
			return "Server Data Sets";
		}

		void populate() {
			populate(items(DatasourceManager.getInstance().getTableDataNameIterator(), false));
		}

		void store() throws Exception {
			DatasourceManager manager = DatasourceManager.getInstance();
			manager.clearAllTableData();
			for (Nameable item : update()) {
				manager.putTableData(item.getName(), (TableData) ((NameObject) item).getObject());
			}
			manager.writeResource();
		}
	}
}
