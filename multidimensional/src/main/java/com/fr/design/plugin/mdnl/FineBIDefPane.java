/*
 * Form for the six settings of a FineBiCubeDatabaseConnection: host, port, web application,
 * servlet, user and password. The constructor builds a three-row grid of label and field pairs
 * inside a titled border; populate copies a connection's values into the fields, and update reads
 * them back into a new connection. The two methods share only the field widgets, so a populate
 * then update round trip returns trimmed copies of the loaded values.
 */
package com.fr.design.plugin.mdnl;

import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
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
 * @Description: FineBi Connection Pane
 */
public class FineBIDefPane extends BasicPane {

    private UITextField hostTextField;
    private UITextField portTextField;
    private UITextField servletTextField;
    private UITextField userTextField;
    private JPasswordField passwdField;
    private UITextField webTextField;

    public FineBIDefPane() {
        this.setBorder(UITitledBorder.createBorderWithTitle("FineBI:"));
        this.setLayout(FRGUIPaneFactory.createLabelFlowLayout());

        JPanel innerthis = FRGUIPaneFactory.createY_AXISBoxInnerContainer_L_Pane();
        this.add(innerthis);
        JPanel nContentPane = FRGUIPaneFactory.createNormalFlowInnerContainer_M_Pane();
        innerthis.add(nContentPane);


        hostTextField = new UITextField(15);
        portTextField = new UITextField(15);
        servletTextField=new UITextField(15);
        userTextField = new UITextField(15);
        passwdField = new UIPassWordField(15);
        webTextField=new UITextField(15);

        final double f = TableLayout.FILL;
        final double p = TableLayout.PREFERRED;
        double[] rowSize = {p, p,p,p};
        // Label columns take their preferred width and the two field columns split the remaining
        // space.
        double[] columnSize = {p,f,p,f};

        // Each row holds two label-field couples, matching the four columns above; the order here
        // fixes where each field appears on screen.
        Component[][] comps = new Component[][]{
                new Component[]{new UILabel(Inter.getLocText("Host_Name") + ":"), hostTextField,new UILabel(Inter.getLocText("Port") + ":"), portTextField},
                new Component[]{new UILabel(Inter.getLocText("Web_Apply") + ":"), webTextField, new UILabel("Servlet:"), servletTextField},
                new Component[]{new UILabel(Inter.getLocText("User") + ":"), userTextField,new UILabel(Inter.getLocText("Password") + ":"),passwdField},

        };

        nContentPane.add(TableLayoutHelper.createCommonTableLayoutPane(comps, rowSize, columnSize, 4));
    }

    @Override
    protected String title4PopupWindow() {
        return "FineBI";
    }



    /**
     * populate
     * @param  connection Database
     *
     */
    public void populate(FineBiCubeDatabaseConnection connection) {

        // A null connection is replaced by a default one, so the fields show its defaults instead
        // of keeping text from a previous connection.
        if (connection == null) {
            connection = new FineBiCubeDatabaseConnection();
        }
        hostTextField.setText(connection.getHostName());
        portTextField.setText(connection.getConPort());
        webTextField.setText(connection.getWebName());
        servletTextField.setText(connection.getServletName());
        userTextField.setText(connection.getUser());
        passwdField.setText(connection.getPassword());


    }


    /**
     * update  FineBi Pane
     * @return FineBiCubeDatabaseConnection
     *
     */
    public FineBiCubeDatabaseConnection update(){
        // Always returns a new object; every value is trimmed, so surrounding spaces in any field,
        // the password included, are dropped.
        FineBiCubeDatabaseConnection connection = new FineBiCubeDatabaseConnection();
        connection.setHostName(hostTextField.getText().trim());
        connection.setConPort(portTextField.getText().trim());
        connection.setWebName(webTextField.getText().trim());
        connection.setServletName(servletTextField.getText().trim());
        connection.setUser(userTextField.getText().trim());
        // getPassword returns a char array, which is turned into a String before trimming.
        connection.setPassword(new String(passwdField.getPassword()).trim());

        return connection;
    }
}
