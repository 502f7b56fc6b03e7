/*
 * Builds a designer pane that edits SAPTableData objects in three query modes, chosen by
 * typeComboBox and shown as cards of one CardLayout panel. The first mode is a user-defined
 * function with input and output tables, the second takes a table name with selected-column and
 * where text, and the third takes select, from and where text. populateBean fills the controls of
 * the mode that matches the object's concrete class, and updateBean builds a new object of the
 * class that matches the selected index, so the index constants, label order and card order must
 * stay aligned. Function inputs, returned table names and output columns are fetched through
 * SAPUtils, or by reflection on a helper class, and are loaded into DefaultTableModel instances
 * that getInputModel and getOutputModel create fresh on each call. The preview action first
 * reconciles the mode's parameter table with the parameters found in its query text, then previews
 * what updateBean builds.
 */
package com.fr.design.plugin.sap;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.impl.Connection;
import com.fr.data.impl.sap.CustomFunctionSAPTableData;
import com.fr.data.impl.sap.GeneralQuerySAPTableData;
import com.fr.data.impl.sap.SAPDatabaseConnection;
import com.fr.data.impl.sap.SAPInput;
import com.fr.data.impl.sap.SAPOutput;
import com.fr.data.impl.sap.SAPTableData;
import com.fr.data.impl.sap.SAPUtils;
import com.fr.data.impl.sap.SimpleGeneralQuerySAPTableData;
import com.fr.design.actions.UpdateAction;
import com.fr.design.border.UIRoundedBorder;
import com.fr.design.constants.UIConstants;
import com.fr.design.data.datapane.preview.PreviewTablePane;
import com.fr.design.data.datapane.sqlpane.SQLEditPane;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;
import com.fr.design.data.tabledata.tabledatapane.FormatExplanationPane;
import com.fr.design.dialog.BasicDialog;
import com.fr.design.dialog.DialogActionAdapter;
import com.fr.design.editor.ValueEditorPane;
import com.fr.design.editor.ValueEditorPaneFactory;
import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.icombobox.UIComboBox;
import com.fr.design.gui.icontainer.UIScrollPane;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.gui.itableeditorpane.ParameterTableModel;
import com.fr.design.gui.itableeditorpane.UITableEditAction;
import com.fr.design.gui.itableeditorpane.UITableEditorPane;
import com.fr.design.gui.itextfield.UITextField;
import com.fr.design.gui.itoolbar.UIToolbar;
import com.fr.design.layout.TableLayout;
import com.fr.design.layout.TableLayoutHelper;
import com.fr.design.menu.SeparatorDef;
import com.fr.design.menu.ShortCut;
import com.fr.design.menu.ToolBarDef;
import com.fr.design.utils.gui.GUICoreUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class SAPTableDataPane extends AbstractTableDataPane<SAPTableData>{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Compared with StableUtils.getMajorJavaVersion(): below this value SAPUtils is called
	 * directly, and otherwise the same lookups go through reflection on the class named in each
	 * branch.
	 */
	private static final int JDK5 = 5;
	/**
	 * Column indexes used when input and output rows are read back in updateUserDefinedPane; input
	 * rows have seven columns (0 to 6) and output rows have four (0 to 3).
	 */
	private static final int ZERO = 0;
	private static final int ONE = 1;
	private static final int TWO = 2;
	private static final int THREE = 3;
	private static final int FOUR = 4;
	private static final int FIVE = 5;
	private static final int SIX = 6;
	private static final int SEVEN = 7;
	/**
	 * Joins chosen column names in getFormatString, so {"A","B"} becomes "A,B".
	 */
	private static final String DELIMETER = ",";
	/**
	 * These are the only two editable input columns. The default value column also reports
	 * ParameterValueEditor.class from getColumnClass, which makes it the only column that picks up
	 * the editor registered for that class.
	 */
	private static final int DEFAULT_VALUE_COLUMN = 6;
	private static final int CORRESPONDING_PARAMETER_COLUMN = 5;
	
	/**
	 * These values must match the order of the queryType labels and of the cards. populateBean
	 * selects by them, and updateBean maps any index other than 0 or 1 to the third mode.
	 */
	private static final int USER_DEFINED_QUERY = 0; 
	private static final int SIMPLE_GENERAL_QUERY = 1; 
	private static final int SIMPLE_GENERAL_FORV6_QUERY = 2; 
	
	private UIComboBox connectionComboBox;
	private UIComboBox typeComboBox;

	
	/**
	 * Holds the function name used for every metadata lookup. It is not editable, so only the
	 * browser dialog's OK and populateUserDefinedPane set it.
	 */
	private UITextField functionTextField;
	/**
	 * Lists the table names returned for the current function. Its selected item decides which
	 * output columns are fetched and is saved as the chosen table.
	 */
	private UIComboBox returnTableDataNameComboBox;
	private UITextField tableName;
	/**
	 * The tables are final and keep their identity; each reload installs a new model instead of
	 * replacing the table.
	 */
	private final JTable inputTable=new JTable();
	private final JTable outputTable=new JTable();
	/**
	 * Together with tableName, these two editors are the three texts scanned for parameters in the
	 * simple general mode.
	 */
	private SQLEditPane selectClaus;
	private SQLEditPane whereCalus;
	/**
	 * There is one parameter table per query mode; checkParameter, refresh and the update methods
	 * pick the one that matches the selected index.
	 */
	private UITableEditorPane<ParameterProvider> parametersPaneOfSimpleGeneralQuery;
	private UITableEditorPane<ParameterProvider> parametersPaneOfSimpleGeneralQueryForV6;
	/**
	 * Select, from and where editors of the third mode, scanned in that order for parameters.
	 */
	private SQLEditPane selectClausV6;
	private SQLEditPane fromClausV6;
	private SQLEditPane whereClausV6;

		//initial the basic components
	public SAPTableDataPane(){
		this.setLayout(new BorderLayout());
	    // The grid has two preferred-height rows for connection and function, and a filling third
	    // row for the card panel, which takes the leftover height.
	    double p=TableLayout.PREFERRED;
	    double f=TableLayout.FILL;
	    double[] rows={p,p,f};
	    double[] columns={p,f};
	//init the components
	    connectionComboBox= new UIComboBox(initSAPComboBoxData());
	    connectionComboBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {

			}
		});
	    
	    // The label order defines the indexes 0, 1 and 2 that the rest of the pane relies on.
	    String[] queryType={Inter.getLocText("User-defined"),Inter.getLocText("Simple_general"), Inter.getLocText("Simple_general_forV6")}; 
	    typeComboBox=new UIComboBox(queryType);
	    typeComboBox.setPreferredSize(new Dimension(200,24));
	    functionTextField=new UITextField();
	    functionTextField.setEditable(false);
	    UIButton settingBtn=new UIButton(Inter.getLocText("Set"));
	    // settingBtn opens the function browser; it is shown only in the user-defined mode.
	    setFunctionBrowerBtn(settingBtn);
	    final JPanel centerPane = new JPanel();
	    final CardLayout centerCard = new CardLayout();
	    centerPane.setLayout(centerCard);
	    // Two equal grid rows put the input panel above the output panel.
	    final JPanel UerDefinedQueryPane= new JPanel(new GridLayout(2,1,5,5));
	    final JPanel functionPane=GUICoreUtils.createBorderLayoutPane(new Object[]{
         typeComboBox, BorderLayout.WEST, functionTextField, BorderLayout.CENTER,settingBtn,BorderLayout.EAST});
	    setUserDefinedQueryPane(UerDefinedQueryPane);  
	    final JPanel simpleGeneralQueryPane=new JPanel(new BorderLayout());
	    setSimpleGeneralQueryPane(simpleGeneralQueryPane);
	    final JPanel generalQueryForV6Pane=new JPanel(new BorderLayout());
	    setGeneralQueryForV6Pane(generalQueryForV6Pane);
	    // The card names here must match the strings passed to centerCard.show in setTypeComboBox.
	    // No listener fires on construction, so the first card added (user-defined) matches the
	    // combo box's initial index 0.
	    centerPane.add(UerDefinedQueryPane,"UerDefinedQueryPane");
	    centerPane.add(simpleGeneralQueryPane,"simpleGeneralQueryPane");
	    centerPane.add(generalQueryForV6Pane,"generalQueryForV6Pane");
	    setTypeComboBox(centerPane,centerCard,settingBtn);
	    
	    // The card panel sits alone in the third row; null leaves the second column of that row
	    // empty.
	    Component[][] components={
	    		new Component[]{
	    			new UILabel(Inter.getLocText(new String[]{"Database","Connection"})+":"),connectionComboBox	
	    		},
	    		new Component[]{
	    			new UILabel("Function:"),functionPane	
	    		},
	    		new Component[]{
	    			centerPane, null
	    		}
	    };
	    JPanel northPane=new JPanel(new BorderLayout(4, 4));
	    JToolBar editToolBar=createToolBar();
	    northPane.add(editToolBar,BorderLayout.CENTER);
	    // An empty bottom margin plus a one-pixel gray bottom line separates the toolbar from the
	    // form.
	    northPane.setBorder(BorderFactory.createCompoundBorder(
	    		BorderFactory.createEmptyBorder(0,0,6,0), BorderFactory.createMatteBorder(0,0,1,0,Color.GRAY)
	    ));
        this.add(northPane,BorderLayout.NORTH);
	    this.add(TableLayoutHelper.createTableLayoutPane(components, rows, columns),BorderLayout.CENTER);
	}
	
	/**
	 * Gives each configured connection, through addConnection with SAPDatabaseConnection as the
	 * accepted class, the chance to add its name to the list. The leading empty entry is also what
	 * updateBean checks for before it sets a connection name.
	 */
	private String[] initSAPComboBoxData(){
		DatasourceManager  mgr=DatasourceManager.getInstance();
		Iterator<String> nameIt = mgr.getConnectionNameIterator();
		List<String> nameList = new ArrayList<String>();
		nameList.add("");
		while(nameIt.hasNext()){
			String conName = nameIt.next();
			Connection connection = mgr.getConnection(conName);
			connection.addConnection(nameList, conName, new Class[]{SAPDatabaseConnection.class});
		}
		return nameList.toArray(new String[nameList.size()]);
	}
	
	/**
	 * The toolbar holds preview and help, with a separator between them.
	 */
	private JToolBar createToolBar() {
		ToolBarDef toolBarDef = new ToolBarDef();
		toolBarDef.addShortCut(new ShortCut[] {
			new PreviewAction()
		});
		toolBarDef.addShortCut(new ShortCut[] {
			SeparatorDef.DEFAULT
		});
		toolBarDef.addShortCut(new ShortCut[] {
			new HelpAction()
		});
		UIToolbar editToolBar = ToolBarDef.createJToolBar();
		toolBarDef.updateToolBar(editToolBar);

		return editToolBar;
	}
	
	private class PreviewAction extends UpdateAction {
		public PreviewAction() {
			this.setName(Inter.getLocText("Preview"));
			this.setMnemonic('P');
			this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/m_file/preview.png"));
		}

		public void actionPerformed(ActionEvent evt) {
			// Runs after the current event is done. checkParameter may open a modal confirm dialog
			// and may refresh the parameter table, and that must finish before updateBean reads
			// the table for the preview.
			SwingUtilities.invokeLater(new Runnable() {
				
				public void run() {
					checkParameter();
					PreviewTablePane.previewTableData(updateBean());	
				}
			});
			
		}
	}
	
	/**
	 * Loads its text once, when the action is created in createToolBar.
	 */
	private class HelpAction extends UpdateAction {
		public HelpAction() {
			// textFile is declared below the constructor, but instance field initializers run
			// before the constructor body, so it is already set when it is read here.
			CONTENT = getDescriptionText(textFile);
			this.setName(Inter.getLocText("Help"));
			this.setMnemonic('H');
			this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/m_file/help.png"));			
		}
		String textFile = "/com/fr/design/data/tabledata/gui/CONTENT.txt";
		private String CONTENT;//帮助文字
		
		public void actionPerformed(ActionEvent e) {
			FormatExplanationPane formatExplanation = new FormatExplanationPane(Inter.getLocText("Help"), CONTENT,12.0f);
			BasicDialog dlg = formatExplanation.showMediumWindow(SwingUtilities.getWindowAncestor(SAPTableDataPane.this), new DialogActionAdapter() {});
			dlg.setVisible(true);
		}
	}

	/**
	 * Applies only to the two query modes, since the user-defined mode has no parameter table. The
	 * texts of the current mode are scanned for parameters and compared by name with the table:
	 * the table counts as current only when the counts are equal and every found name is in it.
	 * For example, text with a and b against a table of a and c fails on b, and text with a and b
	 * against a table of a, b and c fails on the count.
	 */
	private void checkParameter(){
		if(typeComboBox.getSelectedIndex()>0){
			Parameter[] parameters;
			String[] tem=new String[3];
			UITableEditorPane<ParameterProvider> parametersPane;
			if(typeComboBox.getSelectedIndex()==1){
				tem[0]=tableName.getText();
				tem[1]=selectClaus.getText();
				tem[2]=whereCalus.getText();
				parametersPane = parametersPaneOfSimpleGeneralQuery;
			}else{
				tem[0]=selectClausV6.getText();
				tem[1]=fromClausV6.getText();
				tem[2]=whereClausV6.getText();
				parametersPane = parametersPaneOfSimpleGeneralQueryForV6;
			}
        	parameters=ParameterHelper.analyze4Parameters(tem, false);
        	// Nothing is found in the text and the table is empty, so there is nothing to
        	// reconcile.
        	if(parameters.length<1&&parametersPane.update().size()<1){
        		return;
            }else{
            	boolean isIn=true;
                List exitParameterList = parametersPane.update();
                List existParaNames = new ArrayList();
                for(int i=0;i<exitParameterList.size();i++){
                	ParameterProvider para=(ParameterProvider)exitParameterList.get(i);
                	existParaNames.add(para.getName());
                }
                for(int i=0;i<parameters.length;i++){
                	if(!existParaNames.contains(parameters[i].getName())){
                		isIn=false;
                		break;
                	}
                }
                if(exitParameterList.size()==parameters.length && isIn){
                	return;
                }else{
                	// With no enclosing window there is nobody to ask, so the table is refreshed
                	// without confirmation.
                	Component c = getParent() == null ? null : SwingUtilities.getWindowAncestor(getParent());
                    if(c == null){
                    	refresh();
                    	return;
                    }
                    int val = JOptionPane.showConfirmDialog(c, 
                    		Inter.getLocText("Refresh_Parameter_In_SQL"), 
                    		ProductConstants.PRODUCT_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                    // Any answer other than yes, including closing the dialog, keeps the table as
                    // it is.
                    if(val != JOptionPane.YES_OPTION){
                       return;
                     }
                    refresh();
                    return;
                }
            }
		 }else{
		     return;
		 }
	}
	
	/**
	 * Index 0 has no parameter table, so nothing happens in the user-defined mode.
	 */
	private void refresh(){
		if(typeComboBox.getSelectedIndex()==1){
				refreshSimpleGeneralParameters();
		}else if(typeComboBox.getSelectedIndex()==2){
				refreshV6Parameters();
		}
	}

	/**
	 * Switches the card for each index and shows the function field and its button only in the
	 * user-defined mode, the only mode that reads functionTextField.
	 */
	private void setTypeComboBox(final JPanel centerPane, final CardLayout centerCard, final UIButton settingBtn){
	    typeComboBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				int item=typeComboBox.getSelectedIndex();
				if(item==0){
					centerCard.show(centerPane, "UerDefinedQueryPane");
					functionTextField.setVisible(true);
					settingBtn.setVisible(true);				
				}else if(item==1){
					centerCard.show(centerPane, "simpleGeneralQueryPane");
					functionTextField.setVisible(false);
					settingBtn.setVisible(false);					
				}else if(item==2){
					centerCard.show(centerPane, "generalQueryForV6Pane");
					functionTextField.setVisible(false);
					settingBtn.setVisible(false);					
				}
				centerPane.setVisible(true);
			}
		});
	}
	
	/**
	 * Builds the input and output halves of the user-defined card and installs empty models, so
	 * both tables show their headers before any function is chosen.
	 */
	private void setUserDefinedQueryPane(JPanel UerDefinedQueryPane){
		    returnTableDataNameComboBox=new UIComboBox(); 
		    final UIButton inputRefreshBtn=new UIButton(Inter.getLocText("Refresh"));
		    final UIButton outputRefreshBtn=new UIButton(Inter.getLocText("Refresh"));
		    setInputRefreshBtn(inputRefreshBtn);
		    final UIButton inputDeleteBtn=createInputDeleteBtn();
		    JPanel inputPane=GUICoreUtils.createBorderLayoutPane(new Object[]{
		    		GUICoreUtils.createBorderLayoutPane(new Object[]{
		    				new UILabel(Inter.getLocText("Import")+":"),BorderLayout.WEST,
		    				GUICoreUtils.createFlowPane(new Component[]{inputRefreshBtn,inputDeleteBtn}, FlowLayout.RIGHT,4),BorderLayout.CENTER
		    		}),
		    		BorderLayout.NORTH,new UIScrollPane(inputTable), BorderLayout.CENTER,0,4
		    });
		    DefaultTableModel inputModel=getInputModel();
		    inputTable.setModel(inputModel);		   
		    setOutputRefreshBtn(outputRefreshBtn);
		    final  UIButton outputDeleteBtn=createOutputDeleteBtn();
		    JPanel outputPane=GUICoreUtils.createBorderLayoutPane(new Object[]{
		     GUICoreUtils.createBorderLayoutPane(new Object[]{
		      new UILabel(Inter.getLocText("Export")+":"),BorderLayout.WEST,returnTableDataNameComboBox,BorderLayout.CENTER, 
		      GUICoreUtils.createFlowPane(new Component[]{outputRefreshBtn,outputDeleteBtn}, FlowLayout.RIGHT, 4),BorderLayout.EAST,4,0
		     }),
		     BorderLayout.NORTH,new UIScrollPane(outputTable), BorderLayout.CENTER,0,4 
		    });
		    DefaultTableModel outputModel=getOutputModel();
		    outputTable.setModel(outputModel);
		    // The panel is added to this pane here, but the constructor later adds it to
		    // centerPane, which moves it there because a Swing component has only one parent.
		    this.add(UerDefinedQueryPane,BorderLayout.CENTER);
		    UerDefinedQueryPane.add(inputPane);
		    UerDefinedQueryPane.add(outputPane);	
	}
	
	/**
	 * On OK, the chosen function replaces the field text, both tables and the table-name list are
	 * emptied, and the inputs, table names and output columns are fetched again for the selected
	 * connection.
	 */
	private void setFunctionBrowerBtn(UIButton settingBtn){
		   settingBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
			 final String connectionName=connectionComboBox.getSelectedItem().toString();
			 final SAPFunctionBrowserPane browserPane=new SAPFunctionBrowserPane(connectionName);
			 BasicDialog dlg = browserPane.showMediumWindow(SwingUtilities.getWindowAncestor(SAPTableDataPane.this), new DialogActionAdapter() {
				    public void doOk() {
				    	String result=browserPane.update();
				    	SAPInput[] sapInput = null;
				    	functionTextField.setText(result);
						// The rows are cleared here because sapInputTable and sapOutputTable
						// install new models only when their fetch returns data, so a failed fetch
						// leaves these emptied models in place.
						inputTable.removeAll();
						((DefaultTableModel)inputTable.getModel()).getDataVector().clear();
						outputTable.removeAll();
						((DefaultTableModel)outputTable.getModel()).getDataVector().clear();
						returnTableDataNameComboBox.removeAllItems();
						String bapiName=functionTextField.getText();
						if(StableUtils.getMajorJavaVersion() < JDK5){
							sapInput = SAPUtils.getBapiInput(connectionName, bapiName);
						}else{
				 			//为了实现兼容jdk1.4+,所以采取反射的方式调用
				 			try {
				 				// Any reflection failure is logged and leaves sapInput null, so no
				 				// input rows are added.
				 				Class SAPUtilsJDK5Class = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
				 				Method method = SAPUtilsJDK5Class.getMethod("getBapiInput",new Class[]{String.class,String.class});
				 				sapInput = (SAPInput[])method.invoke(SAPUtilsJDK5Class,new Object[]{connectionName,bapiName});
				 			} catch (ClassNotFoundException e) {
				 				FRContext.getLogger().error(e.getMessage(),e);
				 			}catch (NoSuchMethodException e) {
				 				FRContext.getLogger().error(e.getMessage(),e);
				 			}catch (InvocationTargetException e) {
				 				FRContext.getLogger().error(e.getMessage(),e);
				 			}catch (IllegalAccessException e) {
				 				FRContext.getLogger().error(e.getMessage(),e);
				 			}
						}
					    // Order matters: sapInputTable fills returnTableDataNameComboBox, and
					    // adding the first item to an empty combo box model selects it.
					    // sapOutputTable then fetches the columns of that first table; if the two
					    // calls were swapped it would find no selection and add nothing.
					    sapInputTable(sapInput,connectionName,bapiName);
					    sapOutputTable(connectionName,bapiName);
				    }
			      });
			 dlg.setVisible(true);
			}
		 });
	}
	
	/**
	 * Each input becomes a seven-column row whose default value starts as null.
	 */
	private void sapInputTable(SAPInput[] sapInput,String connectionName,String bapiName){
		DefaultTableModel inputModel = getInputModel();
		if (sapInput != null) {
			for (SAPInput s : sapInput) {
				Object[] objs = { s.getNo(), s.getParaName(),
						s.getType(), s.getReturnName(), s.getDataType(),
						s.getCorresPara(), null };
				inputModel.addRow(objs);
			}
			// The editor is keyed by the class that getColumnClass returns only for the default
			// value column; use type 0 is passed to ValueEditorPaneFactory.
			inputTable.setDefaultEditor(inputModel.getColumnClass(DEFAULT_VALUE_COLUMN),
					new ParameterValueEditor(0));
			inputTable.setModel(inputModel);
		}
			// The table names are fetched whether or not inputs were returned, and are appended
			// after the items already in the combo box.
			String[] tableNames = null;
			 if(StableUtils.getMajorJavaVersion() < JDK5){
				 tableNames = SAPUtils.getBapiTablesNameByCon(connectionName, bapiName);
			 }else{
				//为了实现兼容jdk1.4+,所以采取反射的方式调用
		 			try {
		 				Class SAPUtilsJDK5Class = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
		 				Method method = SAPUtilsJDK5Class.getMethod("getBapiTablesNameByCon",new Class[]{String.class,String.class});
		 				tableNames = (String[])method.invoke(SAPUtilsJDK5Class,new Object[]{connectionName,bapiName});
		 			} catch (ClassNotFoundException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}catch (NoSuchMethodException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}catch (InvocationTargetException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}catch (IllegalAccessException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}
			 }
			if(tableNames!=null){
				for(String name : tableNames){
					returnTableDataNameComboBox.addItem(name);
				}
				returnTableDataNameComboBox.repaint();
			}		
	}
	
	/**
	 * Does nothing when no returned table is selected. Each fetched row from toTableModelData must
	 * fit the four columns of getOutputModel.
	 */
	private void sapOutputTable(String connectionName,String bapiName){
		DefaultTableModel outputModel=getOutputModel();
		if(returnTableDataNameComboBox.getSelectedItem()!=null){
			String choosedTable=returnTableDataNameComboBox.getSelectedItem().toString();
			SAPOutput[] sapOutput = null;
			// The direct path calls getBapiTablesColumnNames with a null third argument, while the
			// reflective path calls getBapiOutput with the chosen table.
			if(StableUtils.getMajorJavaVersion() < JDK5){
				sapOutput=SAPUtils.getBapiTablesColumnNames(connectionName,bapiName,null,choosedTable);
			 }else {
				 	//为了实现兼容jdk1.4+,所以采取反射的方式调用
		 			try {
		 				Class SAPUtilsJDK5Class = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
		 				Method method = SAPUtilsJDK5Class.getMethod("getBapiOutput",new Class[]{String.class,String.class,String.class});
		 				sapOutput = (SAPOutput[])method.invoke(SAPUtilsJDK5Class,new Object[]{connectionName,bapiName,choosedTable});
		 			} catch (ClassNotFoundException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}catch (NoSuchMethodException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}catch (InvocationTargetException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}catch (IllegalAccessException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}
			}	
			if(sapOutput!=null){
				for(SAPOutput o : sapOutput){
				   outputModel.addRow(o.toTableModelData());
					}	
				outputTable.setModel(outputModel);
			  }
		    }
	}
	
	/**
	 * Refetches inputs for the current connection and function text, which discards any edited
	 * corresponding parameter and default values. The table-name list is left untouched.
	 */
	private void setInputRefreshBtn(UIButton inputRefreshBtn){
		 inputRefreshBtn.addActionListener(new ActionListener() {
				
			public void actionPerformed(ActionEvent e) {
				inputTable.removeAll();
				((DefaultTableModel)inputTable.getModel()).getDataVector().clear();
				SAPInput[] sapInput=null;
				String connectionName=connectionComboBox.getSelectedItem().toString();
				String bapiName=functionTextField.getText();
				if(StableUtils.getMajorJavaVersion() < JDK5){
					sapInput=SAPUtils.getBapiInput(connectionName, bapiName);
				 }else{
					 	//为了实现兼容jdk1.4+,所以采取反射的方式调用
			 			try {
			 				Class SAPUtilsJDK5Class = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
			 				Method method = SAPUtilsJDK5Class.getMethod("getBapiInput",new Class[]{String.class,String.class});
			 				sapInput = (SAPInput[])method.invoke(SAPUtilsJDK5Class,new Object[]{connectionName,bapiName});
			 			} catch (ClassNotFoundException er) {
			 				FRContext.getLogger().error(er.getMessage(),er);
			 			}catch (NoSuchMethodException er) {
			 				FRContext.getLogger().error(er.getMessage(),er);
			 			}catch (InvocationTargetException er) {
			 				FRContext.getLogger().error(er.getMessage(),er);
			 			}catch (IllegalAccessException er) {
			 				FRContext.getLogger().error(er.getMessage(),er);
			 			}
				    }			
				DefaultTableModel inputModel=getInputModel();
				if(sapInput!=null){
				    for(SAPInput s : sapInput){
				       Object[] objs={s.getNo(),s.getParaName(),s.getType(),s.getReturnName(),s.getDataType(),s.getCorresPara(),null};
					   inputModel.addRow(objs);
				     }
				    inputTable.setDefaultEditor(inputModel.getColumnClass(DEFAULT_VALUE_COLUMN), new ParameterValueEditor(0));
				    inputTable.setModel(inputModel);
				}
		     }
		  });
	}
	
	private UIButton createInputDeleteBtn(){
		UIButton inputDeleteBtn=new UIButton(Inter.getLocText("Delete"));
		inputDeleteBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow returns the first selected row or -1, so a single row is removed
				// per click, and nothing happens with no selection.
				if(inputTable.getSelectedRow()!=-1){
				     DefaultTableModel inputModel=(DefaultTableModel)inputTable.getModel();
				     inputModel.removeRow(inputTable.getSelectedRow());
					}	
			}
		  });
		return inputDeleteBtn;
	}
	
	/**
	 * Refetches the output columns of the currently selected returned table; with no selection the
	 * table is only emptied.
	 */
	private void setOutputRefreshBtn(UIButton outputRefreshBtn){
		  outputRefreshBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				outputTable.removeAll();
				((DefaultTableModel)outputTable.getModel()).getDataVector().clear();
				String connectionName=connectionComboBox.getSelectedItem().toString();
				String bapiName=functionTextField.getText();
				SAPOutput[] sapOutput=null;
				DefaultTableModel outputModel=getOutputModel();
				if(returnTableDataNameComboBox.getSelectedItem()!=null){
					String choosedTable=returnTableDataNameComboBox.getSelectedItem().toString();
					if(StableUtils.getMajorJavaVersion() < JDK5){
						sapOutput=SAPUtils.getBapiTablesColumnNames(connectionName,bapiName,null,choosedTable);
					 }else {
						 	//为了实现兼容jdk1.4+,所以采取反射的方式调用
				 			try {
				 				Class SAPUtilsJDK5Class = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
				 				Method method = SAPUtilsJDK5Class.getMethod("getBapiOutput",new Class[]{String.class,String.class,String.class});
				 				sapOutput = (SAPOutput[])method.invoke(SAPUtilsJDK5Class,new Object[]{connectionName,bapiName,choosedTable});
				 			} catch (ClassNotFoundException er) {
				 				FRContext.getLogger().error(er.getMessage(),er);
				 			}catch (NoSuchMethodException er) {
				 				FRContext.getLogger().error(er.getMessage(),er);
				 			}catch (InvocationTargetException er) {
				 				FRContext.getLogger().error(er.getMessage(),er);
				 			}catch (IllegalAccessException er) {
				 				FRContext.getLogger().error(er.getMessage(),er);
				 			}
				    }				
					if(sapOutput!=null){
						for(SAPOutput o : sapOutput){
						   outputModel.addRow(o.toTableModelData());
							}	
						outputTable.setModel(outputModel);
					}
				}
			}
		  });
	}
	
	private UIButton createOutputDeleteBtn(){
		UIButton outputDeleteBtn=new UIButton(Inter.getLocText("Delete"));		
		outputDeleteBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if(outputTable.getSelectedRow()!=-1){
				    DefaultTableModel outputModel=(DefaultTableModel)outputTable.getModel();
				    outputModel.removeRow(outputTable.getSelectedRow());
					}					
			}
		});
		return outputDeleteBtn;
	}
	
	/**
	 * Returns a new model on each call, so callers fill it and then install it. Only the
	 * corresponding parameter column (5) and the default value column (6) can be edited.
	 */
	private DefaultTableModel getInputModel(){
		String[] inputColumns={Inter.getLocText("Sequenced_number"),Inter.getLocText("Parameters_name"),Inter.getLocText("SAP_datatype"),
                Inter.getLocText("Return_set_name"),Inter.getLocText("Datatype"),Inter.getLocText("Corre_parameter"),Inter.getLocText("Default_value")
				               };
		DefaultTableModel inputModel=new DefaultTableModel(inputColumns,0){
	       public boolean isCellEditable(int row, int column){
			    if(column==DEFAULT_VALUE_COLUMN || column==CORRESPONDING_PARAMETER_COLUMN){
			    	return true;
			     }else{
			    	return false;
			      }
	         }
			
		// For column 6 the class serves only as a lookup key for setDefaultEditor, not as the type
		// of the stored values.
		public Class<?> getColumnClass(int columnIndex) {
		   if(columnIndex == DEFAULT_VALUE_COLUMN){
			   return ParameterValueEditor.class;
		    }else{
		    return String.class;
		      }
		    }
	    };
	    return inputModel;
	}
	
	private DefaultTableModel getOutputModel(){
		String[] outputColumns={Inter.getLocText("Sequenced_number"),Inter.getLocText("SAP_column_name"),Inter.getLocText("SAP_datatype"),Inter.getLocText("Datatype")};
		// The output table is read-only; rows change only through refetching or the delete button.
		DefaultTableModel outputModel=new DefaultTableModel(outputColumns,0){
	       public boolean isCellEditable(int row, int column){	    	
			    	return false;
	         }
	    };
	    return outputModel;
	}
	
	/**
	 * Field initializers run in textual order before the constructor body, so textFile1 is set
	 * before EXPLAN1 reads it, and EXPLAN1 is loaded before the format button can show it.
	 * Swapping the two lines would pass null.
	 */
	private String textFile1="/com/fr/design/data/tabledata/gui/EXPLAN1.txt";
	private String EXPLAN1 = getDescriptionText(textFile1);
	
	private void setSimpleGeneralQueryPane(JPanel simpleGeneralQueryPane){
		    // The field must exist before createClausePanes, which adds the tableName field to the
		    // layout.
		    tableName=new UITextField();
		    tableName.setPreferredSize(new Dimension(538,20));
		    UIButton setBt=new UIButton(Inter.getLocText("Set"));
		    // The button starts disabled and only the key listener enables it.
		    setBt.setEnabled(false);
		    tableNameAddKeyListener(tableName,setBt);
		    setColumnsSetBt(setBt);
		    UIButton format1=new UIButton(Inter.getLocText("Format_explan"));
		    format1.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					FormatExplanationPane formatExplanation = new FormatExplanationPane(Inter.getLocText("Format_explan")
							,EXPLAN1,14.0f);
					BasicDialog dlg = formatExplanation.showMediumWindow(SwingUtilities.getWindowAncestor(SAPTableDataPane.this), new DialogActionAdapter() {});
					dlg.setVisible(true);
				}
			});
		    selectClaus = new SQLEditPane();
        	selectClaus.setSyntaxEditingStyle("text/sql");
        	UIScrollPane selectScrollPane=new UIScrollPane(selectClaus);
        	selectScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0)); 
        	selectScrollPane.setPreferredSize(new Dimension(538,65));
        	whereCalus = new SQLEditPane();
        	whereCalus.setSyntaxEditingStyle("text/sql");
        	UIScrollPane whereScrollPane=new UIScrollPane(whereCalus);
        	JPanel[] clausePanes=createClausePanes(whereScrollPane,simpleGeneralQueryPane,selectScrollPane,setBt,format1);
            JPanel selectAndwherePane=clausePanes[0];
            JPanel selectPane=clausePanes[1];
            JPanel wherePane=clausePanes[2];
            // The parameter table gets the standard actions plus a refresh that rescans this
            // mode's texts.
            ParameterTableModel model1 = new ParameterTableModel() {
                public UITableEditAction[] createAction() {
                    return ArrayUtils.add(super.createDBTableAction(), new RefreshSimpleGeneralParametersAction());
                   }
                };
            parametersPaneOfSimpleGeneralQuery = new UITableEditorPane<ParameterProvider>(model1);
            parametersPaneOfSimpleGeneralQuery.setPreferredSize(new Dimension(600,100));  
        	selectAndwherePane.add(selectPane);
        	selectAndwherePane.add(wherePane);
        	selectAndwherePane.add(parametersPaneOfSimpleGeneralQuery);
        	simpleGeneralQueryPane.add(selectAndwherePane,BorderLayout.CENTER);
	}
	
	/**
	 * Reacts only to key releases. Non-blank text without "${" enables the button, so "ORDERS"
	 * enables it, while "T${p}" or all spaces disable it. setText from populateSimpleGeneralPane
	 * fires no key event, so after loading, the button keeps its previous state until a key is
	 * released.
	 */
	private UIButton tableNameAddKeyListener(UITextField tableName,final UIButton setBt){
		tableName.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent e) {
				
			}
			
			public void keyReleased(KeyEvent e) {
				String text =tableName.getText();
				if(StringUtils.isNotBlank(text)){
					 if(text.indexOf("${")>-1){
						   setBt.setEnabled(false);
						 }else{
						   setBt.setEnabled(true);
						 }
				}else{
					setBt.setEnabled(false);					
				}
			}
			
			public void keyPressed(KeyEvent e) {
				
			}
		}); 
		return setBt;
	}
	
	/**
	 * Puts the table-name row in the card's north area and builds a vertical box for the select
	 * row (label, editor, Set button) and the where row (label, editor, format help). The array
	 * order container, select, where is what the caller unpacks by index.
	 */
	private JPanel[] createClausePanes(UIScrollPane whereScrollPane,JPanel simpleGeneralQueryPane,UIScrollPane selectScrollPane,UIButton setBt,UIButton format1){
		whereScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0)); 
		whereScrollPane.setPreferredSize(new Dimension(538,125));
		JPanel tableNamePane=new JPanel(new FlowLayout(FlowLayout.LEADING));
		UILabel label = new UILabel(Inter.getLocText("Table_name") + ":"); 
		label.setPreferredSize(new Dimension(62,20));
		tableNamePane.add(label);
  	    tableNamePane.add(tableName);
  	    simpleGeneralQueryPane.add(tableNamePane,BorderLayout.NORTH);
  	    JPanel selectAndwherePane=new JPanel();
  	    selectAndwherePane.setLayout(new BoxLayout(selectAndwherePane, BoxLayout.Y_AXIS));
  	    JPanel selectPane=new JPanel(new FlowLayout(FlowLayout.LEADING));
  	    JPanel n1pane=new JPanel(new BorderLayout());
  	    n1pane.setPreferredSize(new Dimension(62,60)); 	                             
     	n1pane.add(new UILabel(Inter.getLocText("Columns_choosed")+":"),BorderLayout.NORTH); 
  	    selectPane.add(n1pane); 
  	    selectPane.add(selectScrollPane);
     	JPanel n2pane=new JPanel(new BorderLayout());
     	n2pane.setPreferredSize(new Dimension(70,60)); 	                             
        n2pane.add(setBt,BorderLayout.NORTH);        
        selectPane.add(n2pane);
  	    JPanel wherePane=new JPanel(new FlowLayout(FlowLayout.LEADING));
     	JPanel s1pane=new JPanel(new BorderLayout());
     	s1pane.setPreferredSize(new Dimension(62,118)); 	                             
     	s1pane.add(new UILabel(Inter.getLocText("Where_claus")+":"),BorderLayout.NORTH); 
     	wherePane.add(s1pane); 
     	wherePane.add(whereScrollPane); 
     	JPanel s2pane=new JPanel(new BorderLayout());
     	s2pane.setPreferredSize(new Dimension(70,118)); 	                             
        s2pane.add(format1,BorderLayout.NORTH);
        wherePane.add(s2pane);        
  	    return new JPanel[]{selectAndwherePane,selectPane,wherePane};       
	}
	
	
	private void setColumnsSetBt(UIButton setBt){
	setBt.addActionListener(new ActionListener() {
		
		// Opens the column chooser for the selected connection and table name. On OK the chosen
		// columns, joined by commas, replace the whole select text; an empty choice gives null
		// from getFormatString.
		public void actionPerformed(ActionEvent e) {
			final SAPColumnChooserPane chooserPane=new SAPColumnChooserPane(connectionComboBox.getSelectedItem().toString(),tableName.getText());
			BasicDialog dlg = chooserPane.showSmallWindow(SwingUtilities.getWindowAncestor(SAPTableDataPane.this), new DialogActionAdapter() {
			    public void doOk() {
					Vector<String> query=chooserPane.getVector();
					String[] q=query.toArray(new String[query.size()]);
			    	selectClaus.setText(getFormatString(q));	
			        }
			      });
				dlg.setVisible(true);
			}
	   });	
	}
	
	private class RefreshSimpleGeneralParametersAction extends UITableEditAction {

        public RefreshSimpleGeneralParametersAction() {
            this.setName(Inter.getLocText("Refresh"));
            this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/control/refresh.png"));
        }

        public void checkEnabled() {
        }

        public void actionPerformed(ActionEvent e) {
        	refreshSimpleGeneralParameters();
        }
    }

	/**
	 * Scans the table name, select and where text and passes the found names, together with the
	 * table's current entries, to analyzeAndUnionSameParameters; the result then replaces the
	 * table contents. A null table list is treated as no existing entries.
	 */
	private void refreshSimpleGeneralParameters(){
		String[] tem=new String[3];
		tem[0]=tableName.getText();
		tem[1]=selectClaus.getText();
		tem[2]=whereCalus.getText();
        Parameter[] parameters;
        List exitParameterList = parametersPaneOfSimpleGeneralQuery.update();
        Parameter[] existParameters=exitParameterList==null ? new Parameter[0] :(Parameter[])exitParameterList.toArray(new Parameter[exitParameterList.size()]);
        parameters=ParameterHelper.analyzeAndUnionSameParameters(tem,existParameters);
        parametersPaneOfSimpleGeneralQuery.populate(parameters);
	}
	
	private String textFile2="/com/fr/design/data/tabledata/gui/EXPLAN2.txt";
	private String EXPLAN2 = getDescriptionText(textFile2);
	
	/**
	 * Builds the third card with three SQL editors and a parameter table whose extra action
	 * rescans these three texts.
	 */
	private void setGeneralQueryForV6Pane(JPanel generalQueryForV6Pane){
		    selectClausV6 = new SQLEditPane();
		    selectClausV6.setSyntaxEditingStyle("text/sql");
        	UIScrollPane selectScrollPane=new UIScrollPane(selectClausV6); 
        	selectScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0)); 
        	selectScrollPane.setPreferredSize(new Dimension(538,60));	
        	fromClausV6 = new SQLEditPane();
        	fromClausV6.setSyntaxEditingStyle("text/sql");
        	UIScrollPane fromScrollPane=new UIScrollPane(fromClausV6);
        	fromScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0)); 
        	fromScrollPane.setPreferredSize(new Dimension(538,60));	
        	whereClausV6 = new SQLEditPane();      	
        	whereClausV6.setSyntaxEditingStyle("text/sql");	
        	UIScrollPane whereScrollPane=new UIScrollPane(whereClausV6);
        	
        	JPanel[] clausePanes=createClausePanesForV6(whereScrollPane,selectScrollPane,fromScrollPane);
            JPanel selectAndwherePane=clausePanes[0];
            JPanel selectPane=clausePanes[1];
            JPanel fromPane=clausePanes[2];
            JPanel wherePane=clausePanes[3];
                        
            ParameterTableModel model2 = new ParameterTableModel() {
    	         public UITableEditAction[] createAction() {
                     return ArrayUtils.add(super.createDBTableAction(), new RefreshV6ParametersAction());
                    }
                   };
            parametersPaneOfSimpleGeneralQueryForV6 = new UITableEditorPane<ParameterProvider>(model2);
            parametersPaneOfSimpleGeneralQueryForV6.setPreferredSize(new Dimension(600,100));
            
    	    selectAndwherePane.add(selectPane);
    	    selectAndwherePane.add(fromPane);
    	    selectAndwherePane.add(wherePane);
    	    selectAndwherePane.add(parametersPaneOfSimpleGeneralQueryForV6);
    	    generalQueryForV6Pane.add(selectAndwherePane,BorderLayout.CENTER);
	}
	
	/**
	 * Lays out the Select row (with the format help button), the From row and the Where row. The
	 * returned order container, select, from, where is what setGeneralQueryForV6Pane unpacks by
	 * index.
	 */
	private JPanel[] createClausePanesForV6(UIScrollPane whereScrollPane,UIScrollPane selectScrollPane,UIScrollPane fromScrollPane){
		whereScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0)); 
		whereScrollPane.setPreferredSize(new Dimension(538,118));
		JPanel selectAndwherePane=new JPanel();
		selectAndwherePane.setLayout(new BoxLayout(selectAndwherePane, BoxLayout.Y_AXIS));
  	    JPanel selectPane=new JPanel(new FlowLayout(FlowLayout.LEADING));
  	    JPanel n3pane=new JPanel(new BorderLayout());
  	    n3pane.setPreferredSize(new Dimension(62,56)); 	                             
      	n3pane.add(new UILabel("Select :"),BorderLayout.NORTH); 
  	    selectPane.add(n3pane); 
  	    selectPane.add(selectScrollPane);
  	    UIButton format2=new UIButton(Inter.getLocText("Format_explan"));
  	    format2.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				FormatExplanationPane formatExplanation = new FormatExplanationPane(Inter.getLocText("Format_explan")
						,EXPLAN2,12.0f);
				BasicDialog dlg = formatExplanation.showMediumWindow(SwingUtilities.getWindowAncestor(SAPTableDataPane.this), new DialogActionAdapter() {});
				dlg.setVisible(true);
			}
		});
        JPanel s3pane=new JPanel(new BorderLayout());
  	    s3pane.setPreferredSize(new Dimension(70,56)); 	                             
        s3pane.add(format2,BorderLayout.NORTH);        
        selectPane.add(s3pane);
  	    JPanel fromPane=new JPanel(new FlowLayout(FlowLayout.LEADING));
     	JPanel n1pane=new JPanel(new BorderLayout());
     	n1pane.setPreferredSize(new Dimension(62,56)); 	                             
     	n1pane.add(new UILabel("From :"),BorderLayout.NORTH); 
     	fromPane.add(n1pane); 
     	fromPane.add(fromScrollPane); 
  	    JPanel wherePane=new JPanel(new FlowLayout(FlowLayout.LEADING));
     	JPanel s1pane=new JPanel(new BorderLayout());
     	s1pane.setPreferredSize(new Dimension(62,108)); 	                             
     	s1pane.add(new UILabel("Where :"),BorderLayout.NORTH); 
     	wherePane.add(s1pane); 
     	wherePane.add(whereScrollPane); 
        return new JPanel[]{selectAndwherePane,selectPane,fromPane,wherePane};	     
	}
	
	private class RefreshV6ParametersAction extends UITableEditAction {

        public RefreshV6ParametersAction() {
            this.setName(Inter.getLocText("Refresh"));
            this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/control/refresh.png"));
        }

        public void checkEnabled() {
        }

        public void actionPerformed(ActionEvent e) {
        	refreshV6Parameters();
        }
    }

	/**
	 * Same as refreshSimpleGeneralParameters, but over the V6 select, from and where text.
	 */
	private void refreshV6Parameters(){
		String[] tem=new String[3];
		tem[0]=selectClausV6.getText();
		tem[1]=fromClausV6.getText();
		tem[2]=whereClausV6.getText();
        Parameter[] parameters;
        List exitParameterList = parametersPaneOfSimpleGeneralQueryForV6.update();
        Parameter[] existParameters=exitParameterList==null ? new Parameter[0] :(Parameter[])exitParameterList.toArray(new Parameter[exitParameterList.size()]);
        parameters=ParameterHelper.analyzeAndUnionSameParameters(tem,existParameters);
        parametersPaneOfSimpleGeneralQueryForV6.populate(parameters);
	}
	
	/**
	 * The connection is selected first because populateUserDefinedPane reads the combo box
	 * selection to fetch table names. A null connection name leaves the current selection,
	 * initially the empty entry. setSelectedIndex fires the type listener, which switches the
	 * visible card. An object of any other class leaves the mode and panes unchanged.
	 */
	public void populateBean(SAPTableData ob) {
		if(ob.getConnectionName()!=null){
			connectionComboBox.setSelectedItem(ob.getConnectionName());
		}
		if(ob instanceof CustomFunctionSAPTableData ){
			typeComboBox.setSelectedIndex(USER_DEFINED_QUERY);
			populateUserDefinedPane((CustomFunctionSAPTableData)ob);
		}else if(ob instanceof SimpleGeneralQuerySAPTableData){
			typeComboBox.setSelectedIndex(SIMPLE_GENERAL_QUERY);
			populateSimpleGeneralPane((SimpleGeneralQuerySAPTableData)ob);
		}else if(ob instanceof GeneralQuerySAPTableData){
			typeComboBox.setSelectedIndex(SIMPLE_GENERAL_FORV6_QUERY);
			populateSimpleGeneralForV6Pane((GeneralQuerySAPTableData)ob);
		}
	}
	
	/**
	 * Table names are fetched live only when the object has a chosen table, which is then
	 * selected. Input rows come from the saved configuration, and output rows from the saved
	 * SAPOutput, without refetching. The combo box is cleared first, so names do not pile up
	 * across calls.
	 */
	private void populateUserDefinedPane(CustomFunctionSAPTableData ob){
		functionTextField.setText(ob.getBapiName());
		String connectionName=connectionComboBox.getSelectedItem().toString();
		DefaultTableModel inputModel=getInputModel();
		returnTableDataNameComboBox.removeAllItems();
		// With no chosen table, the combo box stays empty, so updateUserDefinedPane will not set
		// one.
		if(ob.getChoosedTable()!=null){
			String[] tableNames=null;
			if(StableUtils.getMajorJavaVersion() < JDK5){
				tableNames = SAPUtils.getBapiTablesNameByCon(connectionName, ob.getBapiName());
			 }else{
				//为了实现兼容jdk1.4+,所以采取反射的方式调用
		 			try {
		 				Class SAPUtilsJDK5Class = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
		 				Method method = SAPUtilsJDK5Class.getMethod("getBapiTablesNameByCon",new Class[]{String.class,String.class});
		 				tableNames = (String[])method.invoke(SAPUtilsJDK5Class,new Object[]{connectionName,ob.getBapiName()});
		 			} catch (ClassNotFoundException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}catch (NoSuchMethodException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}catch (InvocationTargetException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}catch (IllegalAccessException e) {
		 				FRContext.getLogger().error(e.getMessage(),e);
		 			}
			}
			if(tableNames!=null){
				for(String name : tableNames){
					returnTableDataNameComboBox.addItem(name);
				}
				returnTableDataNameComboBox.repaint();
				returnTableDataNameComboBox.setSelectedItem(ob.getChoosedTable());
			}
		}
		if(ob.getSAPInputCount()>0){
			for(int i=0; i<ob.getSAPInputCount();i++){
				inputModel.addRow(ob.getSAPInputConfig(i));
			}
		}		
		// The custom editor is registered again on every load, since the new model has the same
		// column class for column 6.
		inputTable.setDefaultEditor(inputModel.getColumnClass(DEFAULT_VALUE_COLUMN), new ParameterValueEditor(0));
		inputTable.setModel(inputModel);
		DefaultTableModel outputModel=getOutputModel();
		if(ob.getSAPOutput()!=null){
			for(SAPOutput s : ob.getSAPOutput()){
				outputModel.addRow(s.toTableModelData());
			}
		}
		outputTable.setModel(outputModel);
	}
	
	/**
	 * Parameters are evaluated with a fresh Calculator. Null clauses leave the editors' current
	 * text in place rather than clearing it.
	 */
	private void populateSimpleGeneralPane(SimpleGeneralQuerySAPTableData ob){
		Calculator c = Calculator.createCalculator();
		parametersPaneOfSimpleGeneralQuery.populate(ob.getParameters(c));
		tableName.setText(ob.getTableName());
		if(ob.getSelectClaus()!=null){
			selectClaus.setText(ob.getSelectClaus());
		}
		if(ob.getWhereClaus()!=null){
			whereCalus.setText(ob.getWhereClaus());
		}
	}
	
	/**
	 * Unlike the simple general mode, all three texts are set unconditionally from the object.
	 */
	private void populateSimpleGeneralForV6Pane(GeneralQuerySAPTableData ob){
	    selectClausV6.setText(ob.getSelectClausV6());
    	fromClausV6.setText(ob.getFromClausV6());
    	whereClausV6.setText(ob.getWhereClausV6());
    	Calculator c = Calculator.createCalculator();
    	parametersPaneOfSimpleGeneralQueryForV6.populate(ob.getParameters(c));
	}

	/**
	 * Returns null for a null or empty array; otherwise {"A","B","C"} yields "A,B,C" and {"A"}
	 * yields "A".
	 */
	private String getFormatString(String [] unFormat){
		if(ArrayUtils.isEmpty(unFormat)){
			return null;			
		}
		String formated=unFormat[0];
		for(int i=1; i<unFormat.length;i++){
			formated+=(DELIMETER+unFormat[i]);
		}
		return formated;
	}
		
	public SAPTableData updateBean() {
		// An edit still open in a cell has not reached the model yet; stopping it first commits
		// the value so the rows read below include it.
		if(inputTable.getCellEditor()!=null){
			inputTable.getCellEditor().stopCellEditing();
		}
		if(outputTable.getCellEditor()!=null){
			outputTable.getCellEditor().stopCellEditing();
		}
		SAPTableData sapTableData;
		if(typeComboBox.getSelectedIndex()==USER_DEFINED_QUERY){
			sapTableData = updateUserDefinedPane();			
		}else if(typeComboBox.getSelectedIndex()==SIMPLE_GENERAL_QUERY){
			sapTableData = updateSimpleGeneralPane();
		}else{
			sapTableData = updateSimpleGeneralForV6Pane();
		}		
		// The empty first entry means no connection, so the name is set only for a non-empty
		// selection.
		if (connectionComboBox.getSelectedItem() != null
				&& !ComparatorUtils.equals(connectionComboBox.getSelectedItem()
						.toString(), "")) {
			sapTableData.setConnectionName(connectionComboBox
					.getSelectedItem().toString());
		}
		return sapTableData;		
	}

	/**
	 * Converts each input row into an SAPInput and gathers parameters from rows that name a
	 * corresponding parameter. When two rows share a name, the first row's default wins: rows
	 * naming p with defaults 1 and 2 give a single Parameter p with value 1. The parameter order
	 * follows HashMap iteration, not row order.
	 */
	private SAPTableData updateUserDefinedPane(){
		CustomFunctionSAPTableData  sapTableData=new CustomFunctionSAPTableData();
        sapTableData.setBapiName(functionTextField.getText());
        DefaultTableModel inputModel=(DefaultTableModel)inputTable.getModel();
		SAPInput[] sapInputs=new SAPInput[inputModel.getDataVector().size()];
		Map parameterMap=new HashMap();
		for(int i=0; i<inputModel.getDataVector().size(); i++){
			sapInputs[i]=new SAPInput();
			sapInputs[i].setNo((String)inputModel.getValueAt(i, ZERO));
			sapInputs[i].setParaName((String)inputModel.getValueAt(i, ONE));
			sapInputs[i].setType((String)inputModel.getValueAt(i, TWO));
			sapInputs[i].setReturnName((String)inputModel.getValueAt(i, THREE));
			sapInputs[i].setDataType((String)inputModel.getValueAt(i, FOUR));
			String pName=(String)inputModel.getValueAt(i, FIVE);
			// A blank corresponding parameter leaves CorresPara unset and adds no parameter for
			// that row.
			if(StringUtils.isNotBlank(pName)){
				sapInputs[i].setCorresPara(pName);
				if(!parameterMap.containsKey(pName)){
					// The default value is stored as returned by ParameterValueEditor and is not
					// cast.
					parameterMap.put(pName, inputModel.getValueAt(i, SIX));
				}
			  }
		    }
		sapTableData.setSAPInput(sapInputs);
		Set set=parameterMap.entrySet();
		Iterator it=set.iterator();
		Parameter[] parameters=new Parameter[parameterMap.size()];
		int index=0;
		while(it.hasNext()){
			Map.Entry entry=(Map.Entry)(it.next());
			parameters[index]=new Parameter((String)entry.getKey(),entry.getValue());
			index++;
		}
		sapTableData.setParameters(parameters);	
		if(returnTableDataNameComboBox.getSelectedItem()!=null){
			sapTableData.setChoosedTable(returnTableDataNameComboBox.getSelectedItem().toString());
		}
		DefaultTableModel outputModel=(DefaultTableModel)outputTable.getModel();
		// Output rows are copied field by field in the column order of getOutputModel.
		SAPOutput[] sapOutputs=new SAPOutput[outputModel.getDataVector().size()];
		for(int i=0; i<outputModel.getDataVector().size(); i++){
			sapOutputs[i]=new SAPOutput();
			sapOutputs[i].setNo((String)outputModel.getValueAt(i, ZERO));
			sapOutputs[i].setColName((String)outputModel.getValueAt(i, ONE));
			sapOutputs[i].setType((String)outputModel.getValueAt(i, TWO));
			sapOutputs[i].setDataType((String)outputModel.getValueAt(i, THREE));
		}
		sapTableData.setSAPOutput(sapOutputs);
		return sapTableData;
	}
	
	private SAPTableData updateSimpleGeneralPane(){
	SimpleGeneralQuerySAPTableData sapTableData=new SimpleGeneralQuerySAPTableData();
	List parameterList = parametersPaneOfSimpleGeneralQuery.update();
    Parameter[] parameters = (Parameter[])parameterList.toArray(new Parameter[parameterList.size()]);
    sapTableData.setParameters(parameters);
    // Only an empty string is skipped here, so text made only of spaces is still stored as the
    // table name.
    if(!(tableName.getText().isEmpty())){
    	sapTableData.setTableName(tableName.getText());
     }
     // Select and where text are stored as shown, even when empty.
     sapTableData.setSelectClaus(selectClaus.getText());
     sapTableData.setWhereClaus(whereCalus.getText());
	 return sapTableData;
	}
	
	private SAPTableData updateSimpleGeneralForV6Pane(){
		GeneralQuerySAPTableData sapTableData=new GeneralQuerySAPTableData();
		sapTableData.setSelectClausV6(selectClausV6.getText());
		sapTableData.setFromClausV6(fromClausV6.getText());		
		sapTableData.setWhereClausV6(whereClausV6.getText());
		// The parameters come from the table as it stands; they are not rescanned from the three
		// texts here.
		List parameterList = parametersPaneOfSimpleGeneralQueryForV6.update();
        Parameter[] parameters = (Parameter[])parameterList.toArray(new Parameter[parameterList.size()]);
        sapTableData.setParameters(parameters);
        return sapTableData;
	}

    protected String title4PopupWindow() {
        return "SAP" + Inter.getLocText("TableData");
    }
    
	/**
	 * Edits the default value column through a ValueEditorPane. A single pane serves every row,
	 * and it is loaded with the cell's value each time editing starts.
	 */
	private class ParameterValueEditor extends AbstractCellEditor implements
			TableCellEditor {

		private ValueEditorPane editor;

		public ParameterValueEditor(int paraUseType) {
			editor = ValueEditorPaneFactory
					.createVallueEditorPaneWithUseType(paraUseType);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// A null cell, which every freshly fetched input row has, opens the editor with an
			// empty string.
			editor.populate(value == null ? StringUtils.EMPTY : value);
			return editor;
		}

		/**
		 * Whatever the pane returns is what the model stores in the cell, and what
		 * updateUserDefinedPane later uses as the parameter default.
		 */
		public Object getCellEditorValue() {
			return editor.update();
		}
	}
	
	/**
	 * Reads a classpath resource as text, decoded with the platform default charset, and joins its
	 * lines with '\n' and no trailing newline, so lines "a" and "b" give "a\nb". A missing
	 * resource gives an empty string. On an IOException the error is logged and the text read up
	 * to that point is returned.
	 */
	private String getDescriptionText(String textFile) {
		StringBuilder desBuf = new StringBuilder();
		InputStream desInputStream = BaseUtils.readResource(textFile);
		Reader desReader = null;
		if (desInputStream == null) {
			desReader = new StringReader(StringUtils.EMPTY);
		} else {
			desReader = new InputStreamReader(desInputStream);
		}
		String lineText = null;
		BufferedReader reader = new BufferedReader(desReader);
		try {
			while ((lineText = reader.readLine()) != null) {
				if (desBuf.length() > 0) {
					desBuf.append('\n');
				}
				desBuf.append(lineText);
			}
			reader.close();
			desReader.close();
		} catch (IOException exp) {
			FRContext.getLogger().error(exp.getMessage(), exp);
		}
		return desBuf.toString();
	}
}
