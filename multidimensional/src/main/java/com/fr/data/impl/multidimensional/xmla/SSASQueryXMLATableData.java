/*
 * Builds MDX query text for an SSAS cube from the selected measures, the row dimensions and a
 * filter tree, and wraps it in an SSASQueryXMLADataModel. A user-defined MDX string skips the
 * builder: it only gets parameter substitution. Filters walked by the inherited
 * dealFilterStatement reach two hooks here: dealSlice adds terms to the where clause held in
 * whereState, and dealSelectRowDm adds named sets to the WITH state and marks the row axis as
 * changed. whereState and sliceDm are shared state that is rebuilt on each createDataModel call.
 * Each dimension prefix in sliceDm lines up with one comma-separated where term, so a second
 * filter on the same dimension is merged into that term. While terms are still being split on
 * commas, semicolons stand in for the commas inside them, and they become commas once the
 * statement is finished.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.condition.XMLATreeNodeField;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSASQueryXMLATableData extends XMLATableData {

	private static final long serialVersionUID = 314308091893740224L;

	// SSAS的查询语句
	private String mdx;
	
	//sql的where子句
	private String whereState = StringUtils.EMPTY;

	/**
	 * Dimension prefixes of the where terms; entry i belongs to the i-th comma-separated term of
	 * whereState. It is null outside filter processing in createDataModel.
	 */
	private List<String> sliceDm = new ArrayList<String>();

	/**
	 * Written by isHasSameDm when it returns true, and read right after by dealWithSliceDm.
	 */
	private int sameDmPosition;//sliceState与where子句中重维表的维度成员位置

	/**
	 * 创建DataModel.
	 * @param calculator 计算器
	 * @return DataModel
	 */
	public DataModel createDataModel(Calculator calculator) {
		// There are two paths. A non-blank user-defined MDX is parameter-substituted and passed
		// through. Otherwise the statement is assembled from the cube, measures, row dimensions
		// and filters, and kept in mdx.
		String connectionName = getConnectionName();
		if (StringUtils.isNotBlank(getUserDefinedMdx())) {
			//查询中用户自己定义编辑的mdx
			sliceDm = null;
			ParameterProvider[] parameters = processParameters(calculator);
			String customMdx = dealParameter(this.getUserDefinedMdx(), parameters);
			return new SSASQueryXMLADataModel(connectionName, customMdx, true);
		}

		String cube = this.getCube();
		//下为查询语句的构建
		String selectMeasure = this.getSelectMeasure();
		String selectDimension = this.getSelectDimension();

		// Strips any brackets and wraps the name in exactly one pair, so both Sales and [Sales]
		// become [Sales].
		cube = new StringBuilder("[").append(cube.replaceAll("\\[", StringUtils.EMPTY).replaceAll("]", StringUtils.EMPTY)).append("]").toString();
		
		// Without both a measure and a row dimension no query is built, and the caller gets null.
		if(StringUtils.isBlank(selectMeasure) || StringUtils.isBlank(selectDimension)){
			return null;
		}
		
		XMLATreeNodeField fields = this.getFilterStatement();
		StringBuilder sql = new StringBuilder();
		String colmdx = createColumnMdx(selectMeasure);

		if(fields == null){
			mdx = sql.append("select ").append(colmdx).append(createRowMdx(selectDimension)).append(" on rows from ").append(cube).toString();
		}else{
			// Must run before getWithState() and getRowAfterFilter() are read. Those depend on the
			// WITH sets and row changes that this call records.
			whereState = StringUtils.EMPTY;
			// A fresh list is needed here, because isHasSameDm calls isEmpty on sliceDm and its
			// entries must line up with where terms rebuilt from scratch.
			sliceDm = new ArrayList<String>();
			dealFilterStatement(fields);
			
			sql.append(this.getWithState()).append(" select ");
			// After a row filter has swapped a selected dimension for a named set, the row axis
			// comes from the filtered row list instead of the original selection.
			String rowmdx = !isChangedAxisDmName() ? createRowMdx(getSelectDimension()) : createRowMdxAfterFiltered(getRowAfterFilter());
			sql.append(colmdx).append(rowmdx).append(" on rows ");
			if (StringUtils.isNotBlank(whereState)) {
				//用;分隔一个维度表过滤多个维度成员，要求MDX用逗号分隔
				whereState = whereState.replaceAll(";", ",");
			}
			sql.append("from ").append(cube).append(whereState);
			mdx = sql.toString();
		}

		// Clears the prefix list so it does not carry into the next build; mdx keeps the finished
		// statement for getMdx.
		sliceDm = null;
		FRLogger.getLogger().info(new StringBuilder("MDX: ").append(mdx).toString());
		// Passes false here, where the user-defined branch passes true.
		return new SSASQueryXMLADataModel(connectionName, mdx, false);
	}

	@Override
	protected String createRowMdx(String rowDimensions) {
		if (StringUtils.isBlank(rowDimensions)) {
			return null;
		}

		String[] selectDimensions = rowDimensions.trim().split(",");
		StringBuilder rowmdx = new StringBuilder();
		// A single dimension gets braces only, with no Non Empty wrapper.
		if(selectDimensions.length == 1 ){
			return rowmdx.append("{").append(dealDimensionMember(selectDimensions[0])).append("}").toString();
		}

		List<String> allSelectDm = new ArrayList<String>();//记录相同的维度表，有相同的维度表，要过滤
		for (int i = 0; i < selectDimensions.length; i++) {
			String dimensionMember = dealDimensionMember(selectDimensions[i]);
			
			String hyValue = getHierarchyFromLevel(dimensionMember);
			
			if (allSelectDm.indexOf(hyValue) != -1) {
				int position = allSelectDm.indexOf(hyValue);
				String[] currentRows = rowmdx.toString().split(",");
				currentRows[position] = (position > currentRows.length - 1) ? null : new StringBuilder()
						.append(currentRows[position]).insert(1, new StringBuilder(String.valueOf(dimensionMember)).append(";").toString())
						.toString();
				rowmdx.delete(0, rowmdx.length());
				for (int j = 0; j < currentRows.length - 1; j++) {
					rowmdx.append(currentRows[j]).append(",");
				}
				rowmdx.append(currentRows[currentRows.length - 1]);
			} else {
				if (i > 0) {
					rowmdx.append(",");
				}
				rowmdx.append("{").append(dimensionMember).append("}");

				allSelectDm.add(hyValue);
			}
		}
		allSelectDm = null;
		rowmdx.insert(0, "Non Empty(").append(")");
		
		return rowmdx.toString().replaceAll(";", ",");
	}

	@Override
	protected String createRowMdxAfterFiltered(String rowDimensions) {
		if (StringUtils.isBlank(rowDimensions)) {
			return null;
		}
		StringBuilder rowmdx = new StringBuilder();
		String[] rowDm = rowDimensions.split(",");
		// A single entry is returned as given, without Non Empty.
		if (rowDm.length == 1) {
			return rowDimensions;
		}
		String[] dmName;
		String dimensionMember;
		//需要重新构建rowSet范围
		String[] initRowDms = getSelectRowAxisDm(this.getSelectDimension());

		List<String> allSelectDm = new ArrayList<String>();//记录相同的维度表，有相同的维度表，要过滤
		rowmdx.append("Non Empty(");
		for (int i = 0; i < rowDm.length; i++) {
			dmName = rowDm[i].split("\\.");
			
			String hyValue = getHierarchyFromLevel(initRowDms[i]);
			if(dmName.length == 1){ //不变集合
				dimensionMember = rowDm[i];
			}else{ //变集合
				dimensionMember = initRowDms[i];
			}

			if (allSelectDm.indexOf(hyValue) != -1) {
				int position = allSelectDm.indexOf(hyValue);
				String[] currentRows = rowmdx.toString().split(",");
				currentRows[position] = (position > currentRows.length - 1) ? null : new StringBuilder()
						.append(currentRows[position]).insert(1, new StringBuilder(String.valueOf(dimensionMember)).append(";").toString())
						.toString();
				rowmdx.delete(0, rowmdx.length());
				for (int j = 0; j < currentRows.length - 1; j++) {
					rowmdx.append(currentRows[j]).append(",");
				}
				rowmdx.append(currentRows[currentRows.length - 1]);
			} else {
				if (i > 0) {
					rowmdx.append(",");
				}
				rowmdx.append("{").append(dimensionMember).append("}");

				allSelectDm.add(hyValue);
			}
		}
		allSelectDm = null;
		return rowmdx.append(")").toString().replaceAll(";",",");
	}
	
	/**
	 * 简单表头表尾过滤
	 * @param dimensionField 过滤字段
	 */
	@Override
	protected void dealSlice(XMLATreeNodeField dimensionField) {

        if(isNotValidFilterState(dimensionField)){
            return;
        }
		StringBuilder wh = new StringBuilder();

		// Terms here use ';' where MDX needs ',', because dealWithSliceDm splits whereState on
		// commas to find its terms; createDataModel turns them back into commas. A compare code
		// not listed below leaves the term empty, and the empty term is still recorded.
		Integer relCharacter = dimensionField.getFirstCompare();

		String dmName = dealDimensionMember(dimensionField.getFirstEditValue().toString());
		String dmHierarchy = getHierarchyFromLevel(dmName);
		
		Object value = dealWithCompareValue((dimensionField.getEditValues())[0]);
		// The member form doubles ']' and the text form doubles '"', so a value a]b is written as
		// [a]]b] inside a member name.
		String memberValue = escapeMemberName(value);
		String textValue = escapeStringLiteral(value);
		if(ComparatorUtils.equals(relCharacter, 0)){
			wh.append(dmName).append(".[").append(memberValue).append("]");
		}else if(ComparatorUtils.equals(relCharacter, 1)){
			// Not equals is the set difference between the whole level and the one member.
			wh.append(dmName).append("-").append(dmName).append(".[").append(memberValue).append("]");
		} else if (ComparatorUtils.equals(relCharacter, 2)) {//after
			wh.append("{").append(dmName).append(".[").append(memberValue)
					.append("].NextMember : ").append(dmName).append(".[")
					.append(memberValue).append("].LastSibling} ");
		} else if (ComparatorUtils.equals(relCharacter, 3)) {//after or equals
			wh.append("{").append(dmName).append(".[").append(memberValue)
					.append("] : ").append(dmName).append(".[").append(memberValue)
					.append("].LastSibling} ");
		} else if (ComparatorUtils.equals(relCharacter, 4)) {//before
			wh.append("{").append(dmName).append(".[").append(memberValue)
					.append("].FirstSibling : ").append(dmName).append(".[")
					.append(memberValue).append("].PrevMember}  ");
		} else if (ComparatorUtils.equals(relCharacter, 5)) {//before or equals
			wh.append("{").append(dmName).append(".[").append(memberValue)
					.append("].FirstSibling : ").append(dmName).append(".[")
					.append(memberValue).append("]}  ");
		} else if (ComparatorUtils.equals(relCharacter, 10)){//contains
			wh.append("{Filter(").append(dmName).append(";Instr(").append(dmHierarchy).append(".CurrentMember.name;\"").append(textValue).append("\")>=1)} ");
		} else if (ComparatorUtils.equals(relCharacter, 11)) {//not contains
			wh.append("{Filter(").append(dmName).append(";Instr(").append(dmHierarchy).append(".CurrentMember.name;\"").append(textValue).append("\")=0)} ");
		} else if (ComparatorUtils.equals(relCharacter, 6)) {//begin with
			wh.append("{Filter(").append(dmName).append(";Instr(").append(dmHierarchy).append(".CurrentMember.name;\"").append(textValue).append("\")=1)} ");
		} else if (ComparatorUtils.equals(relCharacter, 12)) {//in 
			wh.append("{").append(dealWithSliceDmConditionIn(value.toString(),dmName)).append("} ");
		} else if (ComparatorUtils.equals(relCharacter, 13)) {//not in 
			// Commas in the not-in list become ';' so the comma split of whereState keeps this
			// term whole.
			wh.append("{").append(dealWithDmConditionNotIn(value.toString(),dmName).replace(",", ";")).append("} ");
		}

		StringBuilder where = new StringBuilder();
		// isHasSameDm also registers a new prefix, so sliceDm gains an entry exactly when the else
		// branch adds a new where term.
		if (this.isHasSameDm(dmName)) {//有相同的维度表过滤
			this.dealWithSliceDm(wh.toString());
		} else {
			if (StringUtils.isBlank(whereState)) {
				whereState =  where.append(" where (").append(wh.toString()).append(")").toString();
			} else {
				// Inserts ',term' before the closing parenthesis, so ' where (A)' becomes ' where
				// (A,B)'.
				whereState =  where.append(whereState).insert(whereState.length() - 1, wh.insert(0, ",").toString()).toString();
			}
		}
	}

	/**
	 * 过滤掉选择行轴的简单维度成员
	 * @param field 过滤字段
	 * @param selectDm 选择的行维度成员
	 */
	@Override
	protected void dealSelectRowDm(XMLATreeNodeField field, List<String> selectDm) {

        // A row-axis filter does not become a where term. Instead it becomes a named set setN,
        // where N is the member's index in selectDm, and that selection entry is replaced by the
        // set name.
        if(isNotValidFilterState(field)){
            return;
        }

        String dmName = dealDimensionMember(field.getFirstEditValue().toString());

		int rowDmPosition = selectDm.indexOf(dmName);
		String newSetName = new StringBuilder("set").append(String.valueOf(rowDmPosition)).toString();
		modifySelectDimension(newSetName, rowDmPosition);//将选择的filter维度成员替换成新建的set属性名称
		// This flag makes createDataModel build the rows with createRowMdxAfterFiltered.
		this.setChangedAxisDmName(true);

		StringBuilder ws = new StringBuilder();
		ws.append(" set ").append(newSetName).append(" as ");

		Integer relCharacter = field.getFirstCompare();
		String dmHierarchy = getHierarchyFromLevel(dmName);
		
		Object value = dealWithCompareValue(field.getEditValues()[0]);
		String memberValue = escapeMemberName(value);
		// Filter expressions below sit inside single quotes, so single quotes are doubled after
		// '"' is: O'Neil becomes O''Neil. Real commas are used here because set text is never
		// split on commas.
		String quotedTextValue = escapeStringLiteral(value).replace("'", "''");
		if (ComparatorUtils.equals(relCharacter, 0)) {//相等
			ws.append(dmName).append(".[").append(memberValue).append("] ");
		} else if (ComparatorUtils.equals(relCharacter, 1)) {//不相等
			ws.append(dmName).append("-").append(dmName).append(".[").append(memberValue).append("] ");
		} else if (ComparatorUtils.equals(relCharacter, 2)) {//after
			ws.append(dmName).append(".[").append(memberValue).append("].NextMember : ")
					.append(dmName).append(".[").append(memberValue).append("].LastSibling ");
		} else if (ComparatorUtils.equals(relCharacter, 3)) {//after or equals
			ws.append(dmName).append(".[").append(memberValue).append("] : ").append(dmName)
					.append(".[").append(memberValue).append("].LastSibling ");
		} else if (ComparatorUtils.equals(relCharacter, 4)) {//before
			ws.append(dmName).append(".[").append(memberValue).append("].FirstSibling : ")
					.append(dmName).append(".[").append(memberValue).append("].PrevMember  ");
		} else if (ComparatorUtils.equals(relCharacter, 5)) {//before or equals
			ws.append(dmName).append(".[").append(memberValue).append("].FirstSibling : ")
					.append(dmName).append(".[").append(memberValue).append("] ");
		} else if (ComparatorUtils.equals(relCharacter, 10)) {//contains
			ws.append("'Filter(").append(dmName).append(",Instr(").append(dmHierarchy)
					.append(".CurrentMember.name,\"").append(quotedTextValue).append("\")>=1)' ");
		} else if (ComparatorUtils.equals(relCharacter, 11)) {//not contains
			ws.append("'Filter(").append(dmName).append(",Instr(").append(dmHierarchy)
					.append(".CurrentMember.name,\"").append(quotedTextValue).append("\")=0)' ");
		} else if (ComparatorUtils.equals(relCharacter, 6)) {//begin with
			ws.append("'Filter(").append(dmName).append(",Instr(").append(dmHierarchy)
					.append(".CurrentMember.name,\"").append(quotedTextValue).append("\")=1)' ");
		}else if (ComparatorUtils.equals(relCharacter, 12)) {//in 
			ws.append("{").append(dealWithDmConditionIn(value.toString(),dmName)).append("} ");
		}else if (ComparatorUtils.equals(relCharacter, 13)) {//not in 
			ws.append("{").append(dealWithDmConditionNotIn(value.toString(),dmName)).append("} ");
		}
		String whState = this.getWithState();
		// The first set opens the WITH clause and later sets are appended, as in with set set0 as
		// ... set set1 as ...
		this.setWithState(StringUtils.isBlank(whState) ? ws.insert(0, "with").toString() : ws.insert(0, whState).toString());
	}

	/**
	 * 判断维度表是否已存在
	 * 
	 * @param dmName 维度成员
	 * @return 维度表已存在时返回true
	 */
	protected boolean isHasSameDm(String dmName) {
		// Reduces the member to its dimension prefix by dropping the last dot segment:
		// [Geo].[City].[City] gives [Geo].[City]. For a braced set it uses the first comma element
		// and the last piece between parentheses. A prefix already in sliceDm stores its index in
		// sameDmPosition and returns true; otherwise the prefix is appended and false is returned.
		// Because of this, the method must be called exactly once per where term.
		if (StringUtils.isBlank(dmName)) {
			return false;
		}
		
		String[] dmArray;
		
		// 维度成员有set的情况
		String regex = "^\\{.*\\}$";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(dmName);
		if(mat.matches()){
			String[] dmMembers = dmName.replaceAll("[\\{\\}]","").split(",");
			String[] members = dmMembers[0].split("[\\(\\)]");
			dmArray = members[members.length -1].split("\\.");
		} else {
			dmArray = dmName.split("\\.");
		}

		StringBuilder dmBuilder = new StringBuilder();
		// A name without dots yields an empty prefix.
		for (int i = 0; i < dmArray.length - 1; i++) {
			if (i > 0) {
				dmBuilder.append(".");
			}
			dmBuilder.append(dmArray[i]);
		}
		if (sliceDm.isEmpty()) {
			sliceDm.add(dmBuilder.toString());

			return false;
		}

		String dm = dmBuilder.toString();
		if (sliceDm.indexOf(dm) != -1) {
			this.sameDmPosition = sliceDm.indexOf(dm);
			
			return true;
		} else {
			sliceDm.add(dmBuilder.toString());

			return false;
		}
	}

	/**
	 * 处理where后，有相同维度表的过滤情况
	 * 
	 * @param currentState
	 *            当前的过滤state
	 */
	private void dealWithSliceDm(String currentState) {
		
		// Takes the text inside " where (...)" and splits it on commas to get the slice terms.
		// This relies on the terms using ';' rather than ',' internally.
		String[] sliceStates = this.whereState.substring(this.whereState.indexOf("(") + 1, this.whereState.lastIndexOf(")")).split(",");
		
		// sameDmPosition can index the term list because sliceDm entries and where terms are
		// appended together.
		if(sameDmPosition > sliceStates.length-1 ){
			return;//位置超出where子句的过滤项数，不处理
		}
		
		String currentSameDm = sliceStates[sameDmPosition].trim();
		
		//匹配当前过滤state是否为{...}
		String regex = "^\\{.*\\}$";
		Pattern pat = Pattern.compile(regex);
		
		Matcher currentMat = pat.matcher(currentState);
		//当前过滤去除{}
		if(currentMat.matches()){
			currentState = currentState.replaceAll("[\\{\\}]", "");
		}

		StringBuilder dmState = new StringBuilder();
		
		Matcher mat = pat.matcher(currentSameDm);
		// Outer braces are dropped and both sides are joined with ';' in one new set. For example,
		// existing [D].[Y].[Y].[2020] and new [D].[Y].[Y].[2021] give
		// {[D].[Y].[Y].[2020];[D].[Y].[Y].[2021]}, which createDataModel later makes
		// comma-separated.
		if (mat.matches()) {
			//原sql过滤语句选择去除{}
			String sameDm = currentSameDm.substring(1, currentSameDm.length() - 1);
			dmState.append("{").append(sameDm).append(";").append(currentState).append("}");
		} else {
			dmState.append("{").append(currentSameDm).append(";").append(currentState).append("}");
		}
		
		sliceStates[sameDmPosition] = dmState.toString();

		// Rebuilds the clause in the same ' where (...)' form that dealSlice appends to.
		StringBuilder sliceSt = new StringBuilder(" where (");
		sliceSt.append(sliceStates[0]);
		for (int i = 1; i < sliceStates.length; i++) {
			sliceSt.append(",").append(sliceStates[i]);
		}
		whereState = sliceSt.append(")").toString();
	}

	/**
	 * Doubles ']' so a value can sit inside a bracketed member name.
	 */
	private static String escapeMemberName(Object value) {
		return String.valueOf(value).replace("]", "]]");
	}

	/**
	 * Doubles '"' so a value can sit inside a double-quoted MDX string.
	 */
	private static String escapeStringLiteral(Object value) {
		return String.valueOf(value).replace("\"", "\"\"");
	}

	/**
	 * Holds the last statement built by createDataModel; the user-defined path leaves it
	 * unchanged.
	 */
	public String getMdx() {
		return mdx;
	}
	
	public void setMdx(String mdxStatement) {
		this.mdx = mdxStatement;
	}

	/**
	 * 处理需要过滤的维度成员<br/>
	 * 
	 * @param filterMember
	 *            需要过滤的维度成员<br/>
	 * @return 维度表
	 */
	@Override
	protected String dealDimensionMember(String filterMember) {
		// Names with two or fewer dot segments get their last segment repeated to reach level
		// form: [Geo].[City] becomes [Geo].[City].[City], and [Geo] becomes [Geo].[Geo]. Longer
		// names pass through unchanged, and blank input gives null.
		if(StringUtils.isBlank(filterMember)){
			return null;
		}
		
		String[] memberArray = filterMember.split("\\.");
		if(memberArray.length > 2){
			//可能会有set，不用添加
			return filterMember;
		}
		
		return filterMember + "." + memberArray[memberArray.length - 1];
	}
	
	/**
	 * 获取选择的行维度的成员集合
	 * @param selectDimension 选择的行维度
	 * @return 行维度成员集合
	 */
	@Override
	protected String[] getSelectRowAxisDm(final String selectDimension) {
		// Blank input gives an empty array; otherwise each comma-separated entry is normalized by
		// dealDimensionMember, in order.
		if (StringUtils.isBlank(selectDimension)) {
			return new String[0];
		}
		
		String[] selectDms = selectDimension.split(",");
		for(int i = 0; i < selectDms.length; i++){
			selectDms[i] = dealDimensionMember(selectDms[i]);
		}
		
		return selectDms;
	}
	
}
