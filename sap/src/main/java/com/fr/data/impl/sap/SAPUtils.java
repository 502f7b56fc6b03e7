/*
 * Reads metadata and data from an SAP system through the JCo client for a named datasource. Every
 * operation opens a client, wraps it in a repository, and gets a function template and function by
 * name. It then fills the function's import or table parameters, executes it, and disconnects in a
 * finally block. Results come back as SAPInput, SAPOutput and SAPFunction descriptors or table
 * names, or as rows of strings appended to a list the caller supplies. The array-returning public
 * wrappers log any exception and return null, while the data-loading methods throw to their
 * caller.
 */
package com.fr.data.impl.sap;

import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SAPUtils {

    /**
     * Maps a JCo type name, as returned by getTypeAsString, to the name of a Java type; callers
     * look a type up here and store "INVALID" when the key is absent.
     */
    private static final Map TYPEMAP = new HashMap() {{
        put("CHAR", "String");
        put("BYTE", "byte[]");
        put("INT", "Integer");
        put("INT1", "Integer");
        put("INT2", "Integer");
        put("FLOAT", "Double");
        put("BCD", "BigDecimal");
        put("DATE", "Date");
        put("NUM", "String");
        put("STRING", "String");
        put("XSTRING", "byte[]");
        put("DECF16", "Double");
        put("DECF34", "Double");
        put("TIME", "Date");
    }};

    /**
     * 根据数据库连接获取SAP连接
     */
    public static Object getConnection(String connectionName) throws Exception {
        // The cast requires the named connection to be an SAPDatabaseConnection; any other kind
        // fails with a ClassCastException, which the public wrappers log before returning null.
        SAPDatabaseConnection sapDatabaseConnection = (SAPDatabaseConnection) DatasourceManager
                .getInstance().getConnection(connectionName);
        return sapDatabaseConnection.getConnection();
    }

    /**
     * 获取SAP的repository
     */
    public static Object getRepository(Object des) throws Exception {
        // The argument must be a JCO.Client, normally the object from getConnection; the
        // repository is built over that client and is used only to look up function templates.
        return new JCO.Repository("Repository", (JCO.Client) des);
    }

    /**
     * 获取SAP的FunctionTemplate
     */
    public static Object getFunctionTemplate(Object repository, String name) throws Exception {
        // Called reflectively, so an exception thrown inside getFunctionTemplate reaches the
        // caller wrapped in an InvocationTargetException, as do the other reflective getters
        // below.
        return repository.getClass().getMethod("getFunctionTemplate", String.class)
                .invoke(repository, name);
    }

    /**
     * 获取SAP的function
     */
    public static Object getFunction(Object funcT) throws Exception {
        return funcT.getClass().getMethod("getFunction").invoke(funcT);
    }

    /**
     * 获取SAP的输入
     */
    public static Object getImportParameterList(Object func) throws Exception {
        return func.getClass().getMethod("getImportParameterList").invoke(func);
    }

    /**
     * 获取SAP的表参数
     */
    public static Object getTableParameterList(Object func) throws Exception {
        return func.getClass().getMethod("getTableParameterList").invoke(func);
    }

    /**
     * 执行SAP的function
     */
    public static void executeFunction(Object func, Object des) throws Exception {
        ((JCO.Client) des).execute((JCO.Function) func);
    }

    /**
     * 断开和SAP的连接
     */
    public static void quitConnection(Object des, Object repository) throws Exception {
        ((JCO.Client) des).disconnect();
    }

    /**
     * Describes each field of the BAPI's import parameter list as an SAPInput, without executing
     * the function; returns an empty array when the function has no import list.
     */
    private static SAPInput[] getBapiInput4DifferentJDK(String connectionName, String bapiName)
            throws Exception {
        Object des = getConnection(connectionName);
        Object repository = getRepository(des);
        try {
            Object funcT = getFunctionTemplate(repository, bapiName);
            Object func = getFunction(funcT);
            Object input = getImportParameterList(func);
            if (input != null) {
                // The field count is read once and bounds the loop; the metadata is fetched again
                // on each pass and indexed by the same 0-based position.
                Integer fc = (Integer) input.getClass().getMethod("getFieldCount")
                        .invoke(input);
                int fieldCount = fc.intValue();
                List sapInputs = new ArrayList(fieldCount);
                for (int i = 0; i < fieldCount; i++) {
                    SAPInput sapInput = new SAPInput();
                    // Numbering is 1-based for display while the corresponding parameter name is
                    // 0-based, so field 0 gets No "1" and CorresPara "saparam0".
                    sapInput.setNo(Integer.toString(i + 1));
                    Object metaData = input.getClass().getMethod("getMetaData").invoke(input);
                    Object name = metaData.getClass().getMethod("getName", int.class)
                            .invoke(metaData, new Integer(i));
                    String type = (String) metaData.getClass()
                            .getMethod("getTypeAsString", int.class)
                            .invoke(metaData, new Integer(i));
                    sapInput.setParaName((String) name);
                    sapInput.setType(type);
                    sapInput.setReturnName("");
                    // A type missing from TYPEMAP, for example a structure type, leaves DataType
                    // as "INVALID" rather than null.
                    String t = (String) TYPEMAP.get(type);
                    sapInput.setDataType(t == null ? "INVALID" : t);
                    sapInput.setCorresPara("saparam" + i);
                    sapInputs.add(sapInput);
                }
                return (SAPInput[]) sapInputs.toArray(new SAPInput[sapInputs.size()]);
            } else {
                return new SAPInput[0];
            }
        } finally {
            // The client is disconnected whether the loop returns normally or a reflective call
            // throws.
            quitConnection(des, repository);
        }
    }

    /**
     * Returns null only on failure; a BAPI without import fields yields an empty array, so callers
     * can tell the two apart.
     */
    public static SAPInput[] getBapiInput(String connectionName, String bapiName) {
        try {
            return getBapiInput4DifferentJDK(connectionName, bapiName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 获取SAP中RFC函数列表
     */
    public static SAPFunction[] searchFunction(String keyword, String connectionName) {
        try {
            return searchFunction4DifferentJDK(keyword, connectionName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 使用RFC_FUNCTION_SEARCH
     */
    private static SAPFunction[] searchFunction4DifferentJDK(String keyword, String connectionName)
            throws Exception {
        Object des = getConnection(connectionName);
        Object repository = getRepository(des);
        try {
            Object funcT = getFunctionTemplate(repository, "RFC_FUNCTION_SEARCH");
            Object func = getFunction(funcT);
            // 获取模糊匹配的字符串
            String newKeyword = "*" + keyword.toUpperCase().trim() + "*";
            JCO.ParameterList input = (JCO.ParameterList) getImportParameterList(func);
            JCO.ParameterList tables = (JCO.ParameterList) getTableParameterList(func);
            // The pattern built above goes into FUNCNAME; for example, keyword " bapi " becomes
            // "*BAPI*". A null keyword throws before this point, so searchFunction logs the
            // exception and returns null.
            input.setValue(newKeyword, "FUNCNAME");
            // The FUNCTIONS table is obtained before execute and read afterwards; the code relies
            // on this same table object holding the result rows once the call returns.
            JCO.Table funcDetail = tables.getTable("FUNCTIONS");
            executeFunction(func, des);

            int rowCount = 0;
            // A null table gives a row count of 0, so getFunctionsValue returns an empty array
            // instead of failing.
            if (funcDetail != null) {
                rowCount = funcDetail.getNumRows();
            }
            return getFunctionsValue(rowCount, funcDetail);
        } finally {
            quitConnection(des, repository);
        }
    }

    /**
     * Builds one SAPFunction per result row, moving the table cursor with setRow before reading
     * FUNCNAME, GROUPNAME, APPL and STEXT; NO is the 1-based row position.
     */
    private static SAPFunction[] getFunctionsValue(int rowCount, Object funcDetail) {
        SAPFunction[] functions = new SAPFunction[rowCount];
        for (int i = 0; i < rowCount; i++) {
            ((JCO.Table) funcDetail).setRow(i);
            functions[i] = new SAPFunction();
            functions[i].setNO(String.valueOf(i + 1));
            functions[i].setName(((JCO.Table) funcDetail).getValue("FUNCNAME").toString());
            functions[i].setGroup(((JCO.Table) funcDetail).getValue("GROUPNAME").toString());
            functions[i].setApplication(((JCO.Table) funcDetail).getValue("APPL").toString());
            functions[i].setDescription(((JCO.Table) funcDetail).getValue("STEXT").toString());
        }
        return functions;
    }

    /**
     * Lists the names of the BAPI's table parameters in metadata order, without executing it;
     * returns an empty array when there is no table parameter list.
     */
    private static String[] getBapiTablesName4DifferentJDK(String connectionName, String bapiName)
            throws Exception {
        Object des = getConnection(connectionName);
        Object repository = getRepository(des);
        try {
            Object funcT = getFunctionTemplate(repository, bapiName);
            Object func = getFunction(funcT);
            Object tables = getTableParameterList(func);
            if (tables != null) {
                Integer fc = (Integer) tables.getClass().getMethod("getFieldCount").invoke(tables);
                int fieldCount = fc.intValue();
                String[] tablesName = new String[fieldCount];
                for (int i = 0; i < fieldCount; i++) {
                    Object metaData = tables.getClass().getMethod("getMetaData").invoke(tables);
                    Object name = metaData.getClass().getMethod("getName", int.class)
                            .invoke(metaData, new Integer(i));
                    tablesName[i] = (String) name;
                }
                return tablesName;
            } else {
                return new String[0];
            }
        } finally {
            quitConnection(des, repository);
        }
    }

    /**
     * 获取指定BAPI的表的列名
     */
    public static SAPOutput[] getBapiTablesColumnNames(String connectionName, String bapiName,
                                                       Map inputValue, String choosedTable) {
        try {

            // A null table name returns null before any connection is opened.
            if (choosedTable == null) {
                return null;
            }
            List outputs = new ArrayList();
            // With outnames and tableData both null, only column descriptors are collected, but
            // the BAPI is still executed with the given input values.
            getBapiTableData4DifferentJDK(connectionName, bapiName, inputValue, choosedTable, null,
                    outputs, null);
            return (SAPOutput[]) outputs.toArray(new SAPOutput[0]);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Runs the BAPI and reads one of its result tables. It fills outputs with a column descriptor
     * per field and tableData with row arrays, and skips either list when it is null. When
     * tableData is given, outnames must be non-null, because it sets the width of each row array.
     */
    public static void getBapiTableData4DifferentJDK(String connectionName, String bapiName,
                                                     Map inputValue, String tableChoosed, String[] outnames, List outputs, List tableData)
            throws Exception {
        Object des = getConnection(connectionName);
        Object repository = getRepository(des);
        try {
            Object funcT = getFunctionTemplate(repository, bapiName);
            Object func = getFunction(funcT);
            Object input = getImportParameterList(func);
            // With no input map, the import fields keep their default values.
            if (inputValue != null) {
                setBapiInput(input, inputValue);
            }
            Object tables = getTableParameterList(func);
            // Execution happens before getTable, so the table fetched next holds the rows the BAPI
            // returned.
            executeFunction(func, des);
            Object choosedTable = tables.getClass().getMethod("getTable", String.class)
                    .invoke(tables, tableChoosed);

            Object rows = choosedTable.getClass().getMethod("getNumRows").invoke(choosedTable);
            int rowsNum = ((Integer) rows).intValue();
            Object fc = choosedTable.getClass().getMethod("getFieldCount").invoke(choosedTable);
            int fieldCount = ((Integer) fc).intValue();
            // Names and type strings are gathered first because both the descriptor loop and the
            // type lookup index them by field position.
            String[] tableColumnNames = new String[fieldCount];
            String[] types = new String[fieldCount];
            for (int i = 0; i < fieldCount; i++) {
                Object metaData = choosedTable.getClass().getMethod("getMetaData")
                        .invoke(choosedTable);
                Object name = metaData.getClass().getMethod("getName", int.class)
                        .invoke(metaData, new Integer(i));
                tableColumnNames[i] = (String) name;
                types[i] = (String) metaData.getClass()
                        .getMethod("getTypeAsString", int.class).invoke(metaData, new Integer(i));
            }
            if (tableData != null) {
                // Only the columns named in outnames are copied, in that order, and not every
                // column of the table.
                saveTableData(choosedTable, rowsNum, outnames, tableData);
            }

            if (outputs != null) {
                for (int i = 0; i < tableColumnNames.length; i++) {
                    SAPOutput sapOutput = new SAPOutput();
                    sapOutput.setNo(Integer.toString(i + 1));
                    sapOutput.setColName(tableColumnNames[i]);
                    sapOutput.setType(types[i]);
                    // Same fallback as for inputs: unmapped JCo types are reported as "INVALID".
                    String t = (String) TYPEMAP.get(types[i]);
                    sapOutput.setDataType(t == null ? "INVALID" : t);
                    outputs.add(sapOutput);
                }
            }
        } finally {
            quitConnection(des, repository);
        }
    }

    /**
     * Reads columns by name, so a shortened output list still finds its columns. Null cells
     * become "" so every row array is fully filled.
     */
    private static void saveTableData(Object choosedTable, int rowsNum, String[] columnNames, List tableData)
            throws Exception {
        for (int i = 0; i < rowsNum; i++) {
            Object[] objs = new Object[columnNames.length];
            for (int j = 0; j < columnNames.length; j++) {
                // The cursor is set to row i before each getValue, so every value in one objs
                // array comes from the same row.
                choosedTable.getClass().getMethod("setRow", int.class)
                        .invoke(choosedTable, new Integer(i));
                objs[j] = choosedTable.getClass().getMethod("getValue", String.class)
                        .invoke(choosedTable, columnNames[j]);
                if (objs[j] == null) {
                    objs[j] = "";
                }
            }
            tableData.add(objs);
        }
    }

    /**
     * 获取执行指定BAPI后，哪些表有可能返回值
     */
    public static String[] getBapiTablesNameByCon(String connectionName, String bapiName) {
        // Wraps the table-name lookup; any failure is logged and yields null instead of an
        // exception.
        try {
            return getBapiTablesName4DifferentJDK(connectionName, bapiName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 设置bapi输入
     */
    private static void setBapiInput(Object input, Map valueMap) throws Exception {
        // Only import fields whose names appear as keys in valueMap are set; the others keep their
        // defaults. Errors are logged and rethrown, so the function never runs with the values
        // set so far.
        try {
            if (input != null) {
                // Field names are collected in a first pass, and a second pass writes the values,
                // matching each name against the map with containsKey.
                int fieldCount = ((JCO.ParameterList) input).getFieldCount();
                String[] inputFields = new String[fieldCount];
                for (int i = 0; i < fieldCount; i++) {
                    IMetaData metaData = ((JCO.ParameterList) input).getMetaData();
                    String name = metaData.getName(i);
                    inputFields[i] = name;
                }
                for (int i = 0; i < fieldCount; i++) {
                    if (valueMap.containsKey(inputFields[i])) {
                        Object value = valueMap.get(inputFields[i]);
                        if (value instanceof FormulaProvider) {
                            // A formula value is replaced by the result of evaluating its string
                            // form with a new Calculator, and that result is what gets set on the
                            // field.
                            value = Calculator.createCalculator().eval(String.valueOf(value));
                        }
                        ((JCO.ParameterList) input).setValue(value, inputFields[i]);
                    }
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // Rethrowing lets getBapiTableData4DifferentJDK abandon the call; its finally block
            // still disconnects the client.
            throw e;
        }
    }

    /**
     * 透明表名不能为空. 如果透明表不存在或者没有数据，则返回0长度的数组。
     * 使用RFC_READ_TABLE
     */
    public static String[] getTransparentTableColumnNames(String connectionName, String tableName) {
        // Executes RFC_READ_TABLE with only QUERY_TABLE set. After the call, each row of the
        // FIELDS table describes one column of the queried table.
        try {
            Object des = getConnection(connectionName);
            Object repository = getRepository(des);
            try {
                Object funcT = getFunctionTemplate(repository, "RFC_READ_TABLE");
                Object func = getFunction(funcT);
                JCO.ParameterList input = (JCO.ParameterList) getImportParameterList(func);
                JCO.ParameterList tables = (JCO.ParameterList) getTableParameterList(func);
                JCO.Table tableFields = tables.getTable("FIELDS");
                input.setValue(tableName, "QUERY_TABLE");
                executeFunction(func, des);
                // One FIELDS row per column, so the row count is the number of column names; a
                // table without fields gives a 0-length array.
                int rowsNum = tableFields.getNumRows();
                String[] columnNames = new String[rowsNum];
                for (int i = 0; i < rowsNum; i++) {
                    tableFields.setRow(i);
                    // Column 0 of each FIELDS row is taken as the column name.
                    String name = tableFields.getString(0);
                    columnNames[i] = name;
                }
                return columnNames;
            } finally {
                // The connection is closed whether or not an exception occurred.
                quitConnection(des, repository);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        // Any exception, including a failed connection, is logged and the method returns null.
        return null;
    }

    /**
     * 获取透明表的内容
     */
    public static void getTransparentTable(String connectionName, String tableName,
                                           String[] whereClaus, String[] selectClaus, List data) throws Exception {
        // Reads a transparent table with RFC_READ_TABLE. Each DATA row is split on "|" into a
        // String[] that is appended to data. Exceptions go to the caller, and the client is still
        // disconnected.
        Object des = getConnection(connectionName);
        Object repository = getRepository(des);
        try {
            Object funcT = getFunctionTemplate(repository, "RFC_READ_TABLE");

            Object func = getFunction(funcT);
            Object input = getImportParameterList(func);

            Object tables = getTableParameterList(func);
            // The query table, row limit and delimiter are set before the OPTIONS, FIELDS and DATA
            // tables are filled and the function is executed.
            setValueOfInput(input, tableName);
            Object tableOptions = tables.getClass().getMethod("getTable", String.class)
                    .invoke(tables, "OPTIONS");
            Object tableFields = tables.getClass().getMethod("getTable", String.class)
                    .invoke(tables, "FIELDS");
            Object tableData = tables.getClass().getMethod("getTable", String.class)
                    .invoke(tables, "DATA");
            // Where-clause lines and the requested field names must be in place before execute,
            // since RFC_READ_TABLE reads them as input tables.
            setClauses(tableOptions, tableFields, tableData, whereClaus, selectClaus);
            executeFunction(func, des);
            // Uses the public two-argument saveTableData, which splits each DATA line on the
            // delimiter set above.
            saveTableData(tableData, data);
        } finally {
            quitConnection(des, repository);
        }
    }

    /**
     * DELIMITER "|" must match the separator that addRow splits on. ROWCOUNT caps how many rows
     * RFC_READ_TABLE returns at the value given here.
     */
    private static void setValueOfInput(Object input, String tableName)
            throws Exception {
        ((JCO.ParameterList) input).setValue(tableName, "QUERY_TABLE");
        ((JCO.ParameterList) input).setValue("100000000", "ROWCOUNT");
        ((JCO.ParameterList) input).setValue("|", "DELIMITER");
    }

    /**
     * Each where-clause string becomes one OPTIONS row in its TEXT column, and each select field
     * becomes one FIELDS row in FIELDNAME; null arrays leave the matching table untouched.
     */
    private static void setClauses(Object tableOptions,
                                   Object tableFields, Object tableData, String[] whereClaus, String[] selectClaus)
            throws Exception {
        if (whereClaus != null) {
            for (int i = 0; i < whereClaus.length; i++) {
                ((JCO.Table) tableOptions).appendRow();
                ((JCO.Table) tableOptions).setValue(whereClaus[i], "TEXT");
            }
        }
        // Only when fields are selected is the DATA table cleared before the field rows are
        // appended.
        if (selectClaus != null) {
            ((JCO.Table) tableData).clear();
            for (int i = 0; i < selectClaus.length; i++) {
                ((JCO.Table) tableFields).appendRow();
                ((JCO.Table) tableFields).setValue(selectClaus[i], "FIELDNAME");
            }
        }
    }

    /**
     * 将SAP提取的数据保存到List中
     */
    public static void saveTableData(Object tableData, List data) throws Exception {
        // Only the first field of each DATA row is read, and it is split into cells by addRow
        // starting at position 0; zero rows add nothing to data.
        ArrayList row = new ArrayList();
        int posFrom = 0;
        int numRows = ((JCO.Table) tableData).getNumRows();
        if (numRows > 0) {
            boolean tg = false;
            do {
                JCO.FieldIterator fieldIter = ((JCO.Table) tableData).fields();
                JCO.Field field = fieldIter.nextField();
                String line = field.getString();
                posFrom = 0;
                addRow(posFrom, line, row);

                // The row is copied into a new array before it is cleared, so the single reused
                // list never leaks between rows.
                data.add(row.toArray(new String[0]));
                row.clear();

                tg = ((JCO.Table) tableData).nextRow();
            } while (tg);
        }
    }

    /**
     * 按"|"拆分一行数据，去掉首尾空格后加入row
     */
    private static void addRow(int posFrom, String line, ArrayList row) {
        // Splits on "|" from posFrom and adds each trimmed piece, ending after the piece that has
        // no following delimiter. For example, "A | B|C" from position 0 adds "A", "B" and "C"; a
        // line without "|" adds one cell.
        int posTo;
        String s;
        do {

            posTo = line.indexOf("|", posFrom);
            // No delimiter is left, so the rest of the line is the last cell and the loop stops.
            if (posTo < 0) {
                s = line.substring(posFrom);
            } else {
                s = line.substring(posFrom, posTo);
                // Moves past the delimiter so the next search starts at the following cell.
                posFrom = posTo + 1;
            }
            // Trimming removes the padding around fixed-width values, so "  42 " is stored as
            // "42".
            s = s.trim();
            row.add(s);
        } while (posTo >= 0);
    }

    /**
     * 使用EXTRACT_TABLE_DATA
     */
    public static void extractTableData(String connectionName, String[] selectClausV6, String[] fromClausV6,
                                        String[] whereClausV6, List tableData) throws Exception {
        // Runs EXTRACT_TABLE_DATA, passing the from, select and optional where clauses as table
        // parameters. The result comes back in the DATA table, whose rows are split into String[]
        // cells and appended to tableData.
        Object des = getConnection(connectionName);
        Object repository = getRepository(des);
        try {
            Object funcT = getFunctionTemplate(repository, "EXTRACT_TABLE_DATA");
            Object func = getFunction(funcT);
            Object tables = getTableParameterList(func);
            populateTable(tables, "FROMCLAUSE", fromClausV6);
            populateTable(tables, "FIELDS", selectClausV6);
            // The where clause is optional; a null or empty array leaves WHERECLAUSE unfilled.
            if (whereClausV6 != null && whereClausV6.length > 0) {
                populateTable(tables, "WHERECLAUSE", whereClausV6);
            }
            executeFunction(func, des);
            // DATA is fetched after execute, so it holds the returned lines.
            Object data = tables.getClass().getMethod("getTable", String.class).invoke(tables, "DATA");

            saveDataForV6(data, tableData);
        } finally {
            quitConnection(des, repository);
        }
    }

    /**
     * Appends one row per value and writes each value into column 0 while advancing with nextRow.
     * Any exception, including a null value array, is only logged, so the caller goes on to
     * execute.
     */
    private static void populateTable(Object tables, String tableName, String[] tableValues)
            throws Exception {
        int i = 0;
        Object table = null;
        try {
            table = ((JCO.ParameterList) tables)
                    .getTable(tableName);
            ((JCO.Table) table).appendRows(tableValues.length);
            boolean tg = false;
            do {
                ((JCO.Table) table).setValue(tableValues[i], 0);
                i++;
                tg = ((JCO.Table) table).nextRow();
            } while (tg);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Same row handling as the public saveTableData, except splitting starts at position 1, so the
     * first character of each line is skipped. For example, "|A|B|" adds "A", "B" and a final "".
     */
    private static void saveDataForV6(Object data, List tableData) throws Exception {
        ArrayList row = new ArrayList();
        int posFrom = 1;
        int numRows = ((JCO.Table) data).getNumRows();
        if (numRows > 0) {
            boolean tg = false;
            do {
                JCO.FieldIterator fieldIter = ((JCO.Table) data).fields();
                JCO.Field field = fieldIter.nextField();
                String line = field.getString();
                posFrom = 1;
                addRow(posFrom, line, row);

                tableData.add(row.toArray(new String[0]));
                row.clear();
                tg = ((JCO.Table) data).nextRow();
            } while (tg);
        }
    }
}
