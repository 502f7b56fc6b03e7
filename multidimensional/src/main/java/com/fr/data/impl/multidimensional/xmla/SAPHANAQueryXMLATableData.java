/*
 * Turns either a user-written MDX string, after parameter substitution, or the selected cube,
 * measures and row dimensions into one MDX query, and wraps it in a SAPHANAQueryXMLADataModel. For
 * generated queries, createDataModel resets the slicer state and runs the inherited filter
 * processing. It then assembles the with clause, the column and row axes and the where clause. The
 * dealSlice hook adds conditions to whereState and merges a condition on an already used dimension
 * into that dimension's slot through isHasSameDm and dealWithSliceDm. The dealSelectRowDm hook
 * turns a row filter into a named set and sets the changed-axis flag, so the row axis comes from
 * createRowMdxAfterFiltered.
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

public class SAPHANAQueryXMLATableData extends XMLATableData {

    private static final long serialVersionUID = -7974463315098929480L;
    /**
     * Last MDX built by createDataModel on the generated path, or the text given to setMdx; the
     * user-defined path never writes it.
     */
    private String mdx;
    /**
     * Slicer clause in the form " where (slot,slot,...)", extended by dealSlice and rebuilt by
     * dealWithSliceDm; empty means no where clause.
     */
    private String whereState = StringUtils.EMPTY;
    /**
     * Dimension prefixes of the slicer conditions, one per where slot and in the same order, so an
     * index here is also a slot index. It is a fresh list only while filters are processed;
     * createDataModel sets it to null afterwards.
     */
    private List<String> sliceDm = new ArrayList<String>();
    /**
     * Slot index of the dimension that isHasSameDm last found repeated, read by dealWithSliceDm.
     */
    private int sameDmPosition;

    public DataModel createDataModel(Calculator calculator) {
        String connectionName = getConnectionName();
        // A non-blank user MDX takes priority over the cube selection; only parameter substitution
        // is applied to it, and it is passed with true as the third argument, unlike the generated
        // query.
        if (StringUtils.isNotBlank(getUserDefinedMdx())) {
            // 之前过滤维度收集起来后用户定义mdx不需要
            sliceDm = null;
            ParameterProvider[] parameters = processParameters(calculator);
            String customMdx = dealParameter(getUserDefinedMdx(), parameters);
            return new SAPHANAQueryXMLADataModel(connectionName, customMdx, true);
        } else {
            String cube = getCube();
            String selectMeasure = getSelectMeasure();
            String selectDimension = getSelectDimension();
            // Both a measure and a row dimension are needed to build a query; otherwise no data
            // model is produced and the caller gets null.
            if (StringUtils.isBlank(selectMeasure) || StringUtils.isBlank(selectDimension)) {
                return null;
            } else {
                StringBuilder sql = new StringBuilder();
                String colmdx = createColumnMdx(selectMeasure);
                XMLATreeNodeField fields = getFilterStatement();
                if (fields == null) {
                    // Without filters the statement is just select, column part, row set, " on
                    // rows from " and cube; colmdx is placed directly before the row set with no
                    // separator added here.
                    mdx = sql.append("select ").append(colmdx).append(createRowMdx(selectDimension)).
                            append(" on rows from ").append(cube).toString();
                } else {
                    // Reset before filter processing, because dealSlice extends whereState and
                    // isHasSameDm reads and appends to sliceDm, so leftovers from an earlier call
                    // would leak into this query.
                    whereState = StringUtils.EMPTY;
                    sliceDm = new ArrayList<String>();
                    dealFilterStatement(fields);
                    sql.append(getWithState()).append(" select ");
                    // Once a row filter has replaced a row dimension with a named set, the row
                    // axis is built from getRowAfterFilter instead of the original selection.
                    String rowmdx = (!isChangedAxisDmName()) ? createRowMdx(getSelectDimension())
                            : createRowMdxAfterFiltered(getRowAfterFilter());
                    sql.append(colmdx).append(rowmdx).append(" on rows ");
                    if (StringUtils.isNotBlank(whereState)) {
                        // Slicer conditions were joined with ';' so that dealWithSliceDm could
                        // split slots on ','; here every ';' becomes ',', the separator the
                        // with-clause fragments already use.
                        whereState = whereState.replaceAll(";", ",");
                    }
                    sql.append("from ").append(cube).append(whereState);
                    mdx = sql.toString();
                }
                sliceDm = null;
                FRLogger.getLogger().info("MDX: " + mdx);
                return new SAPHANAQueryXMLADataModel(connectionName, mdx, false);
            }
        }
    }

    /**
     * True when every selected level belongs to the hierarchy of the first one, e.g. hierarchies
     * H1,H1 give true and H1,H2 give false; a single entry is always true. Entries are not trimmed
     * after the split.
     */
    private boolean isJustSelectOneDm(String selectDimensions) {
        String[] dms = selectDimensions.trim().split(",");
        if (dms.length == 1) {
            return true;
        }
        List<String> allDms = new ArrayList<String>();
        allDms.add(getHierarchyFromLevel(dms[0]));
        for (int i = 1; i < dms.length; i++) {
            String hyName = getHierarchyFromLevel(dms[i]);
            if (allDms.indexOf(hyName) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * With one hierarchy the levels go into a single set, e.g. "a,b" becomes "{a,b}". Otherwise
     * levels are grouped by hierarchy in order of first appearance, and each group becomes a set
     * inside Non Empty, so a(H1),b(H2),c(H1) gives "Non Empty({a,c},{b})".
     */
    @Override
    protected String createRowMdx(String rowDimensions) {
        if (StringUtils.isBlank(rowDimensions)) {
            return null;
        } else {
            String[] selectDimensions = rowDimensions.trim().split(",");
            StringBuilder rowmdx = new StringBuilder();
            if (isJustSelectOneDm(rowDimensions)) {
                rowmdx.append("{");
                for (int i = 0; i < selectDimensions.length - 1; i++) {
                    rowmdx.append(selectDimensions[i]).append(",");
                }
                return rowmdx.append(selectDimensions[selectDimensions.length - 1]).append("}").toString();
            }
            List<String> allDms = new ArrayList<String>();
            List<String> finalDms = new ArrayList<String>();
            String hyName;
            String finalValue;
            // allDms and finalDms stay index-aligned: position p holds a hierarchy and the
            // comma-joined levels seen for it.
            for (int i = 0; i < selectDimensions.length; i++) {
                hyName = getHierarchyFromLevel(selectDimensions[i]);
                if (allDms.indexOf(hyName) != -1) {
                    int pos = allDms.indexOf(hyName);
                    finalValue = finalDms.get(pos) + "," + selectDimensions[i];
                    finalDms.set(pos, finalValue);
                } else {
                    allDms.add(hyName);
                    finalDms.add(selectDimensions[i]);
                }
            }

            rowmdx.append("Non Empty(");
            for (int index = 0; index < finalDms.size(); index++) {
                rowmdx.append("{").append(finalDms.get(index)).append("}");
                if (index < finalDms.size() - 1) {
                    rowmdx.append(",");
                }
            }
            return rowmdx.append(")").toString();
        }
    }

    /**
     * Builds the row set after row filters. Entry i of rowDms is paired with entry i of
     * getSelectDimension to find its hierarchy, so both lists must have the same length and order.
     * A single entry is returned as is, with no braces or Non Empty.
     */
    @Override
    protected String createRowMdxAfterFiltered(String rowDms) {
        if (StringUtils.isBlank(rowDms)) {
            return null;
        }
        String[] rowDm = rowDms.split(",");
        StringBuilder rowmdx = new StringBuilder();
        if (rowDm.length == 1) {
            return rowDms;
        }
        String[] initRowDms = getSelectRowAxisDm(getSelectDimension());
        List<String> allDms = new ArrayList<String>();
        List<String> finalDms = new ArrayList<String>();
        String hyValue;
        String finalName;
        String finalValue;
        for (int i = 0; i < rowDm.length; i++) {
            String[] dmName;
            dmName = rowDm[i].split("\\.");
            hyValue = getHierarchyFromLevel(initRowDms[i]);
            // An entry without a dot, such as a set name, is kept, while a dotted entry is
            // replaced by the original level plus ".members". E.g. rowDms "set0,[B].[y].[y]" with
            // original "[A].[x].[x],[B].[y].[y]" yields "Non Empty({set0},{[B].[y].[y].members})"
            // when the hierarchies differ.
            finalName = (dmName.length == 1) ? rowDm[i] : initRowDms[i] + ".members";
            if (allDms.indexOf(hyValue) != -1) {
                int pos = allDms.indexOf(hyValue);
                finalValue = finalDms.get(pos) + "," + finalName;
                finalDms.set(pos, finalValue);
            } else {
                allDms.add(hyValue);
                finalDms.add(finalName);
            }
        }

        rowmdx.append("Non Empty(");
        for (int index = 0; index < finalDms.size(); index++) {
            rowmdx.append("{").append(finalDms.get(index)).append("}");
            // allDms and finalDms always have the same size, so this puts a comma only between
            // sets.
            if (index < allDms.size() - 1) {
                rowmdx.append(",");
            }
        }
        return rowmdx.append(")").toString();
    }

    /**
     * Turns one filter node into a slicer condition. Invalid nodes are skipped. Each compare code
     * picks an MDX fragment built from the level name and the bracketed value. The Filter forms
     * and the code 13 form separate their arguments with ';', so a slot holds no ',' until
     * createDataModel converts it.
     */
    @Override
    protected void dealSlice(XMLATreeNodeField dimensionField) {
        if (isNotValidFilterState(dimensionField)) {
            return;
        }
        StringBuilder wh = new StringBuilder();
        //关系符号
        Integer relCharacter = dimensionField.getFirstCompare();
        String dmName = dimensionField.getFirstEditValue().toString();
        String dmHierarchy = getHierarchyFromLevel(dmName);
        //值
        Object value = dealWithCompareValue(dimensionField.getEditValues()[0]);
        //过滤条件
        if (ComparatorUtils.equals(relCharacter, Integer.valueOf(0))) {
            wh.append(dmName).append(".[").append(value).append("]");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(1))) {
            wh.append(dmName).append("-").append(dmName).append(".[").append(value).append("]");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(2))) {
            wh.append("{").append(dmName).append(".[").append(value).append("].NextMember : ")
                    .append(dmName).append(".[").append(value).append("].LastSibling} ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(3))) {
            wh.append("{").append(dmName).append(".[").append(value).append("] : ").append(dmName).append(".[")
                    .append(value).append("].LastSibling} ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(4))) {
            wh.append("{").append(dmName).append(".[").append(value).append("].FirstSibling : ").append(dmName)
                    .append(".[").append(value).append("].PrevMember}  ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(5))) {
            wh.append("{").append(dmName).append(".[").append(value).append("].FirstSibling : ").append(dmName)
                    .append(".[").append(value).append("]}  ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(10))) {
            wh.append("{Filter(").append(dmName).append(";Instr(").append(dmHierarchy).append(".CurrentMember.name;\"").
                    append(value).append("\")>=1)} ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(11))) {
            wh.append("{Filter(").append(dmName).append(";Instr(").append(dmHierarchy).append(".CurrentMember.name;\"").
                    append(value).append("\")=0)} ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(6))) {
            wh.append("{Filter(").append(dmName).append(";Instr(").append(dmHierarchy).append(".CurrentMember.name;\"").
                    append(value).append("\")=1)} ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(12))) {
            wh.append("{").append(dealWithSliceDmConditionIn(value.toString(), dmName)).append("} ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(13))) {
            wh.append("{").append(dealWithDmConditionNotIn(value.toString(), dmName).replace(",", ";")).append("} ");
        }
        //添加过滤条件
        if (isHasSameDm(dmName)) {
            dealWithSliceDm(wh.toString());
        } else {
            StringBuilder where = new StringBuilder();
            // length is the index of the closing ')', so the new condition goes just before it: "
            // where (a)" has length 10, the insert is at 9, giving " where (a,b)".
            int length = whereState.length() - 1;
            whereState = StringUtils.isBlank(whereState) ? where.append(" where (").append(wh.toString()).append(")")
                    .toString() : where.append(whereState).insert(length, wh.insert(0, ",").toString()).toString();
        }
    }

    /**
     * Merges currentState into the slot at sameDmPosition as one braced set joined by ';'. For
     * example, slot "[A].[B].[1]" and current "{[A].[B].[2]}" become "{[A].[B].[1];[A].[B].[2]}".
     * It then rebuilds the whole where clause from the slots.
     */
    private void dealWithSliceDm(String currentState) {
        // The slot list is the text inside " where (...)", split on ','. This only works while
        // the separators inside each condition are still ';'. If sameDmPosition points past the
        // last slot, nothing is changed.
        String[] sliceStates = whereState.substring(whereState.indexOf("(") + 1, whereState.lastIndexOf(")")).split(",");
        if (sameDmPosition > sliceStates.length - 1) {
            return;
        }
        String currentSameDm = sliceStates[sameDmPosition].trim();
        String regex = "^\\{.*\\}$";
        Pattern pat = Pattern.compile(regex);
        Matcher currentMat = pat.matcher(currentState);
        // Outer braces are dropped from both parts so the merged set has a single pair; in
        // currentState every brace is removed, not only the outer ones.
        if (currentMat.matches()) {
            currentState = currentState.replaceAll("[\\{\\}]", StringUtils.EMPTY);
        }
        Matcher mat = pat.matcher(currentSameDm);
        StringBuilder dmState = new StringBuilder();
        if (mat.matches()) {
            String sameDm = currentSameDm.substring(1, currentSameDm.length() - 1);
            dmState.append("{").append(sameDm).append(";").append(currentState).append("}").toString();
        } else {
            dmState.append("{").append(currentSameDm).append(";").append(currentState).append("}").toString();
        }
        sliceStates[sameDmPosition] = dmState.toString();
        StringBuilder sliceSt = new StringBuilder(" where (");
        sliceSt.append(sliceStates[0]);
        for (int i = 1; i < sliceStates.length; i++) {
            sliceSt.append(",").append(sliceStates[i]);
        }
        whereState = sliceSt.append(")").toString();
    }

    /**
     * Derives the dimension by dropping the last dot part of the level, so "[A].[B].[C]" gives
     * "[A].[B]". For a braced expression, the first ';' part is split on parentheses and its last
     * piece is used, so "{Filter([A].[B].[C];x}" also gives "[A].[B]". A listed dimension sets
     * sameDmPosition and returns true; a new one is appended and returns false, so the first
     * condition is always new.
     */
    private boolean isHasSameDm(String dmName) {
        String[] dmArray;
        if (StringUtils.isBlank(dmName)) {
            return false;
        }
        String regex = "^\\{.*\\}$";
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(dmName);
        if (mat.matches()) {
            String[] dmMembers = dmName.replaceAll("[\\{\\}]", StringUtils.EMPTY).split(";");
            String[] members = dmMembers[0].split("[\\(\\)]");
            dmArray = members[members.length - 1].split("\\.");
        } else {
            dmArray = dmName.split("\\.");
        }
        StringBuilder dmBuilder = new StringBuilder();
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
            sameDmPosition = sliceDm.indexOf(dm);
            return true;
        }
        sliceDm.add(dmBuilder.toString());
        return false;
    }

    public void setMdx(String mdxStatement) {
        mdx = mdxStatement;
    }

    public String getMdx() {
        return mdx;
    }

    /**
     * Turns a filter on a row dimension into a named set called "set" plus the dimension's index
     * in selectDm, e.g. "set1" for the second. modifySelectDimension gets that name and index, and
     * the changed-axis flag makes createDataModel use createRowMdxAfterFiltered.
     */
    @Override
    protected void dealSelectRowDm(XMLATreeNodeField field, List<String> selectDm) {

        if (isNotValidFilterState(field)) {
            return;
        }
        // 设置原来的对象名和set对象名的对应关系
        //  selectDm = [[customer].[cnt_name].[cnt_name]]
        String dmName = field.getFirstEditValue().toString();
        int rowDmPosition = selectDm.indexOf(dmName);
        //设置set的名称 set1
        String newSetName = new StringBuilder("set").append(String.valueOf(rowDmPosition)).toString();
        // 更新select Dimension的字段
        modifySelectDimension(newSetName, rowDmPosition);
        setChangedAxisDmName(true);
        StringBuilder ws = new StringBuilder();
        ws.append(" set ").append(newSetName).append(" as ");
        //关系符号
        Integer relCharacter = field.getFirstCompare();
        String dmHierarchy = getHierarchyFromLevel(dmName);
        //值
        Object value = dealWithCompareValue(field.getEditValues()[0]);
        //过滤条件
        if (ComparatorUtils.equals(relCharacter, Integer.valueOf(0))) {
            ws.append(dmName).append(".[").append(value).append("] ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(1))) {
            ws.append(dmName).append("-").append(dmName).append(".[").append(value).append("] ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(2))) {
            ws.append(dmName).append(".[").append(value).append("].NextMember : ")
                    .append(dmName).append(".[").append(value).append("].LastSibling ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(3))) {
            ws.append(dmName).append(".[").append(value).append("] : ").append(dmName).append(".[")
                    .append(value).append("].LastSibling ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(4))) {
            ws.append(dmName).append(".[").append(value).append("].FirstSibling : ").append(dmName)
                    .append(".[").append(value).append("].PrevMember  ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(5))) {
            ws.append(dmName).append(".[").append(value).append("].FirstSibling : ").append(dmName)
                    .append(".[").append(value).append("] ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(10))) {
            // Unlike dealSlice, arguments here are separated by ',' and the Filter is quoted,
            // because with-clause text is never split into slots.
            ws.append("'Filter(").append(dmName).append(",Instr(").append(dmHierarchy).append(".CurrentMember.name,\"").
                    append(value).append("\")>=1)' ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(11))) {
            ws.append("'Filter(").append(dmName).append(",Instr(").append(dmHierarchy).append(".CurrentMember.name,\"").
                    append(value).append("\")=0)' ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(6))) {
            ws.append("'Filter(").append(dmName).append(",Instr(").append(dmHierarchy).append(".CurrentMember.name,\"").
                    append(value).append("\")=1)' ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(12))) {
            ws.append("{").append(dealWithDmConditionIn(value.toString(), dmName)).append("} ");
        } else if (ComparatorUtils.equals(relCharacter, Integer.valueOf(13))) {
            ws.append("{").append(dealWithDmConditionNotIn(value.toString(), dmName)).append("} ");
        }
        //添加过滤条件
        String whState = getWithState();
        // The first set starts the clause with "with"; later sets follow the existing text, giving
        // e.g. "with set set0 as ... set set1 as ...".
        setWithState(StringUtils.isBlank(whState) ? ws.insert(0, "with").toString() : ws.insert(0, whState).toString());
    }

    /**
     * Filter member text is used exactly as given, with no further conversion.
     */
    @Override
    protected String dealDimensionMember(String filterMember) {
        return filterMember;
    }

    /**
     * Splits the comma-separated selection without trimming; blank input gives an empty array
     * rather than one empty entry.
     */
    @Override
    protected String[] getSelectRowAxisDm(String selectDimension) {
        if (StringUtils.isBlank(selectDimension)) {
            return new String[0];
        } else {
            return selectDimension.split(",");
        }
    }
}
