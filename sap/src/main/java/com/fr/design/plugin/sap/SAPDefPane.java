/*
 * Lays out a form for SAP connection settings and copies them to and from an
 * SAPDatabaseConnection. The constructor builds eight fields and places them beside labels in a
 * five-row, four-column table. populate writes each connection property into its field. update
 * reads every field back, trimmed, into a new connection object. Fields hold plain text, so the
 * pool sizes are passed along as strings.
 */
package com.fr.design.plugin.sap;

import com.fr.data.impl.sap.SAPDatabaseConnection;
import com.fr.design.border.UITitledBorder;
import com.fr.design.dialog.BasicPane;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.gui.ipasswordfield.UIPassWordField;
import com.fr.design.gui.itextfield.UITextField;
import com.fr.design.layout.FRGUIPaneFactory;
import com.fr.design.layout.TableLayout;
import com.fr.design.layout.TableLayoutHelper;
import com.fr.general.Inter;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * SAP数据库连接配置面板
 */
public class SAPDefPane extends BasicPane {

    private UITextField ashostTextField;
    private UITextField sysnrTextField;
    private UITextField clientTextField;
    private UITextField userTextField;
    /**
     * Declared as the Swing password field type so the value is masked; the instance assigned is a
     * UIPassWordField.
     */
    private JPasswordField passwdField;
    private UITextField langTextField;
    private UITextField poolCapacityTextField;
    private UITextField peakLimitTextField;

    public SAPDefPane() {
        this.setBorder(UITitledBorder.createBorderWithTitle("SAP:"));
        this.setLayout(FRGUIPaneFactory.createLabelFlowLayout());
        JPanel innerthis = FRGUIPaneFactory.createY_AXISBoxInnerContainer_L_Pane();
        add(innerthis);
        JPanel nContentPane = FRGUIPaneFactory.createNormalFlowInnerContainer_M_Pane();
        innerthis.add(nContentPane);
        // 15 is the column count, which sets the preferred width rather than a length limit.
        ashostTextField = new UITextField(15);
        sysnrTextField = new UITextField(15);
        clientTextField = new UITextField(15);
        userTextField = new UITextField(15);
        passwdField = new UIPassWordField(15);
        langTextField = new UITextField(15);
        poolCapacityTextField = new UITextField(15);
        peakLimitTextField = new UITextField(15);

        // 表格布局：填充 / 首选尺寸
        double f = TableLayout.FILL;
        double p = TableLayout.PREFERRED;
        // The five rows are three pairs of connection fields, the pool header, then the two pool
        // sizes.
        double[] rowSize = {p, p, p, p, p};
        // Columns alternate label and field. Only the field columns take extra width, so labels
        // keep their preferred size.
        double[] columnSize = {p, f, p, f};
        Component[][] components = new Component[][]{
                new Component[]{
                        new UILabel(Inter.getLocText("Host_Name") + ":"),
                        ashostTextField,
                        new UILabel(Inter.getLocText("SAP-System_Number") + ":"),
                        sysnrTextField,
                },
                new Component[]{
                        new UILabel(Inter.getLocText("Language") + ":"),
                        langTextField,
                        new UILabel(Inter.getLocText("Client") + ":"),
                        clientTextField
                },
                new Component[]{
                        new UILabel(Inter.getLocText("User") + ":"),
                        userTextField,
                        new UILabel(Inter.getLocText("Password") + ":"),
                        passwdField
                },
                new Component[]{
                        new UILabel(Inter.getLocText("ConnectionPool_Attr")),
                        null,
                        null,
                        null
                },
                new Component[]{
                        new UILabel(Inter.getLocText("Capacity") + ":"),
                        poolCapacityTextField,
                        new UILabel(Inter.getLocText("Max_Peak_Limit") + ":"),
                        peakLimitTextField
                }
        };
        nContentPane.add(TableLayoutHelper.createCommonTableLayoutPane(components, rowSize, columnSize, 4));
    }

    public void populate(SAPDatabaseConnection ob) {
        // A null connection is replaced by a default one, so the fields get its values instead of
        // keeping text from an earlier call.
        if (ob == null) {
            ob = new SAPDatabaseConnection();
        }
        this.ashostTextField.setText(ob.getAshost());
        this.sysnrTextField.setText(ob.getSysnr());
        this.clientTextField.setText(ob.getClient());
        this.userTextField.setText(ob.getUser());
        this.passwdField.setText(ob.getPasswd());
        this.langTextField.setText(ob.getLang());
        this.poolCapacityTextField.setText(ob.getPoolCapacity());
        this.peakLimitTextField.setText(ob.getPeakLimit());
    }
    
	/**
	 * 更新已选择的项
	 */
	public SAPDatabaseConnection update() {
		// Each call returns a new object. Only the properties set below come from the form; any
		// other property keeps the connection class's default.
		SAPDatabaseConnection SAPDatabase = new SAPDatabaseConnection();
		// Trimming means leading and trailing spaces are never saved. An empty field gives an
		// empty string.
		SAPDatabase.setAshost(ashostTextField.getText().trim());
		SAPDatabase.setSysnr(sysnrTextField.getText().trim());
		SAPDatabase.setClient(clientTextField.getText().trim());
		SAPDatabase.setUser(userTextField.getText().trim());
		SAPDatabase.setPasswd(passwdField.getText().trim());
		SAPDatabase.setLang(langTextField.getText().trim());
		SAPDatabase.setPoolCapacity(poolCapacityTextField.getText().trim());
		SAPDatabase.setPeakLimit(peakLimitTextField.getText().trim());
		return SAPDatabase;
	}	

	@Override
	protected String title4PopupWindow() {
		return "SAP";
	}

}
