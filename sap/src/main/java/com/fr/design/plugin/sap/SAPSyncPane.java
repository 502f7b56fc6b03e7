/*
 * Edits named SAP transfers as a list of name objects. populate turns the manager's entries into
 * name objects for the control pane. update clears the manager and writes the edited list back
 * into it.
 */
package com.fr.design.plugin.sap;

import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.design.gui.controlpane.JControlPane;
import com.fr.design.gui.controlpane.NameObjectCreator;
import com.fr.design.gui.controlpane.NameableCreator;
import com.fr.general.Inter;
import com.fr.general.NameObject;
import com.fr.stable.Nameable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 同步管理面板。
 */
@SuppressWarnings("serial")
public class SAPSyncPane extends JControlPane {

	@Override
	protected String title4PopupWindow() {
		return Inter.getLocText("ServerM-SapSync_Manager");
	}

	@Override
	public NameableCreator[] createNameableCreators() {
		// There is only one creator, so every new entry is an SAPTransfer edited in an
		// SAPTransferPane.
		return new NameableCreator[]{
				new NameObjectCreator(Inter.getLocText("Syn-transfer"), "/com/fr/design/images/m_web/sync.png",SAPTransfer.class, SAPTransferPane.class),
		};
	}

	public void populate(SAPTransferManager transferManager) {
		if (transferManager == null) {
			return;
		}
		List<NameObject> nameTransferList = new ArrayList<NameObject>();
		for (Iterator transferNameIterator = transferManager.getSAPTransferNameIterator(); transferNameIterator.hasNext();) {
			String name = (String) transferNameIterator.next();
			SAPTransfer transfer = transferManager.getSAPTransfer(name);
			// Names without a transfer are left out of the list, so they are gone from the manager
			// after the next update.
			if (transfer == null) {
				continue;
			}
			nameTransferList.add(new NameObject(name, transfer));
		}
		NameObject[] nameObjects = new NameObject[nameTransferList.size()];
		nameTransferList.toArray(nameObjects);
		populate(nameObjects);
	}

	public void update(SAPTransferManager transferManager) {
		// Clearing first means entries removed in the pane are also removed from the manager.
		transferManager.clearAllSAPTransfer();

		Nameable[] nameables = update();
		for (int i = 0; i < nameables.length; i++) {
			// The casts rely on every entry being a name object that holds a transfer, which is
			// what the single creator above produces.
			transferManager.putSAPTransfer(((NameObject)nameables[i]).getName(), (SAPTransfer)((NameObject)nameables[i]).getObject());
		}
	}
}
