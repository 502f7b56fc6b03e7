/*
 * Builds an MDX query from the selected measures, row members and filter tree, or substitutes
 * parameters into user-defined MDX, and passes it to EssBaseQueryXMLADataModel. dealSlice collects
 * the conditions for the where slicer in slices, grouped by hierarchy. dealSelectRowDm turns a
 * condition on a selected row member into a named set in the with clause and sets the changed-row
 * flag. createDataModel then reads slices, the with text and that flag. slices and mdx are
 * instance state rewritten on each call.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The XMLA data set of an Essbase server. Its rows are member paths such as
 * "[Year].[Qtr1].[Jan]", listed as one flat set, so that the data model can cut each member to
 * its last two parts when the server rejects the full path.
 */
public class EssBaseQueryXMLATableData extends XMLATableData {

	private static final long serialVersionUID = 6025391497226958745L;

	private String mdx;

	// the slicer conditions of one query, by the hierarchy they filter
	private Map<String, List<String>> slices = new LinkedHashMap<String, List<String>>();

	public EssBaseQueryXMLATableData() {
	}

	public DataModel createDataModel(Calculator calculator) {
		String connectionName = getConnectionName();
		// User-defined MDX takes precedence. The selections and filters are ignored, and the model
		// gets true as its third argument.
		if (StringUtils.isNotBlank(getUserDefinedMdx())) {
			ParameterProvider[] parameters = processParameters(calculator);
			return new EssBaseQueryXMLADataModel(connectionName, dealParameter(getUserDefinedMdx(), parameters), true);
		}
		String selectMeasure = getSelectMeasure();
		String selectDimension = getSelectDimension();
		// Both a measure and a row selection are required; otherwise there is no data model, and
		// the result is null.
		if (StringUtils.isBlank(selectMeasure) || StringUtils.isBlank(selectDimension)) {
			return null;
		}
		// slices is reset before filtering, so conditions from an earlier call do not reach this
		// query.
		slices = new LinkedHashMap<String, List<String>>();
		// The row set is built before filtering, and is replaced when dealSelectRowDm has turned a
		// selected member into a named set.
		String rowMdx = createRowMdx(selectDimension);
		StringBuilder sql = new StringBuilder();
		if (getFilterStatement() != null) {
			dealFilterStatement(getFilterStatement());
			if (StringUtils.isNotBlank(getWithState())) {
				sql.append(getWithState());
			}
			if (isChangedAxisDmName()) {
				rowMdx = createRowMdxAfterFiltered(getRowAfterFilter());
			}
		}
		sql.append("select ").append(createColumnMdx(selectMeasure)).append(rowMdx).append(" on rows from ").append(getCubeMdx());
		StringBuilder where = new StringBuilder();
		// Each hierarchy becomes one member of the slicer tuple. A single condition is used as it
		// is, and several are wrapped in braces. For example, {Market: [m1], Product: [p1, p2]}
		// gives " where ([m1],{p1,p2})".
		for (List<String> terms : slices.values()) {
			where.append(where.length() == 0 ? " where (" : ",");
			where.append(terms.size() == 1 ? terms.get(0) : "{" + join(terms) + "}");
		}
		// The closing parenthesis is added only when at least one slice exists; otherwise the
		// query has no where clause.
		mdx = sql.append(where.length() == 0 ? "" : where.append(")")).toString();
		FRLogger.getLogger().info("MDX: " + mdx);
		return new EssBaseQueryXMLADataModel(connectionName, mdx, false);
	}

