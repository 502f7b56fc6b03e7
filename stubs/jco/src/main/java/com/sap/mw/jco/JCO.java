// Stand-in for SAP JCo 2's JCO classes: declarations only, since only Java below 5 reaches them; every body throws.
package com.sap.mw.jco;

public class JCO {
    static UnsupportedOperationException absent() {
        return new UnsupportedOperationException("JCo 2 is used only below Java 5; this runtime takes the JCo 3 path");
    }

    /**
     * Throws instead of returning a client built from these logon values, as JCo 2's createClient
     * does, so no JCo 2 connection is ever made under this runtime.
     */
    public static Client createClient(String client, String user, String passwd, String lang, String ashost, String sysnr) {
        throw absent();
    }

    public static class Client {
        private Client() {
        }

        public void connect() {
            throw absent();
        }

        public void disconnect() {
            throw absent();
        }

        public void execute(Function function) {
            throw absent();
        }
    }

    public static class Repository {
        public Repository(String name, Client client) {
            throw absent();
        }

        public FunctionTemplate getFunctionTemplate(String name) {
            throw absent();
        }
    }

    public static class FunctionTemplate {
        public Function getFunction() {
            throw absent();
        }
    }

    public static class Function {
        public ParameterList getImportParameterList() {
            throw absent();
        }

        public ParameterList getTableParameterList() {
            throw absent();
        }
    }

    public static class ParameterList {
        public int getFieldCount() {
            throw absent();
        }

        public IMetaData getMetaData() {
            throw absent();
        }

        public Table getTable(String name) {
            throw absent();
        }

        public void setValue(Object value, String name) {
            throw absent();
        }
    }

    public static class Table {
        public int getNumRows() {
            throw absent();
        }

        public void setRow(int row) {
            throw absent();
        }

        public boolean nextRow() {
            throw absent();
        }

        public void appendRow() {
            throw absent();
        }

        public void appendRows(int count) {
            throw absent();
        }

        public void clear() {
            throw absent();
        }

        public int getFieldCount() {
            throw absent();
        }

        public IMetaData getMetaData() {
            throw absent();
        }

        public Object getValue(String name) {
            throw absent();
        }

        public String getString(int index) {
            throw absent();
        }

        public void setValue(String value, String name) {
            throw absent();
        }

        public void setValue(String value, int index) {
            throw absent();
        }

        public FieldIterator fields() {
            throw absent();
        }
    }

    public static class FieldIterator {
        public Field nextField() {
            throw absent();
        }
    }

    public static class Field {
        public String getString() {
            throw absent();
        }
    }
}
