/*
 * Holds the settings of a SAP data set built on one BAPI call: the BAPI name, the result table to
 * read, a list of SAPInput mappings and a list of SAPOutput columns, all saved and restored as
 * XML. createDataModel combines these settings with the current parameter values into a
 * CustomFunctionSAPDataModel, which does the actual fetch. clone copies both lists element by
 * element, so edits to a copy leave the original untouched.
 */
package com.fr.data.impl.sap;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFunctionSAPTableData extends SAPTableData {
	
	private String bapiName;//BAPI名称

	private String[] inputValue = null;
    
	
    private String choosedTable;  // 字符串型的表名
    
    /**
     * Inputs in configured order; each links a BAPI parameter name to a report parameter by name.
     */
    private List inputList = new ArrayList();      
    
    /**
     * Outputs in column order; their column names become the data model's column names.
     */
    private List outputList = new ArrayList();
    
    
    /**
     * 构造函数
     */
    public CustomFunctionSAPTableData(){
    	super();
    }
    
    /**
     * BAPI名称
     * @return BAPI名称
     */
    public String getBapiName(){
    	return this.bapiName;
    }
    
    /**
     * BAPI名称
     * @param bapiName 名称
     */
    public void setBapiName(String bapiName){
    	this.bapiName = bapiName;
    }
    
    /**
     * 当前选择的表格
     * @return 当前选择的表格
     */
    public String getChoosedTable(){
    	return this.choosedTable;
    }
    
    /**
     * 当前选择的表格
     * @param ct 变量
     */
    public void setChoosedTable(String ct){
    	this.choosedTable = ct;
    }
    
    /**
     * 得到变量数量
     * @return 数量
     */
    public int getSAPInputCount(){
    	return inputList.size();
    }
    
    /**
     * 返回 SAPInput[] 的对象
     * @return 返回
     */
    public SAPInput[] getSAPInput(){
    	return (SAPInput[])inputList.toArray(new SAPInput[inputList.size()]);
    }
    
   
    /**
     * 返回当前的配置的Object数组的对象
     * @param ct 变量
     * @return 对象
     */
    public Object[] getSAPInputConfig(int ct){
    	SAPInput in = (SAPInput)inputList.get(ct);
    	// Slots 0 to 5 mirror the input's own fields. Slot 6 holds the current value of the report
    	// parameter named in slot 5; only the first match is used, and the slot stays null when
    	// there are no parameters or none has that name.
    	Object[] objs = new Object[7];
    	objs[0] = in.getNo();
    	objs[1] = in.getParaName();
    	objs[2] = in.getType();
    	objs[3] = in.getReturnName();
    	objs[4] = in.getDataType();
    	objs[5] = in.getCorresPara();
    	if(ArrayUtils.isEmpty(this.parameters)){
    		objs[6] = null;
    		return objs;
    	}
    	for(int i=0;i<this.parameters.length;i++){
    		if(this.parameters[i] == null){
    			continue ;
    		}
    		if(ComparatorUtils.equals(objs[5], this.parameters[i].getName())){
    			objs[6]= this.parameters[i].getValue();
    			return objs;
    		}
    	}
    	return objs;
    	
    }
    
    /**
     * 设置 SAPInput[] 对象
     * @param inputs 对象
     */
    public void setSAPInput(SAPInput[] inputs){
    	// The contents are replaced, not merged; a null array throws when its length is read.
    	inputList.clear();
    	for(int i=0;i<inputs.length;i++){
    		inputList.add(inputs[i]);
    	}
    }
    
    /**
     * 返回 SAPOutput[] 对象
     * @return 对象
     */
    public SAPOutput[] getSAPOutput(){
    	return (SAPOutput[])outputList.toArray(new SAPOutput[outputList.size()]);
    }
    
    /**
     * 设置 SAPOutput[] 对象
     * @param outputs 对象
     */
    public void setSAPOutput(SAPOutput[] outputs){
    	outputList.clear();
    	for(int i=0;i<outputs.length;i++){
    		outputList.add(outputs[i]);
    	}
    }
    
    
    public DataModel createDataModel(Calculator cal) {
    	String[] colNames = new String[outputList.size()];
    	for(int i = 0; i < colNames.length; i++){
    		colNames[i] = ((SAPOutput)outputList.get(i)).getColName();	
    	}
    	// Parameters come from processParameters with the calculator; a later parameter with the
    	// same name overwrites an earlier one in the map.
    	ParameterProvider[] ps =  this.processParameters(cal) ;
    	Map psMap = new HashMap();
    	for(int i = 0; i < ps.length; i++){
    		psMap.put(ps[i].getName(), ps[i].getValue());
    	}
    	Map inMap = new HashMap();
    	// Each input maps its BAPI parameter name to the value of its linked report parameter, or
    	// to null if none matches; for example, an input IN_A linked to parameter a, with a = 7,
    	// gives {IN_A=7}.
    	for(int i = 0; i < inputList.size(); i++){
    		SAPInput in = (SAPInput)inputList.get(i);
    		inMap.put(in.getParaName(), psMap.get(in.getCorresPara()));
    	}
    	return new CustomFunctionSAPDataModel(this.connectionName,this.bapiName,this.choosedTable,colNames ,inMap);
    }
    
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
    	// Called once for each child node; input and output nodes are appended, so reading into an
    	// object that already has entries adds to them.
    	if (reader.isChildNode()) {
            String tmpVal;
            if (reader.getTagName().equals("CFSAPTableDataAttr")) {
            	// A missing attribute leaves the current value in place.
            	if((tmpVal=reader.getAttrAsString("bapiName",null))!=null){
            		this.setBapiName(tmpVal);
            	}
            	if((tmpVal=reader.getAttrAsString("choosedTable",null))!=null){
            		this.setChoosedTable(tmpVal);
            	}
            }else if(SAPOutput.class.getSimpleName().equals(reader.getTagName())){
            	SAPOutput i = new SAPOutput();
            	i.readXML(reader);
            	this.outputList.add(i);
            }else if(SAPInput.class.getSimpleName().equals(reader.getTagName())){
            	SAPInput i = new SAPInput();
            	i.readXML(reader);
            	this.inputList.add(i);
            }
    	}
    }
    
    public void writeXML(XMLPrintWriter writer) {
    	super.writeXML(writer);
    	
    	// The attributes are written first, then every input, then every output, each in list
    	// order.
    	writer.startTAG("CFSAPTableDataAttr");
    	if(this.bapiName != null)
    		writer.attr("bapiName", this.getBapiName());
    	if(this.choosedTable != null)
    		writer.attr("choosedTable", this.getChoosedTable());
    	writer.end();
    	
    	for(int i = 0; i < inputList.size(); i++){
    		((SAPInput)inputList.get(i)).writeXML(writer);
    	}
    	for(int i = 0; i < outputList.size(); i++){
    		((SAPOutput)outputList.get(i)).writeXML(writer);
    	}
    }
    
    
    /**
     * 克隆
     * @return 克隆的对象
     * @throws CloneNotSupportedException 异常
     */     
    public Object clone() throws CloneNotSupportedException {
    	CustomFunctionSAPTableData cloned = (CustomFunctionSAPTableData)super.clone();
    	
    	// The string array is copied into a new array, so the clone gets its own.
    	if(this.inputValue != null){
    		cloned.inputValue = new String[this.inputValue.length];
    		for(int i = 0; i < this.inputValue.length; i++){
    			cloned.inputValue[i] = this.inputValue[i];
    		}
    	}
    	if(this.inputList != null){
    		cloned.inputList = new ArrayList();
    		for(int i = 0; i < this.inputList.size(); i++){
    			cloned.inputList.add(((SAPInput)this.inputList.get(i)).clone());
    		}
    	}
    	if(this.outputList != null){
    		cloned.outputList = new ArrayList();
    		for(int i = 0; i < this.outputList.size(); i++){
    			cloned.outputList.add(((SAPOutput)this.outputList.get(i)).clone());
    		}
    	}
    	return cloned;
    }
    
    


}