	/**
	 * "Sample.Basic" gives "[Sample].[Basic]"; a bracketed name is kept.
	 */
	private String getCubeMdx() {
		// A null cube stays null, and a name that already starts with "[" is assumed to be
		// bracketed already.
		String cube = StringUtils.trim(getCube());
		if (cube == null || cube.startsWith("[")) {
			return cube;
		}
		String[] parts = cube.split("\\.");
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			name.append(i > 0 ? "." : "").append("[").append(parts[i]).append("]");
		}
		return name.toString();
	}

	private static String join(List<String> terms) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < terms.size(); i++) {
			text.append(i > 0 ? "," : "").append(terms.get(i));
		}
		return text.toString();
	}

	@Override
	protected String createRowMdx(String rowDimensions) {
		if (StringUtils.isBlank(rowDimensions)) {
			return null;
		}
		// Each comma-separated member is trimmed and kept as a path. For example, " [A] , [B]"
		// gives "{[A],[B]}".
		List<String> members = new ArrayList<String>();
		for (String member : getSelectRowAxisDm(rowDimensions)) {
			members.add(member);
		}
		return "{" + join(members) + "}";
	}

	@Override
	protected String createRowMdxAfterFiltered(String rowDimensions) {
		// The filtered row text is already a member list, so it is only wrapped in braces.
		return StringUtils.isBlank(rowDimensions) ? null : "{" + rowDimensions + "}";
	}

	@Override
	protected void dealSlice(XMLATreeNodeField dimensionField) {
		if (isNotValidFilterState(dimensionField)) {
			return;
		}
		String dmName = dealDimensionMember(dimensionField.getFirstEditValue().toString());
		String condition = createConditionMdx(dmName, dimensionField);
		if (StringUtils.isEmpty(condition)) {
			return;
		}
		// Conditions on the same hierarchy share one list. The LinkedHashMap keeps hierarchies in
		// the order they were first seen, so the slicer follows the filter order.
		String hierarchy = getHierarchyFromLevel(dmName);
		if (!slices.containsKey(hierarchy)) {
			slices.put(hierarchy, new ArrayList<String>());
		}
		slices.get(hierarchy).add(condition);
	}

	@Override
	protected void dealSelectRowDm(XMLATreeNodeField field, List<String> selectDm) {
		if (isNotValidFilterState(field)) {
			return;
		}
		String dmName = dealDimensionMember(field.getFirstEditValue().toString());
		String condition = createConditionMdx(dmName, field);
		// Only a member that exactly matches one of the trimmed selected row members is replaced
		// by a set. Any other member, or an unsupported operator, leaves the rows unchanged.
		int position = selectDm.indexOf(dmName);
		if (StringUtils.isEmpty(condition) || position == -1) {
			return;
		}
		// For example, position 1 gives set1. With two such filters, the with text grows to "with
		// set set0 as X  set set1 as Y ".
		String setName = "set" + position;
		modifySelectDimension(setName, position);
		setChangedAxisDmName(true);
		String withState = StringUtils.isBlank(getWithState()) ? "with" : getWithState();
		setWithState(withState + " set " + setName + " as " + condition + " ");
	}

	/**
	 * The set of the members of dmName that the condition keeps, or "" for an operator MDX
	 * cannot express.
	 */
	private String createConditionMdx(String dmName, XMLATreeNodeField field) {
		// The member key comes from firstEditValue and the compared value from slot 0. "]" is
		// doubled inside the member brackets and a double quote is doubled inside the Instr
		// string. For example, dmName [Market] with value East gives [Market].[East] for code 0,
		// [Market]-[Market].[East] for code 1, and a NextMember-to-LastSibling range for code 2.
		// Codes 10, 11 and 6 test Instr of the member name for >=1, =0 and =1. Any other code
		// gives "", which the callers skip.
		Integer compare = field.getFirstCompare();
		Object value = dealWithCompareValue(field.getEditValues()[0]);
		String member = dmName + ".[" + String.valueOf(value).replace("]", "]]") + "]";
		String text = String.valueOf(value).replace("\"", "\"\"");
		String instr = "Instr(" + getHierarchyFromLevel(dmName) + ".CurrentMember.name,\"" + text + "\")";
		if (ComparatorUtils.equals(compare, 0)) {
			return member;
		} else if (ComparatorUtils.equals(compare, 1)) {
			return dmName + "-" + member;
		} else if (ComparatorUtils.equals(compare, 2)) {
			return "{" + member + ".NextMember : " + member + ".LastSibling}";
		} else if (ComparatorUtils.equals(compare, 3)) {
			return "{" + member + " : " + member + ".LastSibling}";
		} else if (ComparatorUtils.equals(compare, 4)) {
			return "{" + member + ".FirstSibling : " + member + ".PrevMember}";
		} else if (ComparatorUtils.equals(compare, 5)) {
			return "{" + member + ".FirstSibling : " + member + "}";
		} else if (ComparatorUtils.equals(compare, 10)) {
			return "{Filter(" + dmName + "," + instr + ">=1)}";
		} else if (ComparatorUtils.equals(compare, 11)) {
			return "{Filter(" + dmName + "," + instr + "=0)}";
		} else if (ComparatorUtils.equals(compare, 6)) {
			return "{Filter(" + dmName + "," + instr + "=1)}";
		} else if (ComparatorUtils.equals(compare, 12)) {
			return "{" + dealWithDmConditionIn(value.toString(), dmName) + "}";
		} else if (ComparatorUtils.equals(compare, 13)) {
			return "{" + dealWithDmConditionNotIn(value.toString(), dmName) + "}";
		}
		return StringUtils.EMPTY;
	}

	@Override
	protected String dealDimensionMember(String filterMember) {
		return filterMember;
	}

	@Override
	protected String[] getSelectRowAxisDm(String selectDimension) {
		if (StringUtils.isBlank(selectDimension)) {
			return new String[0];
		}
		// The selection is split at commas with no regard for commas inside brackets, and each
		// part is trimmed.
		String[] members = selectDimension.split(",");
		for (int i = 0; i < members.length; i++) {
			members[i] = members[i].trim();
		}
		return members;
	}

	public String getMdx() {
		return mdx;
	}

	public void setMdx(String mdxStatement) {
		this.mdx = mdxStatement;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		EssBaseQueryXMLATableData cloned = (EssBaseQueryXMLATableData) super.clone();
		// The copy gets its own empty slices map instead of sharing this one; the last built mdx
		// text is copied as it is.
		cloned.slices = new LinkedHashMap<String, List<String>>();
		return cloned;
	}
}
