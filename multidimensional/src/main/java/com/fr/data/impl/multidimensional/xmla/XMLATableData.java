package com.fr.data.impl.multidimensional.xmla;

import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MDX-building base of the XMLA data sets. The simple query is built from the measures (on
 * columns), the row dimensions (on rows) and the filter tree: a condition on a row level becomes a
 * named set of a WITH clause that replaces that level on the rows, any other condition goes to the
 * slicer. The subclasses write the MDX of each condition for their server; a user-defined MDX,
 * when there is one, is run instead, with its ${parameters} filled.
 */
public abstract class XMLATableData extends MultiDimensionTableData {

	private static final long serialVersionUID = -5204402573640212806L;

	public static final String XMLA_TABLE_TAG = "XMLATableDataAttr";
	public static final String USER_DEFINED_MDX_TAG = "UserDefinedMdx";

	/**
	 * Matches the text of one "set NAME as BODY" clause, with an optional leading "with". Group 1
	 * is the set name and group 2 the body without its outer spaces. DOTALL lets the body span
	 * lines.
	 */
	private static final Pattern WITH_SET = Pattern.compile("^\\s*(?:with)?\\s*set\\s+(\\S+)\\s+as\\s+(.*?)\\s*$", Pattern.DOTALL);

	private String userDefinedMdx;

	// the state of one dealFilterStatement: the WITH clause, whether a row level became a set,
	// the row list with those sets in place, and the body of each set by its name
	private String withState = StringUtils.EMPTY;
	private boolean changedAxisDmName = false;
	private List<String> rowAxisDm = new ArrayList<String>();
	private Map<String, String> withSetBodies = new LinkedHashMap<String, String>();

	protected abstract String createRowMdx(String rowDimensions);

	protected abstract String createRowMdxAfterFiltered(String rowDimensions);

	protected abstract void dealSlice(XMLATreeNodeField dimensionField);

	protected abstract void dealSelectRowDm(XMLATreeNodeField field, List<String> selectDm);

	protected abstract String dealDimensionMember(String filterMember);

	protected abstract String[] getSelectRowAxisDm(String selectDimension);

	@Override
	public boolean isXMLAData() {
		return true;
	}

	public String getUserDefinedMdx() {
		return userDefinedMdx;
	}

	public void setUserDefinedMdx(String userDefinedMdx) {
		this.userDefinedMdx = userDefinedMdx;
	}

	public String getWithState() {
		return withState;
	}

	public void setWithState(String withState) {
		this.withState = withState;
	}

	public boolean isChangedAxisDmName() {
		return changedAxisDmName;
	}

	public void setChangedAxisDmName(boolean changedAxisDmName) {
		this.changedAxisDmName = changedAxisDmName;
	}

	/**
	 * Fills each ${name} of the MDX with the value of that parameter.
	 */
	protected String dealParameter(String mdx, ParameterProvider[] parameters) {
		return ParameterHelper.analyze4Templatee(mdx, parameters);
	}

	/**
	 * The measures as the column axis, followed by the start of the row axis, e.g.
	 * "{[Measures].[Sales],[Measures].[Cost]} on columns, ".
	 */
	protected String createColumnMdx(String measures) {
		String[] names = measures.split(",");
		StringBuilder mdx = new StringBuilder("{");
		for (int i = 0; i < names.length; i++) {
			mdx.append(i > 0 ? "," : "").append(names[i].trim());
		}
		return mdx.append("} on columns, ").toString();
	}

	/**
	 * Walks the filter tree. A condition on one of the selected row levels goes to
	 * dealSelectRowDm, any other to dealSlice; afterwards getWithState(), isChangedAxisDmName() and
	 * getRowAfterFilter() give the result. AND and OR are not told apart.
	 */
	protected void dealFilterStatement(XMLATreeNodeField root) {
		// These fields persist between calls, so each walk of the filter tree starts from an empty
		// WITH clause and no recorded sets.
		withState = StringUtils.EMPTY;
		changedAxisDmName = false;
		withSetBodies.clear();
		// The unchanged row levels are used for the membership test. rowAxisDm is a copy that
		// modifySelectDimension rewrites.
		List<String> selectRows = Arrays.asList(getSelectRowAxisDm(getSelectDimension()));
		rowAxisDm = new ArrayList<String>(selectRows);
		dealFilterField(root, selectRows);
	}

	private void dealFilterField(XMLATreeNodeField field, List<String> selectRows) {
		if (field instanceof XMLAListField) {
			XMLAListField list = (XMLAListField) field;
			for (int i = 0; i < list.getJoinFieldCount(); i++) {
				dealFilterField(list.getJoinField(i).getField(), selectRows);
			}
			return;
		}
		if (isNotValidFilterState(field)) {
			return;
		}
		String dm = dealDimensionMember(field.getFirstEditValue().toString());
		if (selectRows.contains(dm)) {
			// Keeps the clause as it was before this condition, so mergeWithSet can isolate the
			// text that dealSelectRowDm appends.
			String before = withState;
			// Gets a copy, so the subclass cannot change the list that later conditions are tested
			// against.
			dealSelectRowDm(field, new ArrayList<String>(selectRows));
			mergeWithSet(before);
		} else {
			dealSlice(field);
		}
	}

