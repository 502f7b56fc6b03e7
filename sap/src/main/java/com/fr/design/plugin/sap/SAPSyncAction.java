/*
 * Opens a dialog for managing SAP transfers from the designer and saves the result.
 * actionPerformed builds the pane and dialog, registers the OK handler, then loads the current
 * transfers from the shared manager before showing the dialog. On OK, the pane's entries replace
 * the manager's contents and the manager is written through the current environment. A write
 * failure is only logged.
 */
package com.fr.design.plugin.sap;

import com.fr.base.BaseUtils;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.design.actions.UpdateAction;
import com.fr.design.dialog.BasicDialog;
import com.fr.design.dialog.DialogActionAdapter;
import com.fr.design.mainframe.DesignerContext;
import com.fr.design.mainframe.DesignerFrame;
import com.fr.design.menu.MenuKeySet;
import com.fr.general.Inter;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

/**
 * 同步传输管理界面
 */
@SuppressWarnings("serial")
public class SAPSyncAction extends UpdateAction {
	
	public SAPSyncAction() {
		this.setMenuKeySet(SAPSYNC_MANAGER);
		this.setName(this.getMenuKeySet().getMenuKeySetName() + "...");
		this.setMnemonic(this.getMenuKeySet().getMnemonic());
		this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/m_web/sync.png"));
	}
	
	@SuppressWarnings("unchecked")
	@Override
    public void actionPerformed(ActionEvent e) {
    	DesignerFrame designerFrame = DesignerContext.getDesignerFrame();
    	final SAPSyncPane pane = new SAPSyncPane();
    	BasicDialog dialog =  pane.showWindow(designerFrame);
    	dialog.addDialogActionListener(new DialogActionAdapter() { 
    		public void doOk() {
    			// update clears the manager before refilling it, so the pane's list becomes the
    			// complete set of transfers.
    			pane.update(SAPTransferManager.getInstance());
        	    Env currentEnv = FRContext.getCurrentEnv();

    			try {
					currentEnv.writeResource(SAPTransferManager.getInstance());
				} catch (Exception exp) {
					FRContext.getLogger().error(exp.getMessage(), exp);;
				}
    		}
        });
    	// Populating after the listener is attached but before setVisible makes the dialog open
    	// with the current data.
    	pane.populate(SAPTransferManager.getInstance());
    	dialog.setVisible(true);
    }
	
	public static final MenuKeySet SAPSYNC_MANAGER = new MenuKeySet() {
		
		@Override
		public char getMnemonic() {
			return 'A';
		}

		/**
		 * 菜单名
		 */
		public String getMenuName() {
			return Inter.getLocText("ServerM-SapSync_Manager");
		}

		/**
		 * 快捷键
		 */
		public KeyStroke getKeyStroke() {
			return null;
		}

	};

	@Override
	public void update() {
		// The action stays enabled whatever the designer state.
		this.setEnabled(true);
	}
}
