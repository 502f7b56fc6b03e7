/*
 * Describes a connection to a remote BI cube server reached over HTTP, persisting host, port, web
 * application, servlet and credentials as XML attributes and building the request URL lazily from
 * them. Server calls put op, user, password and cmd keys into a parameter map; most then go
 * through getResponseMessage, which reads the reply as GBK text, while closeConnection and
 * updateConnection check only the HTTP status. getJSONData turns replies into a JSONArray, or null
 * on failure. Session-scoped queries first create or refresh a session ID and then fetch packages,
 * targets, dimensions or fields. The create methods turn dotted selections such as table.field
 * into target, dimension and condition JSON, matching them against field objects flattened out of
 * each table's fields array.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.Connection;
import com.fr.data.impl.multidimensional.MultiDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Implements both connection interfaces. The JDBC-style members (driver, charsets,
 * createConnection) return null or do nothing, while all data access here goes through HTTP
 * requests.
 */
public class FineBiCubeDatabaseConnection implements Connection, MultiDatabaseConnection {
	
	// 字段类型
	public static final int BI_TARGET_NUMBER = 0;
	/**
	 * Type written for count targets that describe a whole table, used by getTargetFromAllTargets
	 * and createJsonObjectRecordNumber. BI_TARGET_NUMBER marks field targets summed with
	 * BI_SUMMARY_SUM.
	 */
	public static final int BI_TARGET_COUNT = 4;
	public static final int BI_SUMMARY_SUM = 0;
	public static final int BI_SORT_ASC = 0;
	public static final int BI_SORT_DESC = 1;
	/**
	 * Date group codes chosen in createDimensions from the third segment of a selection; YMD is
	 * the fallback when that segment matches none of the localized names.
	 */
	public static final int BI_DATEGROUP_YMD = 0;
	public static final int BI_DATEGROUP_Y = 1;
	public static final int BI_DATEGROUP_S = 2;
	public static final int BI_DATEGROUP_M = 3;
	public static final int BI_DATEGROUP_W = 4;
	//xml文件标志
	public static final String FINEBI_TAG="FINEBIDatabaseAttr";
	

	//新记录类型
	private static final int BI_STRING_TYPE_LIKE = 4;
	/**
	 * Filter types written by dealWithStringField; START is also the compare code that selects it,
	 * while END is selected by compare code 8.
	 */
	private static final int BI_STRING_TYPE_NOTLIKE = 5;
	private static final int BI_STRING_TYPE_START = 6;
	private static final int BI_STRING_TYPE_END = 7;

	//默认结构
	public static final String BI_PACKAGE_NAME = "package_name";
	public static final String BI_CONNECTION_NAME = "connection_name";
	public static final String BI_TABLE_NAME = "table_name";
	public static final String BI_TABLEINFOR_NAME = "table_infor";
	public static final String BI_FIELD_NAME = "field_name";
	public static final String BI_FIELD_TYPE = "field_type";          //区别直接type
	public static final String BI_DATA_TYPE = "type";
	public static final String BI_TARGET = "targets";
	public static final String BI_ELEMENT = "statistics_element";
	public static final String BI_DATA_SUMMARY = "summary";
	


	/**
	 * Request parameter names shared by every call made from this class.
	 */
	private static final String BI_CONNECT_SESSIONID = "sessionID";
	private static final String BI_CMD = "cmd";
	private static final String BI_OP = "op";


	private String hostName = "";
	private String conPort = "";
	private String webName = "";
	private String servletName = "";
	private String user = "";
	private String password = "";
	/**
	 * Cached request URL; a blank value makes getPath rebuild it, and the four address setters
	 * clear it.
	 */
	private String path = "";//连接访问URL
	// 构造函数
	public FineBiCubeDatabaseConnection() {
	}