	/**
	 * Two conditions on one row level both define the set of that level; they are merged into
	 * one set holding the members both keep: {A}-({A}-{B}).
	 */
	private void mergeWithSet(String before) {
		// Merging happens only when the subclass appended to the previous clause. Replaced text is
		// left as it stands and is not recorded.
		if (withState == null || !withState.startsWith(before)) {
			return;
		}
		Matcher matcher = WITH_SET.matcher(withState.substring(before.length()));
		// The appended text must be exactly one set clause; anything else stays as written and is
		// not recorded.
		if (!matcher.matches()) {
			return;
		}
		String name = matcher.group(1);
		String body = matcher.group(2);
		String first = withSetBodies.get(name);
		// The first condition on a set keeps the subclass's text unchanged.
		if (first == null) {
			withSetBodies.put(name, body);
			return;
		}
		String a = unquoteSetBody(first);
		String b = unquoteSetBody(body);
		// Subtracting twice keeps the shared members. With a = "A" and b = "B" the body is
		// "{A}-({A}-{B})".
		withSetBodies.put(name, "{" + a + "}-({" + a + "}-{" + b + "})");
		// The whole clause is rebuilt from the recorded sets in the order they were first defined,
		// and it replaces the text the subclass appended.
		StringBuilder with = new StringBuilder("with");
		for (Map.Entry<String, String> set : withSetBodies.entrySet()) {
			with.append(" set ").append(set.getKey()).append(" as ").append(set.getValue()).append(' ');
		}
		withState = with.toString();
	}

	private static String unquoteSetBody(String body) {
		// Removes the outer single quotes of a quoted set body and turns doubled quotes back into
		// single ones. The length check stops a lone "'" from counting as both ends.
		if (body.length() > 1 && body.startsWith("'") && body.endsWith("'")) {
			return body.substring(1, body.length() - 1).replace("''", "'");
		}
		return body;
	}

	/**
	 * Puts the named set in place of the row level at the position; -1 (no such level) is ignored.
	 */
	protected void modifySelectDimension(String set, int pos) {
		if (pos >= 0 && pos < rowAxisDm.size()) {
			rowAxisDm.set(pos, set);
		}
	}

