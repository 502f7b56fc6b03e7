/*
 * Loads a FineBI cube query result on demand and serves it as a table model. The first call to any
 * count, name or value accessor runs initData. initData opens a BI session on the named connection
 * and builds JSON for targets, dimensions and an optional filter. It then posts a load_data
 * request and deserializes the response into an EmbeddedTableData, which later calls reuse.
 * getColumnNames is the exception: it never contacts the server and only splits the configured
 * targets and dimensions strings.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.data.AbstractDataModel;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.TableDataException;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class FineBiCubeDataModel extends AbstractDataModel {

	// 服务器返回的数据只含这些类，其它类一律拒绝
	private static final ObjectInputFilter DATA_FILTER = ObjectInputFilter.Config.createFilter(
			"com.fr.data.impl.EmbeddedTableData;java.lang.*;java.util.*;java.sql.Date;!*");

	/**
	 * Stays null until initData loads it; once set, initData returns at once.
	 */
	private EmbeddedTableData data = null;

	private String connectionName = null;

	// required
	private String dimensions = null;

	// required
	private String targets = null;

	// not required
	private XMLATreeNodeField fields = null;

	// no page display
	private int page = -1;

	// package id
	private String packageName = null;

	/**
	 * Evaluated parameter values, used only when a filter field is present to fill in its
	 * conditions.
	 */
	private ParameterProvider[] parameters;
	
	/**
	 * 构造函数
	 * 
	 * @param packageName
	 *            数据集
	 * @param dimensions
	 *            多维表列
	 * @param targets
	 *            多维表行
	 * @param fields
	 *            过滤条件
	 * @param connectionName
	 *            数据源
	 */
	public FineBiCubeDataModel(String packageName, String dimensions,
			String targets, XMLATreeNodeField fields, String connectionName, ParameterProvider[] parameters) {
		this.packageName = packageName;
		this.dimensions = dimensions;
		this.targets = targets;
		this.fields = fields;
		this.connectionName = connectionName;
		this.parameters = parameters;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public int getColumnCount() throws TableDataException {
		this.initData();
		return data.getColumnCount();
	}

	/**
	 * Targets come first, then dimensions: targets "a,b" and dimensions "c" give [a, b, c]. With
	 * no dimensions, split drops the trailing empty piece, so "a,b," gives [a, b]. When both are
	 * empty the result is a single empty string.
	 */
	public String[] getColumnNames() {
		StringBuffer sb = new StringBuffer();
		if (StringUtils.isNotEmpty(this.targets)) {
			sb.append(this.targets);
			sb.append(",");
		}
		if (StringUtils.isNotEmpty(this.dimensions)) {
			sb.append(this.dimensions);
		}

		return sb.toString().split(",");
	}

	@Override
	public String getColumnName(int columnIndex) throws TableDataException {
		this.initData();
		// An index at or past the column count returns null instead of reaching data.
		if (columnIndex >= data.getColumnCount()) {
			return null;
		}
		return data.getColumnName(columnIndex);
	}

	@Override
	public int getRowCount() throws TableDataException {
		this.initData();
		return data.getRowCount();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
			throws TableDataException {
		this.initData();
		List rowList = (List) data.getRowData().get(rowIndex);
		if (columnIndex < 0 || columnIndex >= rowList.size()) {
			return null;
		}
		Object obj = rowList.get(columnIndex);
		// A null cell becomes Primitive.NULL, which keeps it apart from the plain null returned
		// for an out-of-range column.
		if (obj == null) {
			return Primitive.NULL;
		}
		return obj;
	}

	@Override
	public void release() throws Exception {

	}

	/**
	 * The cast fails with ClassCastException if the named connection is of another type.
	 */
	public FineBiCubeDatabaseConnection getBiCubeConnection(String connectionName) {
		return (FineBiCubeDatabaseConnection)DatasourceManager.getInstance().getConnection(connectionName);
	}

	private void initData() throws TableDataException {

		// Loading needs both targets and dimensions. If either is null, no request is sent and
		// data stays null.
		boolean isSelectDimension = (targets == null) || (dimensions == null);

		if (data != null || isSelectDimension) {
			return;
		}

		FineBiCubeDatabaseConnection biConn = this
				.getBiCubeConnection(connectionName);
		// This one session ID links the metadata calls below and the load_data request.
		String sessionID = biConn.createSessionID();
		try {
			// 创建选择指标
			JSONArray selectTargets = biConn.createTargets(this.targets,
					this.packageName, sessionID);

			// 创建选择维度
			JSONArray allDms = biConn.getAllDimensions(this.packageName,
					this.targets, sessionID);
			// Requested dimension names are matched against the full dimension list fetched for
			// this package and these targets.
			JSONArray selectDms = biConn.createDimensions(this.dimensions,
					allDms);

			// 创建过滤条件
			JSONObject con;
			// Without a filter field, an empty JSON object is sent as the condition.
			if (this.fields == null) {
				con = new JSONObject();
			} else {
				// 获取所有字段
				JSONArray allCons = biConn.getAllFields(this.packageName,
						sessionID);
				
				con = biConn.createSelectConditions(this.fields, allCons, parameters);
				
			}

			final String command = "load_data";

			HashMap<String, String> para = new HashMap<String, String>();
			para.put("op", "fr_bi_third");
			para.put(FineBiConstants.FSUSERNAME, biConn.getUser());
			para.put(FineBiConstants.FSPASSWORD, biConn.getPassword());
			para.put("cmd", command);
			para.put("sessionID", sessionID);
			para.put("dimensions", selectDms.toString());
			para.put("targets", selectTargets.toString());
			para.put("condition", con.toString());
			// Sends "-1" unless setPage was called.
			para.put("page", String.valueOf(page));
			HttpClient client = new HttpClient(biConn.getPath(), para);
			byte resBytes[] = client.getResponseBytes();
			// The text is decoded with the platform charset only to detect the two error replies;
			// the raw bytes are what get deserialized.
			String res = new String(resBytes);
			if (ComparatorUtils.equals(res, "ERROR_LOGIN")
					|| ComparatorUtils.equals(res, "ERROR_SESSION_TIMEOUT")) {
				// 这里登录超时了
				throw new TableDataException(res);
			}
			ByteArrayInputStream byteIn = new ByteArrayInputStream(resBytes);
			ObjectInputStream oos = new ObjectInputStream(byteIn);
			// The filter must be set before readObject is first called, because it applies only to
			// objects read after it is installed.
			oos.setObjectInputFilter(DATA_FILTER);
			data = (EmbeddedTableData) oos.readObject();
			oos.close();
			byteIn.close();
			// Closes the BI session once the table has been read.
			biConn.closeConnection(sessionID);
		} catch (UnsupportedEncodingException e) {
			throw new TableDataException(e.getMessage(), e);
		} catch (Exception e) {
			throw new TableDataException(e.getMessage(), e);
		}
	}
	
}