	/**
	 * Assigns fields directly, so path stays blank and the first getPath call builds the URL from
	 * these values.
	 */
	public FineBiCubeDatabaseConnection(String hostname, String conport,
			String webname, String servlet, String user,
			String password) {

		this.hostName = hostname;
		this.conPort = conport;
		this.webName = webname;
		this.servletName = servlet;
		this.user = user;
		this.password = password;
	}
	@Override
	public void readXML(XMLableReader reader) {
		// Only a child node with the FINEBI_TAG name is read; a missing attribute leaves the
		// current value in place, and the address setters also clear the cached path.
		if (reader.isChildNode()) {
			String tmpVal;//临时变量，判断该变量值为空，来为该变量赋值
			if (FINEBI_TAG.equals(reader.getTagName())) {
				if ((tmpVal = reader.getAttrAsString("hostname", null)) != null) {
					setHostName(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("conport", null)) != null) {
					setConPort(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("webname", null)) != null) {
					setWebName(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("servletname", null)) != null) {
					setServletName(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("user", null)) != null) {
					setUser(tmpVal);
				}
				if ((tmpVal = reader.getAttrAsString("password", null)) != null) {
					// The password is stored encoded in the XML and decoded here, the inverse of
					// passwordEncode in writeXML.
					setPassword(CodeUtils.passwordDecode(tmpVal));
				}
			}
		}
	}
	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Writes all six settings; path is not persisted because getPath can rebuild it from them.
		writer.startTAG(FINEBI_TAG)
		.attr("hostname", hostName)
		.attr("conport", conPort)
		.attr("webname", webName)
		.attr("servletname", servletName)
		.attr("user", user)
		.attr("password", CodeUtils.passwordEncode(password));
		writer.end();
	}
	@Override
	public void setOriginalCharsetName(String charsetName) {
		
	}

	@Override
	public String getNewCharsetName() {
		return null;
	}

	@Override
	public String getDriver() {
		return null;
	}

	@Override
	public void setNewCharsetName(String charsetName) {
		
	}
	@Override
	public void testConnection() throws Exception {
		// Success is judged from the reply text only: "ERROR_LOGIN" and "-1" become exceptions,
		// and any other text counts as a working connection.
		HashMap<String, String> para = new HashMap<String, String>();
		para.put(BI_OP, "fr_bi_third");
		para.put(FineBiConstants.FSUSERNAME, this.user);
		para.put(FineBiConstants.FSPASSWORD, this.password);
		para.put(BI_CMD, "test_connection");
		String res = getResponseMessage(para);
		if (ComparatorUtils.equals(res, "ERROR_LOGIN")) {
			throw new Exception("ERROR_LOGIN");
		} else if (ComparatorUtils.equals(res, "-1")) {
			throw new Exception("CONNECT REFUSED");
		}
	}
	@Override
	public java.sql.Connection createConnection() throws Exception {
		return null;
	}
	/**
	 * 用于生成连接的sessionID，有效时间内保持该连接
	 * @return 通过sessionID生成连接
	 */
	public String createSessionID() {
		// The expected reply is a JSON object carrying sessionID. Errors, including a non-JSON
		// reply, are logged and give "", while a JSON reply without the key gives null, so callers
		// must treat both as having no session.
		HashMap<String, String> para = new HashMap<String, String>();
		para.put(BI_OP, "fr_bi_third");
		para.put(FineBiConstants.FSUSERNAME, this.user);
		para.put(FineBiConstants.FSPASSWORD, this.password);
		para.put(BI_CMD, "create_session");
		try {
			String res = getResponseMessage(para);
			if (ComparatorUtils.equals(res, "ERROR_LOGIN")) {
				throw new Exception("ERROR_LOGIN");
			} else if (ComparatorUtils.equals(res, "ERROR_CREATE_SESSION")) {
				throw new Exception("ERROR_CREATE_SESSION");
			} else if (ComparatorUtils.equals(res, "-1")) {
				throw new Exception("CONNECT REFUSED");
			} else {
				JSONObject jo = new JSONObject(res);
				return jo.optString(BI_CONNECT_SESSIONID, null);
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		return "";
	}

	@Override
	public void closeConnection(String sessionID) throws Exception {
		// Checks only the HTTP status and ignores the body; any status other than 200 throws.
		HashMap<String, String> para = new HashMap<String, String>();
		para.put(BI_OP, "fr_bi_third");
		para.put(FineBiConstants.FSUSERNAME, this.user);
		para.put(FineBiConstants.FSPASSWORD, this.password);
		para.put(BI_CMD, "close_session");
		para.put(BI_CONNECT_SESSIONID, sessionID);
		HttpClient client = new HttpClient(getPath(), para);
		int statusCode = client.getResponseCode();
		if (statusCode != HttpURLConnection.HTTP_OK) {
			throw new Exception("Method failed: " + statusCode);
		}
	}
	@Override
	public void updateConnection(String sessionID) throws Exception {
		// Refreshes an existing session the same way closeConnection ends one: the HTTP status is
		// checked and the body is ignored.
		HashMap<String, String> para = new HashMap<String, String>();
		para.put(BI_OP, "fr_bi_third");
		para.put(FineBiConstants.FSUSERNAME, this.user);
		para.put(FineBiConstants.FSPASSWORD, this.password);
		para.put(BI_CMD, "update_session");
		para.put(BI_CONNECT_SESSIONID, sessionID);
		HttpClient client = new HttpClient(getPath(), para);
		int statusCode = client.getResponseCode();
		if (statusCode != HttpURLConnection.HTTP_OK) {
			throw new Exception("Method failed: " + statusCode);
		}
		
	}
	@Override
	public JSONArray getAllPackages() throws Exception {
		// Opens a new session on every call; if creation failed, the "" or null result is sent as
		// the session ID.
		String sessionID = createSessionID();
		HashMap<String, String> para = new HashMap<String, String>();
		para.put(BI_OP, "fr_bi_third");
		para.put(FineBiConstants.FSUSERNAME, this.user);
		para.put(FineBiConstants.FSPASSWORD, this.password);
		para.put(BI_CMD, "get_all_package");
		para.put(BI_CONNECT_SESSIONID, sessionID);
		return getJSONData(para);
	}

	@Override
	public JSONArray getAllTargets(String packageName) {
		// Opens a fresh session for this single request.
		String sessionID = createSessionID();
		return getAllTargets(packageName,sessionID);
	}
	
	@Override
	public JSONArray getAllTargets(String packageName, String sessionID) {
		if (StringUtils.isBlank(packageName)) {
			return null;
		}
		try {
			// A blank ID is replaced by a new session, and a given one is refreshed first. A
			// failure here is only logged, and the request is still sent with whatever ID is held.
			if (StringUtils.isBlank(sessionID)) {
				sessionID =createSessionID();
			}else {//如果传入sessionID先要验证一下，否则连接会丢失
				updateConnection(sessionID);
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		HashMap<String, String> para = new HashMap<String, String>();
		para.put(BI_OP, "fr_bi_third");
		para.put(FineBiConstants.FSUSERNAME, this.user);
		para.put(FineBiConstants.FSPASSWORD, this.password);
		para.put(BI_CMD, "get_all_targets");
		para.put(BI_CONNECT_SESSIONID, sessionID);
		para.put(BI_PACKAGE_NAME, packageName);
		return getJSONData(para);
	}
	@Override
	public JSONArray getAllDimensions(String packageName, String targets) {

		String sessionID = createSessionID();
		return getAllDimensions(packageName,targets,sessionID);
	}
	
	@Override
	public JSONArray getAllDimensions(String packageName, String targets,
			String sessionID) {
		if (StringUtils.isBlank(packageName) || StringUtils.isBlank(targets)) {
			return null;
		}
		// tgs stays null when building the targets fails, and that null is then sent as the
		// targets parameter.
		String tgs = null;
		try {
			// The given ID is refreshed without a blank check; createTargets then calls
			// getAllTargets with the same ID, which refreshes it a second time.
			updateConnection(sessionID);
			tgs = createTargets(targets,packageName,sessionID).toString();
		} catch (JSONException e) {
			tgs = null;
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		HashMap<String, String> para = new HashMap<String, String>();
		para.put(BI_OP, "fr_bi_third");
		para.put(FineBiConstants.FSUSERNAME, this.user);
		para.put(FineBiConstants.FSPASSWORD, this.password);
		para.put(BI_CMD, "get_all_dimensions");
		para.put(BI_CONNECT_SESSIONID, sessionID);
		para.put(BI_PACKAGE_NAME, packageName);
		para.put(BI_TARGET, tgs);
		return getJSONData(para);
	}
	@Override
	public JSONArray getAllFields(String packageName) {
		// Opens a fresh session for this single request.
		String sessionID = createSessionID();
		return getAllFields(packageName,sessionID);
	}
	
	@Override
	public JSONArray getAllFields(String packageName, String sessionID) {
		if (StringUtils.isBlank(packageName)) {
			return null;
		}
		try {
			// A blank ID is replaced by a new session, and a given one is refreshed first; a
			// failure is logged and the request still goes out.
			if (StringUtils.isBlank(sessionID)) {
				sessionID =createSessionID();
			}else {//如果传入sessionID先要验证一下，否则连接会丢失
				updateConnection(sessionID);
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		HashMap<String, String> para = new HashMap<String, String>();
		para.put(BI_OP, "fr_bi_third");
		para.put(FineBiConstants.FSUSERNAME, this.user);
		para.put(FineBiConstants.FSPASSWORD, this.password);
		para.put(BI_CMD, "get_all_fields");
		para.put(BI_CONNECT_SESSIONID, sessionID);
		para.put(BI_PACKAGE_NAME, packageName);
		return getJSONData(para);
	}
	/**
	 * 指标
	 * @param selectTargets 选中的指标
	 * @param packageName 数据集
	 * @return 符合条件的所有指标
	 */
	public JSONArray createTargets(String selectTargets,String packageName,String sessionID) throws JSONException {
		
		// Selections are comma separated. An entry with no dot is doubled into table.table form,
		// so "Sales" becomes "Sales.Sales" and later code can always read a second segment.
		String[] selectTgs = selectTargets.split(",");
		//避免计算指标与纬度字段名相同
		for (int i = 0; i < selectTgs.length; i++) {
			String[] tgLevel = selectTgs[i].split("\\.");
			if (tgLevel.length<2){
				selectTgs[i] = tgLevel[0]+"."+tgLevel[0];
			}
		}
        JSONArray jsTarget = new JSONArray();
		JSONArray allTargets = getAllTargets(packageName,sessionID);
		JSONArray allFields = getAllFieldDatas(allTargets);
		// If any table returned a fields array, selections are matched field by field; otherwise
		// only table names are matched and count targets are produced.
		if (allFields.length()>0) {
			getTargetFromAllFields(allFields,selectTgs,jsTarget);
		}else {
			getTargetFromAllTargets(selectTgs,allTargets,jsTarget);
		}
        return jsTarget;
	}
	/**
	 * 没有字段时按表名查找，把表除去fields后组合成该结构
	 * @param selectTgs
	 * @param allTargets
	 * @param jsTarget
	 * @throws JSONException
	 */
	private void getTargetFromAllTargets(String[] selectTgs,
			JSONArray allTargets, JSONArray jsTarget) throws JSONException {
		// Only the table part of each selection is used, and the first table with an equal
		// table_name wins. Its fields array is removed from the fetched object itself before it is
		// wrapped. A selection with no matching table adds nothing.
		for (int i = 0; i < selectTgs.length; i++) {
			String[] levels = selectTgs[i].split("\\.");
			String tableName = levels[0];
			int j = 0;
			for (int len = allTargets.length(); j < len; j++) {
				JSONObject table = allTargets.getJSONObject(j);
				if (ComparatorUtils.equals(table.opt(BI_TABLE_NAME), tableName)) {
					table.remove("fields");
					JSONObject jo = new JSONObject();
					jo.put(BI_DATA_TYPE, BI_TARGET_COUNT);
					jo.put(BI_TABLEINFOR_NAME, table);
					jsTarget.put(jo);
					break;
				}
			}
			
		}
	}
	/**
	 * 在所有字段中分别查找所选项对应JSONOBJECT
	 * @param allFields
	 * @param selectTgs
	 * @param jsTarget
	 * @throws JSONException
	 */
	private void getTargetFromAllFields(JSONArray allFields,String[] selectTgs,JSONArray jsTarget) throws JSONException {
		String name = null;
		JSONArray selectFields  = new JSONArray();
		// Table and field are compared by escaped names. A field segment equal to the localized
		// record-number text matches the first field of that table.
		for (int i = 0; i < selectTgs.length; i++) {
			String[] levels = selectTgs[i].split("\\.");
			for (int j = 0; j < allFields.length(); j++) {
				JSONObject currentJO = allFields.getJSONObject(j);
				boolean isSameTable = ComparatorUtils.equals(getEscapeName(currentJO, BI_TABLE_NAME), levels[0]);
				boolean isSameField = ComparatorUtils.equals(getEscapeName(currentJO, BI_FIELD_NAME),levels[1])
						|| ComparatorUtils.equals(levels[1], Inter.getLocText("FR-Designer_Record-Number"));
				if (isSameTable && isSameField){
					// Compacts matched selections to the front so selectTgs[k] pairs with
					// selectFields[k]. With A.x, B.y, C.z where B.y has no match, A.x stays at 0,
					// C.z moves to 1, and B.y is dropped.
					selectTgs[selectFields.length()] = selectTgs[i];
					selectFields.put(currentJO);
					break;
				}
			}
		}

		for(int i = 0;i<selectFields.length();i++){
			// A blank selection falls back to the matched field's own field_name.
			name = StringUtils.isBlank(selectTgs[i])
					? selectFields.getJSONObject(i).optString(BI_FIELD_NAME, null) : selectTgs[i];
			JSONObject jo = new JSONObject();
			jo.put("name", name);
			String[] levels = name.split("\\.");
			// Record-number selections become count targets built from a copy of the field; every
			// other selection becomes a summed number target holding the field object itself.
			if(ComparatorUtils.equals(levels[1],Inter.getLocText("FR-Designer_Record-Number"))){
				createJsonObjectRecordNumber(jo, selectFields.getJSONObject(i));
			}else{
				jo.put(BI_DATA_TYPE, BI_TARGET_NUMBER);
				jo.put(BI_ELEMENT, selectFields.getJSONObject(i));
				jo.put(BI_DATA_SUMMARY, BI_SUMMARY_SUM);
			}
			jsTarget.put(jo);
		}
	}
	/**
	 * Copies each key into a new object, so the count target does not share the field object that
	 * is still held in allFields.
	 */
	private void createJsonObjectRecordNumber(JSONObject jo,JSONObject field) throws JSONException{
		JSONObject tableInfo = new JSONObject();
		for(Iterator it = field.keys();it.hasNext();){
			String key = it.next().toString();
			tableInfo.put(key, field.opt(key));
		}
		jo.put(BI_DATA_TYPE, BI_TARGET_COUNT);
		jo.put(BI_TABLEINFOR_NAME, tableInfo);
	}
	public static String getEscapeName(JSONObject jo, String name) {
		// Prefers a non-blank "<name>_text" value and falls back to the plain value, then to "",
		// and trims the result. For example, {table_name:"t1", table_name_text:" Sales "} gives
		// "Sales".
		String tbName = jo.optString(name, "");
		String res;
		try {
			String escapeName = jo.getString(name + "_text");
			res =  StringUtils.isNotBlank(escapeName) ? escapeName : tbName;
		} catch (JSONException e) {
			res =  tbName;
		}
		return StringUtils.isEmpty(res) ? "" : res.trim();
	}
	/**
	 * 从所有的字段取出JSONObject
	 * @param allTargets
	 * @return
	 */
	public JSONArray getAllFieldDatas(JSONArray allTargets) {
		JSONArray allFields = new JSONArray();
		// Flattens every table's fields array into one list. A table without such an array is
		// logged and skipped, so the result may be empty but is never null.
		for (int i = 0; i < allTargets.length(); i++) {
			try {
				JSONArray cField = allTargets.getJSONObject(i).getJSONArray("fields");
				for (int j = 0; j < cField.length(); j++) {
					allFields.put(cField.getJSONObject(j));
				}
			} catch (JSONException e) {
				FRLogger.getLogger().error(e.getMessage());
			}
		}
		return allFields;
	}
	
	public JSONArray createDimensions(
			String selectdimensions,JSONArray dimensionData) throws JSONException {
		// Blank input gives null. Otherwise each selection yields exactly one entry, and an
		// unmatched selection yields an empty object, so positions stay aligned with the input
		// order.
		if (StringUtils.isBlank(selectdimensions)) {
			return null;
		}
		String[] selectDms = selectdimensions.split(",");
		JSONArray allSelectDmDatas = new JSONArray();
		JSONArray allDms = getAllFieldDatas(dimensionData);
		for (int i = 0; i < selectDms.length; i++) {
			// Each selection is read as table.field[.dategroup], and levelData[1] is read for
			// every entry, so each selection needs at least one dot.
			String[] levelData = selectDms[i].split("\\.");
			int j = 0;
			JSONObject jo = new JSONObject();
			while(j < allDms.length()){
				JSONObject currentJO = allDms.getJSONObject(j);
				boolean isSameDm = ComparatorUtils.equals(getEscapeName(currentJO, BI_TABLE_NAME), levelData[0]);
				boolean isSameField = ComparatorUtils.equals(getEscapeName(currentJO, BI_FIELD_NAME), levelData[1]);
				if (isSameDm && isSameField){
					jo.put("name", selectDms[i]);
					// The dimension type is copied from the field's field_type, and sorting is
					// always ascending.
					jo.put(BI_DATA_TYPE, currentJO.get("field_type"));
					jo.put(BI_ELEMENT, currentJO);
					jo.put("sort", new JSONObject().put("type", BI_SORT_ASC));
					// Only three-segment selections get a date group. For example,
					// "Orders.date.<localized Month>" gives group 3, and an unrecognised third
					// segment gives 0.
					if (levelData.length == 3) {
						int dataGroup;
						if (ComparatorUtils.equals(levelData[2], Inter.getLocText("FR-Designer_Year"))) {
							dataGroup = BI_DATEGROUP_Y;
						} else if (ComparatorUtils.equals(levelData[2], Inter.getLocText("FR-Designer_Month"))) {
							dataGroup = BI_DATEGROUP_M;
						} else if (ComparatorUtils.equals(levelData[2], Inter.getLocText("FR-Designer_Quarter"))) {
							dataGroup = BI_DATEGROUP_S;
						} else if (ComparatorUtils.equals(levelData[2], Inter.getLocText("FR-Designer_Sche-Week"))) {
							dataGroup = BI_DATEGROUP_W;
						} else {
							dataGroup = BI_DATEGROUP_YMD;
						}
						jo.put("group", dataGroup);
					}
					break;
				}
				j++;
			}
			allSelectDmDatas.put(jo);
		}
		return allSelectDmDatas;
	}

	/**
	 * 通过选择的左右区间框获得过滤条件
	 * @param fields 特定数值区间
	 * @param allConditions 所有字段
	 * @param parameters 参数
	 * @return 判断whether or not 多条件,条件间or还是and，具体的条件
	 * @throws JSONException
	 */
	public JSONObject createSelectConditions(
			XMLATreeNodeField fields,JSONArray allConditions, ParameterProvider[] parameters) throws JSONException {
		// A null field yields an empty object with neither andor nor condition keys.
		if (fields == null) {
			return new JSONObject();
		}
		JSONObject jsonOb = new JSONObject();
		// Conditions are always joined with "and".
		jsonOb.put("andor", "and");
		JSONArray allcon = getAllFieldDatas(allConditions);
		JSONArray condition = new JSONArray();
		boolean isTreeField = fields.isNode();
		// A tree node field gives one condition, and a list field gives one per joined field.
		int size= isTreeField? 1: ((XMLAListField) fields).getJoinFieldCount();
		try {
			for (int i = 0; i < size; i++) {
				JSONObject jo = new JSONObject();
				int j = 0;
				while (j < allcon.length()) {
					XMLATreeNodeField currentField = isTreeField ? fields : ((XMLAListField) fields).getJoinField(i).getField();
					// The first edit value must be a dotted table.field text, matched against
					// escaped names like the other selections.
					String[] conLevels = currentField.getFirstEditValue().toString().split("\\.");
					JSONObject currentJO = allcon.getJSONObject(j);
					boolean isSameCon = ComparatorUtils.equals(getEscapeName(currentJO, BI_TABLE_NAME), conLevels[0]);
					boolean isSameField = ComparatorUtils.equals(getEscapeName(currentJO, BI_FIELD_NAME), conLevels[1]);
					if (isSameCon && isSameField){
						// field_type 0 goes to the number handler, 1 to the string handler and 3
						// to the date handler. Other types keep only field_type and the element,
						// and an unmatched field leaves an empty object in the list.
						int fieldType = currentJO.getInt(BI_FIELD_TYPE);
						jo.put(BI_FIELD_TYPE, fieldType);
						jo.put(BI_ELEMENT, currentJO);
						if (fieldType == 0){
							dealWithNumberField(jo, currentField, parameters);
						}else if (fieldType == 1){
							dealWithStringField(jo, currentField, parameters);
						}else if (fieldType == 3){
							dealWithDateField(jo, currentField, parameters);
						}
						break;
					}
					j++;
				}
				condition.put(jo);
			}
		} catch (JSONException e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		jsonOb.put("condition", condition);
		return jsonOb;
	}

	private void dealWithNumberField(JSONObject jo,XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException{
		// Compare codes 12 and 13 fill a range from two edit values, and 14 and 15 only set the
		// type. Any other code leaves type 0 with an empty range.
		int type = 0;
		JSONObject range = new JSONObject();
		//super "BELONG_TO"
		if (ComparatorUtils.equals(field.getFirstCompare(),12)){
			type = 0;//super BI_STRING_TYPE_BELONG_TO
			putDataWhenContainOrNot(range, field, parameters);
		}
		else if (ComparatorUtils.equals(field.getFirstCompare(),13)){  //super "NOT_BELONG_TO"
			type = 1;//super BI_STRING_TYPE_NOT_BELONG_TO
			putDataWhenContainOrNot(range, field, parameters);
		}
		else if (ComparatorUtils.equals(field.getFirstCompare(),14)){ //super "EQUALS"
			type = 2;//super BI_STRING_TYPE_EQUALS
		}
		else if (ComparatorUtils.equals(field.getFirstCompare(),15)){ //super "NOT_EQUALS"
			type = 3;//super BI_STRING_TYPE_NOT_EQUALS
		}
		jo.put("type", type);
		jo.put("value", range);
	}
	
	private void putDataWhenContainOrNot(JSONObject range,XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException{
		Object []values = field.getEditValues();
		Integer[] compares = field.getCompares();
		// Bounds are converted separately; a null bound is omitted by JSONObject.put, and a bound
		// counts as closed only when its compare code is 5.
		range.put("min", dealWithNumber(values[0], parameters));
		range.put("closemin", ComparatorUtils.equals(5, compares[0]));
		range.put("max", dealWithNumber(values[1], parameters));
		range.put("closemax", ComparatorUtils.equals(5, compares[1]));
	}
	
	/**
	 * 有可能是公式,要进行转换传递
	 * @param value
	 * @param parameters
	 * @return
	 */
	private Object dealWithNumber(Object value, ParameterProvider[] parameters) {
		// Parameter values are resolved as templates, Double is returned as is, Integer is widened
		// (3 becomes 3.0), and formulas are evaluated. Whatever remains is parsed as a double, so
		// non-numeric text throws NumberFormatException.
		Object number = value;
		if (value instanceof ParameterProvider) {
			number = ParameterHelper.analyze4Templatee(value.toString(),
					parameters);
		} else {
			if (value instanceof Double) {
				return value;
			} else if (value instanceof Integer) {
				return Double.parseDouble(value.toString());
			} else if (value instanceof FormulaProvider) {
				number = evalFormula(parameters, (FormulaProvider) value);
			}
		}
			if (number == null) {//边界为空时不设此界
				return null;
			}
			// Empty text, including the "" that evalFormula returns on an evaluation error,
			// becomes 0.0.
			if (ComparatorUtils.equals(number.toString(), "")) {
				return 0.0;
			}
		return Double.parseDouble(number.toString());
	}
	private String evalFormula(ParameterProvider[] parameters, FormulaProvider result) {
		// Evaluates the formula against a namespace built from the given parameters; an evaluation
		// error yields "".
		Calculator ca = Calculator.createCalculator();
		ca.pushNameSpace(ParameterMapNameSpace.create(parameters));
		try {
			return String.valueOf(ca.eval(result.getContent()));
		} catch (UtilEvalError e) {
			return "";
		}
	}
	private void dealWithStringField(JSONObject jo, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		int type = 0;
		String value = null;
		Integer compare  = field.getFirstCompare();
		// Only the first edit value is used. Formulas are evaluated, dates are turned into GMT
		// text, parameters are wrapped as ${name} and resolved, and anything else goes through
		// String.valueOf, so null becomes "null".
		Object result = field.getEditValues()[0];
		//FR内公式
		if (result instanceof FormulaProvider) {
			value = evalFormula(parameters, (FormulaProvider) result);
		} else if (result instanceof Date) {
			value = ((Date) result).toGMTString();
		} else if (result instanceof ParameterProvider) {
			String valueToString = "${"+((ParameterProvider)result).getName()+"}";
			value = ParameterHelper.analyze4Templatee(valueToString, parameters);
		} else {
			value = String.valueOf(result);
		}
		if (ComparatorUtils.equals(compare,12)){
			type = 0;//super BI_STRING_TYPE_BELONG_TO
			// Parentheses are stripped and the text is split on commas, so "(a,b)" becomes
			// ["a","b"].
			jo.put("value", value.replaceAll("[()]","").split(","));
		}
		else if (ComparatorUtils.equals(compare,13)){
			type = 1;//super BI_STRING_TYPE_NOT_BELONG_TO
			jo.put("value", value.replaceAll("[()]","").split(","));
		}
		else if (ComparatorUtils.equals(compare,10)){
			type = BI_STRING_TYPE_LIKE;
			jo.put("value", value);
		}
		else if (ComparatorUtils.equals(compare,11)){
			type = BI_STRING_TYPE_NOTLIKE;
			jo.put("value", value);
		}
		else if (ComparatorUtils.equals(compare,14)){
			type = 2;//super BI_STRING_TYPE_EQUALS
		}
		else if (ComparatorUtils.equals(compare,15)){
			type = 3;//super BI_STRING_TYPE_NOT_EQUALS
		}
		else if (ComparatorUtils.equals(compare,BI_STRING_TYPE_START)){
			type = BI_STRING_TYPE_START;
			jo.put("value", value);
		}
		else if (ComparatorUtils.equals(compare, 8)){
			type = BI_STRING_TYPE_END;
			jo.put("value", value);
		}
		jo.put(BI_DATA_TYPE, type);
	}

	private void dealWithDateField(JSONObject jo, XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException {
		int type = 0;
		JSONObject range = new JSONObject();
		// Codes 12 and 13 build a start and end range from the raw edit values, 14 and 15 set only
		// the type, and any other code gives type 0 with an empty range.
		Integer compare  = field.getFirstCompare();
		//super "BELONG_TO"
		if (ComparatorUtils.equals(compare,12)){
			type = 0;//super BI_STRING_TYPE_BELONG_TO
			dealWithDateNumber(range, field, parameters);
		}
		else if (ComparatorUtils.equals(compare,13)){  //super "NOT_BELONG_TO"
			type = 1;//super BI_STRING_TYPE_NOT_BELONG_TO
			dealWithDateNumber(range, field, parameters);
		}
		else if (ComparatorUtils.equals(compare,14)){ //super "EQUALS"
			type = 2;//super BI_STRING_TYPE_EQUALS
		}
		else if (ComparatorUtils.equals(compare,15)){ //super "NOT_EQUALS"
			type = 3;//super BI_STRING_TYPE_NOT_EQUALS
		}
		jo.put(BI_DATA_TYPE, type);
		jo.put("value",range);

	}
	
	private void dealWithDateNumber(JSONObject range,XMLATreeNodeField field, ParameterProvider[] parameters) throws JSONException{
		Object []values = field.getEditValues();
		// Start is omitted when null; end is omitted when there is no second value or it is null.
		if(values[0] != null){
			range.put("start", values[0]);
		}
		if(values.length>1 && values[1] != null){
			range.put("end", values[1]);
		}
	}

	@Override
	public String connectMessage(boolean status) {
		// Builds the localized success or failure text followed by "!".
		if (status){
			return Inter.getLocText("Datasource-Connection_successfully")+"!";
		}else {
			return Inter.getLocText("Datasource-Connection_failed")+"!";
		}
	}

	@Override
	public void addConnection(List<String> list, String connectionName,
			Class<? extends Connection>[] accepts) {
		// Adds the connection name once, at the first accepted class that this class is an
		// instance of.
		for (Class<? extends Connection> accept : accepts) {
			if (StableUtils.classInstanceOf(this.getClass(), accept)) {
				list.add(connectionName);
				break;
			}
		}
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
		// Clearing path makes the next getPath call rebuild the URL with the new host; user and
		// password do not take part in the URL, so their setters leave it alone.
		this.path = "";
	}
	public String getConPort() {
		return conPort;
	}
	public void setConPort(String conPort) {
		this.conPort = conPort;
		this.path = "";
	}
	public String getWebName() {
		return webName;
	}
	public void setWebName(String webName) {
		this.webName = webName;
		this.path = "";
	}
	public String getServletName() {
		return servletName;
	}
	public void setServletName(String servletName) {
		this.servletName = servletName;
		this.path = "";
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	@Override
	public String getOriginalCharsetName() {
		return null;
	}
	@Override
	public boolean equals(Object obj) {
		// Compares the six settings that writeXML persists and leaves out the cached path;
		// hashCode hashes the same six, so equal objects get equal hashes.
		if (!(obj instanceof FineBiCubeDatabaseConnection)) {
			return false;
		}
		FineBiCubeDatabaseConnection other = (FineBiCubeDatabaseConnection) obj;
		if (ComparatorUtils.equals(hostName, other.hostName)
				&& ComparatorUtils.equals(conPort, other.conPort)
				&& ComparatorUtils.equals(webName, other.webName)
				&& ComparatorUtils.equals(servletName, other.servletName)
				&& ComparatorUtils.equals(user, other.user)
				&& ComparatorUtils.equals(password, other.password)) {
			return true;
		}
		return false;
	}
	@Override
	public int hashCode() {
		return Objects.hash(hostName, conPort, webName, servletName, user, password);
	}
	@Override
	public String[] getAllCubes() throws Exception {

		// Returns null when the package request failed; an entry that getString cannot read
		// becomes null in the array.
		JSONArray packages = getAllPackages();
		if (packages == null) {
			return null;
		}
		String[] cubes = new String[packages.length()];
		for (int i = 0; i < packages.length(); i++) {
			try {
				cubes[i] = packages.getString(i);
			} catch (JSONException e) {
				cubes[i] = null;
			}
		}
		return cubes;
	}
	
	/**
	 * 获取所有输入对应的结果
	 * @param para
	 * @return
	 * @throws Exception
	 */
	private String getResponseMessage(HashMap<String, String> para)
			throws Exception {
		// Sends the parameter map to the current URL and decodes the reply as GBK.
		HttpClient client = new HttpClient(getPath(), para);
		return client.getResponseText("GBK");
	}
	private JSONArray getJSONData(HashMap<String, String> para) {
		String res;
		try {
			res = getResponseMessage(para);
			// Login or session-timeout replies, transport errors and replies that are not a JSON
			// array all give null, so callers cannot tell these cases apart.
			if (ComparatorUtils.equals(res, "ERROR_LOGIN") || ComparatorUtils.equals(res, "ERROR_SESSION_TIMEOUT")) {
				return null;
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
			return null;
		}
		JSONArray result;
		try {
			result = new JSONArray(res);
		} catch (JSONException e) {
			return null;
		} 
		return result;
	}
	public String getPath() {
		if (StringUtils.isBlank(path)) {
			path = "http://" + hostName + ":" + conPort + "/" + webName + "/"
					+ servletName + "?";
		}
		return path;
	}
	public void setPath(String path) {
		// A non-blank path set here is used as is until one of the four address setters clears it.
		this.path = path;
	}
}