	/**
	 * @return the row levels after the filter, the filtered ones replaced by their sets, e.g.
	 * "set0,[Date].[Calendar].[Year]"
	 */
	protected String getRowAfterFilter() {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < rowAxisDm.size(); i++) {
			rows.append(i > 0 ? "," : "").append(rowAxisDm.get(i));
		}
		return rows.toString();
	}

	/**
	 * A condition is left out when it has no key, no operator or no value, and when it is on a
	 * measure, which neither the slicer nor the row sets can take.
	 */
	protected boolean isNotValidFilterState(XMLATreeNodeField field) {
		if (field == null || field == XMLATreeNodeField.EMPTY) {
			return true;
		}
		Object key = field.getFirstEditValue();
		// A key starting with [Measures] is dropped here, before any subclass sees it.
		if (key == null || StringUtils.isBlank(key.toString()) || key.toString().trim().startsWith("[Measures]")) {
			return true;
		}
		Object[] values = field.getEditValues();
		return field.getFirstCompare() == null || values == null || values.length == 0
				|| values[0] == null || StringUtils.isBlank(values[0].toString());
	}

	/**
	 * Drops the last part of a unique name: "[D].[H].[L]" gives "[D].[H]", "[D].[H]" gives "[D]".
	 */
	protected String getHierarchyFromLevel(String levelName) {
		if (levelName == null) {
			return null;
		}
		// Splits at "].[" first so that dots inside a bracketed name are kept: "[D].[a.b]" gives
		// "[D]". Adding 1 to the index keeps the closing bracket.
		int index = levelName.lastIndexOf("].[");
		if (index != -1) {
			return levelName.substring(0, index + 1);
		}
		// Fallback for names without brackets: "D.H" gives "D".
		index = levelName.lastIndexOf('.');
		return index == -1 ? levelName : levelName.substring(0, index);
	}

	/**
	 * The value of a condition: a formula is evaluated, a parameter gives its value and the
	 * ${name} in a text are filled, all with the parameters of this data set; never null.
	 */
	protected Object dealWithCompareValue(Object value) {
		// Text containing ${ is filled and returned as it is, without being evaluated as a
		// formula.
		if (value instanceof String && ((String) value).contains("${")) {
			return ParameterHelper.analyze4Templatee((String) value, parameters);
		}
		if (value instanceof ParameterProvider) {
			Object parameterValue = ((ParameterProvider) value).getValue();
			String name = ((ParameterProvider) value).getName();
			// A parameter of this data set with the same name overrides the provider's own value.
			// parameters may be null.
			for (int i = 0; parameters != null && i < parameters.length; i++) {
				if (parameters[i] != null && ComparatorUtils.equals(parameters[i].getName(), name)) {
					parameterValue = parameters[i].getValue();
					break;
				}
			}
			value = parameterValue;
		}
		// This runs after the parameter lookup, so a parameter whose value is a formula gets
		// evaluated. A failed evaluation is logged and the result becomes "".
		if (value instanceof FormulaProvider) {
			Calculator calculator = Calculator.createCalculator();
			calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
			try {
				value = calculator.eval(((FormulaProvider) value).getContent());
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
				value = null;
			}
		}
		return value == null ? StringUtils.EMPTY : value;
	}

	/**
	 * "(a,b)" or "a,b" on the level dm gives "dm.[a];dm.[b]", ';' standing for ',' in the slicer
	 * until it is complete.
	 */
	protected String dealWithSliceDmConditionIn(String values, String dm) {
		return joinMembers(values, dm, ";");
	}

	/**
	 * "(a,b)" or "a,b" on the level dm gives "dm.[a],dm.[b]".
	 */
	protected String dealWithDmConditionIn(String values, String dm) {
		return joinMembers(values, dm, ",");
	}

	/**
	 * "(a,b)" or "a,b" on the level dm gives "dm-{dm.[a],dm.[b]}": the level without them.
	 */
	protected String dealWithDmConditionNotIn(String values, String dm) {
		return dm + "-{" + joinMembers(values, dm, ",") + "}";
	}

	private static String joinMembers(String values, String dm, String separator) {
		String text = values.trim();
		// Only one outer pair of parentheses is removed.
		if (text.startsWith("(") && text.endsWith(")")) {
			text = text.substring(1, text.length() - 1);
		}
		// Names are split on every comma, so a name cannot contain one. A "]" is doubled as MDX
		// requires: "b]x" becomes "dm.[b]]x]".
		String[] names = text.split(",");
		StringBuilder members = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			members.append(i > 0 ? separator : "").append(dm).append(".[")
					.append(names[i].trim().replace("]", "]]")).append("]");
		}
		return members.toString();
	}

	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// After the parent class has read the node, only child tags are handled here.
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if (ComparatorUtils.equals(USER_DEFINED_MDX_TAG, tagName)) {
			this.setUserDefinedMdx(reader.getElementValue());
		} else if (ComparatorUtils.equals(XMLA_TABLE_TAG, tagName)) {
			String tmpVal;
			// Only the attributes that are present are set. Missing ones keep their current
			// values.
			if ((tmpVal = reader.getAttrAsString("connectionName", null)) != null) {
				this.setConnectionName(tmpVal);
			}
			if ((tmpVal = reader.getAttrAsString("cube", null)) != null) {
				this.setCube(tmpVal);
			}
			if ((tmpVal = reader.getAttrAsString("selectMeasure", null)) != null) {
				this.setSelectMeasure(tmpVal);
			}
			if ((tmpVal = reader.getAttrAsString("selectDimension", null)) != null) {
				this.setSelectDimension(tmpVal);
			}
			if ((tmpVal = reader.getAttrAsString("queryMode", null)) != null) {
				this.setQueryMode(tmpVal);
			}
			if ((tmpVal = reader.getAttrAsString("class", null)) != null) {
				try {
					// The filter class is recreated by name and needs a public no-argument
					// constructor. On failure the error is logged and the filter keeps its
					// previous value.
					XMLATreeNodeField field = (XMLATreeNodeField) GeneralUtils.classForName(tmpVal).newInstance();
					reader.readXMLObject(field);
					this.setFilterStatement(field);
				} catch (Exception e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG(XMLA_TABLE_TAG);
		writer.attr("connectionName", this.getConnectionName());
		writer.attr("cube", this.getCube());
		writer.attr("selectMeasure", this.getSelectMeasure());
		writer.attr("selectDimension", this.getSelectDimension());
		writer.attr("queryMode", this.getQueryMode());
		if (this.getFilterStatement() != null) {
			writer.attr("class", this.getFilterStatement().getClass().getName());
			this.getFilterStatement().writeXML(writer);
		}
		writer.end();
		// The MDX tag follows the attribute tag and is written only when an MDX has been set.
		if (this.userDefinedMdx != null) {
			writer.startTAG(USER_DEFINED_MDX_TAG).textNode(this.userDefinedMdx).end();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		XMLATableData cloned = (XMLATableData) super.clone();
		// The list and map are mutable, so the clone gets its own copies instead of sharing the
		// original's.
		cloned.rowAxisDm = new ArrayList<String>(rowAxisDm);
		cloned.withSetBodies = new LinkedHashMap<String, String>(withSetBodies);
		return cloned;
	}
}
