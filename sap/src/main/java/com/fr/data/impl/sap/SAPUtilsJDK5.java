/*
 * Wraps SAP JCo calls for the data source layer. Each lookup and data method resolves a named
 * connection to a JCoDestination, takes its repository, builds a JCoFunction from a template and
 * clears the repository in a finally block. Lookups for import fields, output columns, table names
 * and function search read parameter metadata or search results. They turn these into SAPInput,
 * SAPOutput, SAPFunction or name arrays, mapping SAP type names through TYPEMAP. Data readers set
 * import values or request tables, execute the function, then copy result rows into a List the
 * caller supplies. Wrappers log failures and return null, while the data readers throw.
 */
package com.fr.data.impl.sap;

import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.rt.AbstractMetaData;
import com.sap.conn.jco.rt.DefaultParameterList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SAPUtilsJDK5 {
    // hash map for data type: SAP data type -> java class type
    private static final Map TYPEMAP = new HashMap() {
        {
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
        }
    };

    public static JCoDestination getConnection(String connectionName) throws Exception {
        // The named connection must be an SAPDatabaseConnection whose getConnection result is a
        // JCoDestination, or one of the two casts throws ClassCastException.
        SAPDatabaseConnection sapDatabaseConnection = (SAPDatabaseConnection) DatasourceManager.getInstance().getConnection(connectionName);
        return (JCoDestination) sapDatabaseConnection.getConnection();
    }

    public static JCoRepository getRepository(JCoDestination des) throws Exception {
        return des.getRepository();
    }

    public static JCoFunctionTemplate getFunctionTemplate(JCoRepository repository, String name) throws Exception {
        return repository.getFunctionTemplate(name);
    }

    public static JCoFunction getFunction(JCoFunctionTemplate funcT) throws Exception {
        return funcT.getFunction();
    }

    public static JCoParameterList getImportParameterList(JCoFunction func) throws Exception {
        return func.getImportParameterList();
    }

    public static JCoParameterList getTableParameterList(JCoFunction func) throws Exception {
        return func.getTableParameterList();
    }

    public static void executeFunction(JCoFunction func, JCoDestination des) throws Exception {
        // Any exception thrown by the call reaches the caller, so a failed call is reported as an
        // error and never read as empty or unchanged output tables.
        func.execute(des);
    }

    public static void quitConnection(JCoRepository repository) throws Exception {
        // Every lookup and data method calls this in its finally block, so the repository is
        // cleared after each use whether the work succeeded or threw.
        repository.clear();
    }

    private static SAPInput[] getBapiInput4DifferentJDK(String connectionName, String bapiName) throws Exception {
        JCoDestination des = getConnection(connectionName);
        JCoRepository repository = getRepository(des);
        try {
            JCoFunctionTemplate funcT = getFunctionTemplate(repository, bapiName);
            JCoFunction func = getFunction(funcT);
            // The cast to DefaultParameterList lets getMetaData return AbstractMetaData, which
            // gives both the field name and its type string by index.
            DefaultParameterList input = (DefaultParameterList) getImportParameterList(func);
            if (input != null) {
                int fieldCount = input.getFieldCount();
                List sapInputs = new ArrayList(fieldCount);
                for (int i = 0; i < fieldCount; i++) {
                    SAPInput sapInput = new SAPInput();
                    // Numbers are 1-based strings, so the third import field gets "3".
                    sapInput.setNo(Integer.toString(i + 1));
                    AbstractMetaData metaData = input.getMetaData();
                    String name = metaData.getName(i);
                    String type = metaData.getTypeAsString(i);
                    sapInput.setParaName(name);
                    sapInput.setType(type);
                    // Each input starts with an empty return name and a parameter name built from
                    // its 0-based index, so the first field is numbered "1" but maps to
                    // "saparam0".
                    sapInput.setReturnName("");
                    String t = (String) TYPEMAP.get(type);
                    // An unmapped SAP type becomes "INVALID" rather than null, so the data type is
                    // never null.
                    sapInput.setDataType(t == null ? "INVALID" : t);
                    sapInput.setCorresPara("saparam" + i);
                    sapInputs.add(sapInput);
                }
                return (SAPInput[]) sapInputs.toArray(new SAPInput[sapInputs.size()]);
            } else {
                // A function with no import list gives an empty array, which lets callers tell "no
                // inputs" apart from the null that getBapiInput returns on failure.
                return new SAPInput[0];
            }
        } finally {
            quitConnection(repository);
        }
    }

    /**
     * On any failure, such as an unknown connection, the error is logged and null comes back
     * instead of an exception.
     */
    public static SAPInput[] getBapiInput(String connectionName, String bapiName) {
        try {
            return getBapiInput4DifferentJDK(connectionName, bapiName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static SAPFunction[] searchFunction(String keyword, String connectionName) {
        try {
            return searchFunction4DifferentJDK(keyword, connectionName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private static SAPFunction[] searchFunction4DifferentJDK(String keyword, String connectionName) throws Exception {
        JCoDestination des = getConnection(connectionName);
        JCoRepository repository = getRepository(des);
        try {
            JCoFunctionTemplate funcT = getFunctionTemplate(repository, "RFC_FUNCTION_SEARCH");
            JCoFunction func = getFunction(funcT);
            // The keyword is upper-cased, trimmed and wrapped in wildcards, so " sales " becomes
            // "*SALES*". A null keyword throws, and searchFunction logs it and returns null.
            String newKeyword = "*" + keyword.toUpperCase().trim() + "*";
            JCoParameterList input = getImportParameterList(func);
            JCoParameterList tables = getTableParameterList(func);
            input.setValue("FUNCNAME", newKeyword);
            // The FUNCTIONS table is fetched before the call and only read after executeFunction,
            // so its rows come from the search.
            JCoTable funcDetail = tables.getTable("FUNCTIONS");
            executeFunction(func, des);
            int rowCount = 0;
            // A null FUNCTIONS table counts as zero rows and yields an empty array.
            if (funcDetail != null) {
                rowCount = funcDetail.getNumRows();
            }
            return getFunctionsValue(rowCount, funcDetail);
        } finally {
            quitConnection(repository);
        }
    }

    private static SAPFunction[] getFunctionsValue(int rowCount, JCoTable funcDetail) {
        // Each row becomes one SAPFunction, numbered from "1". setRow moves the cursor to row i
        // before the four named columns are read.
        SAPFunction[] functions = new SAPFunction[rowCount];
        for (int i = 0; i < rowCount; i++) {
            funcDetail.setRow(i);
            functions[i] = new SAPFunction();
            functions[i].setNO(String.valueOf(i + 1));
            functions[i].setName(funcDetail.getValue("FUNCNAME").toString());
            functions[i].setGroup(funcDetail.getValue("GROUPNAME").toString());
            functions[i].setApplication(funcDetail.getValue("APPL").toString());
            functions[i].setDescription(funcDetail.getValue("STEXT").toString());
        }
        return functions;
    }

    /**
     * Like the other lookups, this one clears the repository in a finally block.
     */
    private static String[] getBapiTablesName4DifferentJDK(String connectionName, String bapiName) throws Exception {
        JCoDestination des = getConnection(connectionName);
        JCoRepository repository = getRepository(des);
        try {
            JCoFunctionTemplate funcT = getFunctionTemplate(repository, bapiName);
            JCoFunction func = getFunction(funcT);
            JCoParameterList tables = getTableParameterList(func);
            if (tables != null) {

                // The field count of the table parameter list is the number of table parameters,
                // so each index i names one table, in the order the metadata lists them.
                int fieldCount = tables.getFieldCount();
                String[] tablesName = new String[fieldCount];

                for (int i = 0; i < fieldCount; i++) {
                    JCoMetaData metaData = tables.getMetaData();
                    String name = metaData.getName(i);
                    tablesName[i] = name;
                }
                return tablesName;
            } else {
                // A function without table parameters gives an empty array; null is kept for
                // failures in getBapiTablesNameByCon.
                return new String[0];
            }
        } finally {
            quitConnection(repository);
        }
    }

    public static SAPOutput[] getBapiOutput(String connectionName, String bapiName, String choosedTable) {
        try {
            // A null table name returns null before any connection is opened.
            if (choosedTable == null) {
                return null;
            } else {
                List outputs = new ArrayList();
                getBapiOutput4DifferentJDK(connectionName, bapiName, choosedTable, outputs);
                return (SAPOutput[]) outputs.toArray(new SAPOutput[0]);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Only the metadata of the chosen table parameter is read, and the function is never executed,
     * so no rows are fetched from SAP.
     */
    private static void getBapiOutput4DifferentJDK(String connectionName, String bapiName, String tableChoosed, List outputs) throws Exception {
        JCoDestination des = getConnection(connectionName);
        JCoRepository repository = getRepository(des);
        try {
            JCoFunctionTemplate funcT = getFunctionTemplate(repository, bapiName);
            JCoFunction func = getFunction(funcT);
            JCoParameterList tables = getTableParameterList(func);
            JCoTable choosedTable = tables.getTable(tableChoosed);
            int fieldCount = choosedTable.getFieldCount();
            String[] tableColumnNames = new String[fieldCount];
            String[] types = new String[fieldCount];
            for (int i = 0; i < fieldCount; i++) {
                JCoMetaData metaData = choosedTable.getMetaData();
                String name = metaData.getName(i);
                tableColumnNames[i] = name;
                types[i] = metaData.getTypeAsString(i);
            }
            // With a null list the metadata is still read, but nothing is recorded.
            if (outputs != null) {
                for (int i = 0; i < tableColumnNames.length; i++) {
                    SAPOutput sapOutput = new SAPOutput();
                    sapOutput.setNo(Integer.toString(i + 1));
                    sapOutput.setColName(tableColumnNames[i]);
                    sapOutput.setType(types[i]);
                    String t = (String) TYPEMAP.get(types[i]);
                    sapOutput.setDataType(t == null ? "INVALID" : t);
                    outputs.add(sapOutput);
                }
            }
        } finally {
            quitConnection(repository);
        }
    }

    /**
     * Builds the same column description of the chosen table as getBapiOutput, through the same
     * helper.
     */
    public static SAPOutput[] getBapiTablesColumnNames(String connectionName, String bapiName, Map inputValue, String choosedTable) {
        try {
            if (choosedTable == null) {
                return null;
            } else {
                List outputs = new ArrayList();
                getBapiOutput4DifferentJDK(connectionName, bapiName, choosedTable, outputs);
                return (SAPOutput[]) outputs.toArray(new SAPOutput[0]);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Order matters: import values are set before executeFunction, and the chosen table and its
     * row count are read only after it, so they reflect the call's result.
     */
    public static void getBapiTableData4DifferentJDK(String connectionName, String bapiName, Map inputValue, String tableChoosed, String[] outnames, List outputs, List tableData) throws Exception {
        JCoDestination des = getConnection(connectionName);
        JCoRepository repository = getRepository(des);
        try {
            JCoFunctionTemplate funcT = getFunctionTemplate(repository, bapiName);
            JCoFunction func = getFunction(funcT);
            JCoParameterList input = getImportParameterList(func);
            // With a null map, every import field keeps the value the new function was created
            // with.
            if (inputValue != null) {
                setBapiInput(input, inputValue);
            }
            JCoParameterList tables = getTableParameterList(func);
            executeFunction(func, des);
            JCoTable choosedTable = tables.getTable(tableChoosed);
            int rowsNum = choosedTable.getNumRows();
            // With a null tableData list the function still runs, but no rows are copied.
            if (tableData != null) {
                saveTableData(choosedTable, rowsNum, outnames, tableData);
            }
        } finally {
            quitConnection(repository);
        }
    }

    /**
     * Copies values by column name, so a shortened output list still finds its columns. Null
     * values become "" so each cell holds a non-null value.
     */
    private static void saveTableData(JCoTable choosedTable, int rowsNum, String[] columnNames, List tableData) throws Exception {
        for (int i = 0; i < rowsNum; i++) {
            // Each row becomes an Object[] sized and ordered by columnNames, so three names over
            // two result rows add two arrays of length three.
            Object[] objs = new Object[columnNames.length];
            for (int j = 0; j < columnNames.length; j++) {
                choosedTable.setRow(i);
                objs[j] = choosedTable.getValue(columnNames[j]);
                if (objs[j] == null) {
                    objs[j] = "";
                }
            }
            tableData.add(objs);
        }
    }

    /**
     * Returns null after logging when the connection, repository or template lookup fails.
     */
    public static String[] getBapiTablesNameByCon(String connectionName, String bapiName) {
        try {
            return getBapiTablesName4DifferentJDK(connectionName, bapiName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Only fields that exist both in the parameter list and in the map are set, and map keys the
     * function does not declare are ignored. Formula values are evaluated first, so the computed
     * result is sent instead of the formula text. Errors are logged and rethrown, so the function
     * never runs with a bad value or with the remaining fields unset.
     */
    private static void setBapiInput(JCoParameterList input, Map valueMap) throws Exception {
        try {
            if (input != null) {
                int fieldCount = input.getFieldCount();
                String[] inputFields = new String[fieldCount];
                // All field names are collected first, and then each one is looked up in the map,
                // so only the function's declared fields are ever set.
                for (int i = 0; i < fieldCount; i++) {
                    JCoMetaData metaData = input.getMetaData();
                    String name = metaData.getName(i);
                    inputFields[i] = name;
                }
                for (int i = 0; i < fieldCount; i++) {
                    if (valueMap.containsKey(inputFields[i])) {
                        Object value = valueMap.get(inputFields[i]);
                        if (value instanceof FormulaProvider) {
                            // Each formula is evaluated on its own through a new Calculator, using
                            // the formula's string form.
                            value = Calculator.createCalculator().eval(String.valueOf(value));
                        }
                        input.setValue(inputFields[i], value);
                    }
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Sets only QUERY_TABLE on RFC_READ_TABLE, executes it, and reads the FIELDS table it returns.
     * Failures are logged and give null.
     */
    public static String[] getTransparentTableColumnNames(String connectionName, String tableName) {
        try {
            JCoDestination des = getConnection(connectionName);
            JCoRepository repository = getRepository(des);
            try {
                JCoFunctionTemplate funcT = getFunctionTemplate(repository, "RFC_READ_TABLE");
                JCoFunction func = getFunction(funcT);
                JCoParameterList input = getImportParameterList(func);

                JCoParameterList tables = getTableParameterList(func);
                JCoTable tableFields = tables.getTable("FIELDS");

                input.setValue("QUERY_TABLE", tableName);


                executeFunction(func, des);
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
                // The repository is cleared on success and on failure alike.
                quitConnection(repository);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }

    }

    /**
     * Fills data with one String[] per result row. The where lines go to OPTIONS and the select
     * names to FIELDS before the call, and the delimited DATA lines are split after it.
     */
    public static void getTransparentTable(String connectionName, String tableName, String[] whereClaus, String[] selectClaus, List data) throws Exception {
        JCoDestination des = getConnection(connectionName);
        JCoRepository repository = getRepository(des);
        try {
            JCoFunctionTemplate funcT = getFunctionTemplate(repository, "RFC_READ_TABLE");
            JCoFunction func = getFunction(funcT);
            JCoParameterList input = getImportParameterList(func);
            setValueOfInput(input, tableName);

            JCoParameterList tables = getTableParameterList(func);
            JCoTable tableOptions = tables.getTable("OPTIONS");
            JCoTable tableFields = tables.getTable("FIELDS");
            JCoTable tableData = tables.getTable("DATA");

            setClauses(tableOptions, tableFields, tableData, whereClaus, selectClaus);
            executeFunction(func, des);

            saveTableData(tableData, data);
        } finally {
            quitConnection(repository);
        }

    }

    private static void setValueOfInput(JCoParameterList input, String tableName) throws Exception {
        input.setValue("QUERY_TABLE", tableName);
        // ROWCOUNT is passed as the string "100000000". The "|" delimiter has to match the
        // separator that addRow splits on, or each row would come back as a single cell.
        input.setValue("ROWCOUNT", "100000000");
        input.setValue("DELIMITER", "|");
    }

    private static void setClauses(JCoTable tableOptions, JCoTable tableFields, JCoTable tableData, String[] whereClaus, String[] selectClaus) throws Exception {
        // Each where string becomes its own OPTIONS row, in the given order.
        if (whereClaus != null) {
            for (int i = 0; i < whereClaus.length; i++) {
                tableOptions.appendRow();
                tableOptions.setValue("TEXT", whereClaus[i]);
            }
        }

        // With a null select list, FIELDS is sent without rows.
        if (selectClaus != null) {
            tableData.clear();
            for (int i = 0; i < selectClaus.length; i++) {
                tableFields.appendRow();
                tableFields.setValue("FIELDNAME", selectClaus[i]);
            }
        }
    }

    public static void saveTableData(JCoTable tableData, List data) throws Exception {
        // One row list is reused. It is copied into a new array and cleared after each line, so
        // each stored String[] holds only its own line's cells.
        ArrayList row = new ArrayList();
        int posFrom;
        int numRows;
        boolean tg;
        numRows = tableData.getNumRows();
        if (numRows > 0) {
            do {
                // Each DATA row is read through its first record field, which holds the whole
                // delimited line, and the split starts at index 0.
                JCoRecordFieldIterator fieldIter = tableData.getRecordFieldIterator();
                JCoRecordField field = fieldIter.nextRecordField();
                String line = field.getString();
                posFrom = 0;
                addRow(posFrom, line, row);
                data.add(row.toArray(new String[0]));
                row.clear();
                // nextRow returns false after the last row and ends the loop. The numRows check
                // keeps an empty table from being read at all.
                tg = tableData.nextRow();
            } while (tg);
        }
    }

    /**
     * Splits the line on "|" from posFrom, trims each piece and adds it to row. For example, "A |
     * B" becomes ["A","B"]. The loop stops when no separator remains, so a separator at index 0
     * gives an empty first cell and the split goes on.
     */
    private static void addRow(int posFrom, String line, ArrayList row) {
        int posTo;
        do {
            posTo = line.indexOf("|", posFrom);
            String s;
            if (posTo < 0)
                s = line.substring(posFrom);
            else {
                s = line.substring(posFrom, posTo);
                // Moving posFrom past the separator means a trailing one adds an empty cell:
                // "A|B|" gives ["A","B",""].
                posFrom = posTo + 1;
            }
            s = s.trim();
            row.add(s);
        } while (posTo >= 0);
    }

    /**
     * FROMCLAUSE and FIELDS are always filled and WHERECLAUSE only when needed. Then
     * EXTRACT_TABLE_DATA runs, and its DATA rows are split by saveDataForV6 into tableData.
     */
    public static void extractTableData(String connectionName, String[] selectClausV6, String[] fromClausV6, String[] whereClausV6, List tableData) throws Exception {
        JCoDestination des = getConnection(connectionName);
        JCoRepository repository = getRepository(des);
        try {
            JCoFunctionTemplate funcT = getFunctionTemplate(repository, "EXTRACT_TABLE_DATA");
            JCoFunction func = getFunction(funcT);
            JCoParameterList tables = getTableParameterList(func);
            populateTable(tables, "FROMCLAUSE", fromClausV6);
            populateTable(tables, "FIELDS", selectClausV6);
            // A null or empty where list sends no WHERECLAUSE rows at all.
            if (whereClausV6 != null && whereClausV6.length > 0) {
                populateTable(tables, "WHERECLAUSE", whereClausV6);
            }

            executeFunction(func, des);
            JCoTable data = tables.getTable("DATA");
            saveDataForV6(data, tableData);
        } finally {
            quitConnection(repository);
        }
    }

    /**
     * Appends one row per value and writes each value to column 0, moving on with nextRow until it
     * returns false. Exceptions, such as a null value array, are logged and swallowed, so the
     * caller goes on to execute with whatever rows were set.
     */
    private static void populateTable(JCoParameterList tables, String tableName, String[] tableValues) throws Exception {
        int i = 0;
        JCoTable table = null;
        try {
            table = tables.getTable(tableName);
            table.appendRows(tableValues.length);
            boolean tg;
            do {
                table.setValue(0, tableValues[i]);
                i++;
                tg = table.nextRow();
            } while (tg);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private static void saveDataForV6(JCoTable data, List tableData) throws Exception {
        ArrayList row = new ArrayList();
        int posFrom;
        int numRows;
        boolean tg;
        numRows = data.getNumRows();
        if (numRows > 0) {
            do {
                JCoRecordFieldIterator fieldIter = data.getRecordFieldIterator();
                JCoRecordField field = fieldIter.nextRecordField();
                String line = field.getString();
                // Starting at 1 skips the line's first character, so "|A|B" gives ["A","B"] and
                // not a leading empty cell.
                posFrom = 1;
                addRow(posFrom, line, row);
                tableData.add(row.toArray(new String[0]));
                row.clear();
                tg = data.nextRow();
            } while (tg);
        }
    }
}
