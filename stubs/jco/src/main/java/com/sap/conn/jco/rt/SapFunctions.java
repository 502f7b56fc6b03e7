// Part of the in-process SAP system stand-in: the remote-enabled functions it offers (table reading, function search, general extraction and two BAPI-style functions), each with its parameter metadata and its work.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class SapFunctions {
    private static final int LINE_WIDTH = 512;
    private final SapSystem system;

    SapFunctions(SapSystem system) {
        this.system = system;
    }

    void register() {
        // SAP's RFC_READ_TABLE also takes NO_DATA and ROWSKIPS imports; this template has neither,
        // so rows cannot be skipped and field metadata cannot be asked for alone.
        system.add(new DefaultFunctionTemplate("RFC_READ_TABLE", "ZRFC_TABLES", "S", "Read the rows of a transparent table",
                new AbstractMetaData("IMPORTS").add("QUERY_TABLE", "CHAR", 30).add("DELIMITER", "CHAR", 1).add("ROWCOUNT", "INT", 10),
                new AbstractMetaData("TABLES").table(new AbstractMetaData("OPTIONS").add("TEXT", "CHAR", 72))
                        .table(new AbstractMetaData("FIELDS").add("FIELDNAME", "CHAR", 30).add("OFFSET", "NUM", 6).add("LENGTH", "NUM", 6)
                                .add("TYPE", "CHAR", 1).add("FIELDTEXT", "CHAR", 60))
                        .table(new AbstractMetaData("DATA").add("WA", "CHAR", LINE_WIDTH)),
                this::readTable));
        // SAP's RFC_FUNCTION_SEARCH also takes a GROUPNAME filter; here only FUNCNAME is read and
        // every registered function is searched.
        system.add(new DefaultFunctionTemplate("RFC_FUNCTION_SEARCH", "ZRFC_SEARCH", "S", "Find remote-enabled functions by name pattern",
                new AbstractMetaData("IMPORTS").add("FUNCNAME", "CHAR", 30),
                new AbstractMetaData("TABLES").table(new AbstractMetaData("FUNCTIONS").add("FUNCNAME", "CHAR", 30)
                        .add("GROUPNAME", "CHAR", 26).add("APPL", "CHAR", 1).add("STEXT", "CHAR", 74)),
                this::searchFunctions));
        system.add(new DefaultFunctionTemplate("EXTRACT_TABLE_DATA", "ZRFC_TABLES", "S", "Read fields of joined tables",
                null,
                new AbstractMetaData("TABLES").table(new AbstractMetaData("FROMCLAUSE").add("TEXT", "STRING", 0))
                        .table(new AbstractMetaData("FIELDS").add("TEXT", "STRING", 0))
                        .table(new AbstractMetaData("WHERECLAUSE").add("TEXT", "STRING", 0))
                        .table(new AbstractMetaData("DATA").add("WA", "STRING", 0)),
                this::extract));
        system.add(new DefaultFunctionTemplate("Z_BAPI_MATERIAL_STOCK", "ZMATERIAL", "M", "Stock of materials per plant",
                new AbstractMetaData("IMPORTS").add("PLANT", "CHAR", 4).add("LANGUAGE", "CHAR", 1).add("CREATED_FROM", "DATE", 8)
                        .add("MAX_ROWS", "INT", 10),
                new AbstractMetaData("TABLES").table(new AbstractMetaData("STOCK").add("MATERIAL", "CHAR", 18).add("DESCRIPTION", "CHAR", 40)
                                .add("MATL_TYPE", "CHAR", 4).add("PLANT", "CHAR", 4).add("QUANTITY", "BCD", 15).add("UNIT", "CHAR", 3)
                                .add("CREATED_ON", "DATE", 8))
                        .table(new AbstractMetaData("RETURN").add("TYPE", "CHAR", 1).add("MESSAGE", "CHAR", 220)),
                this::materialStock));
        system.add(new DefaultFunctionTemplate("Z_BAPI_PLANT_LIST", "ZMATERIAL", "M", "List of plants",
                null,
                new AbstractMetaData("TABLES").table(new AbstractMetaData("PLANTS").add("PLANT", "CHAR", 4).add("NAME", "CHAR", 30)
                        .add("CITY", "CHAR", 25).add("COUNTRY", "CHAR", 3)),
                this::plantList));
    }

    /** Selected (or all) fields of one table, filtered by the OPTIONS lines, each row one DATA line of padded values. */
    private void readTable(SapSystem.Session s, DefaultParameterList in, DefaultParameterList tables) throws SQLException, JCoException {
        // No authority check runs here, so NOT_AUTHORIZED, which SAP's RFC_READ_TABLE can raise,
        // never arises.
        OpenSql q = new OpenSql(system, s.client());
        String from = q.table(in.getString("QUERY_TABLE"), null);
        DefaultTable fields = tables.getTable("FIELDS");
        List<OpenSql.Ref> refs = new ArrayList<>();
        for (int i = 0; i < fields.getNumRows(); i++) {
            fields.setRow(i);
            refs.add(q.field(fields.getString("FIELDNAME")));
        }
        if (refs.isEmpty()) {
            for (SapSystem.Column c : system.columns(q.firstAlias())) {
                refs.add(new OpenSql.Ref(q.firstAlias(), c));
            }
        }
        String delimiter = in.getString("DELIMITER");
        int width = -delimiter.length();
        for (OpenSql.Ref r : refs) {
            width += r.column().length() + delimiter.length();
        }
        if (width > LINE_WIDTH) {
            throw new JCoException("DATA_BUFFER_EXCEEDED", "The selected fields need " + width + " characters, more than " + LINE_WIDTH);
        }
        DefaultTable options = tables.getTable("OPTIONS");
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < options.getNumRows(); i++) {
            options.setRow(i);
            where.append(options.getString("TEXT")).append(' ');
        }
        List<String[]> rows = query(q, refs, from, q.condition(where.toString()), (Integer) in.getValue("ROWCOUNT"));
        fields.clear();
        int offset = 0;
        for (OpenSql.Ref r : refs) {
            SapSystem.Column c = r.column();
            fields.appendRow();
            fields.setValue("FIELDNAME", c.name());
            fields.setValue("OFFSET", offset);
            fields.setValue("LENGTH", c.length());
            fields.setValue("TYPE", c.type());
            fields.setValue("FIELDTEXT", c.text());
            offset += c.length() + delimiter.length();
        }
        DefaultTable data = tables.getTable("DATA");
        data.clear();
        for (String[] row : rows) {
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < row.length; j++) {
                int length = refs.get(j).column().length();
                boolean right = "PIF".contains(refs.get(j).column().type());
                line.append(j == 0 ? "" : delimiter).append(String.format("%" + (right ? "" : "-") + length + "s", row[j]));
            }
            data.appendRow();
            data.setValue("WA", line.toString());
        }
    }

    /** Functions whose names match the pattern (* any characters, + one character). */
    private void searchFunctions(SapSystem.Session s, DefaultParameterList in, DefaultParameterList tables) throws JCoException {
        StringBuilder regex = new StringBuilder();
        for (char c : in.getString("FUNCNAME").trim().toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '+' ? "." : Pattern.quote(String.valueOf(c)));
        }
        Pattern pattern = Pattern.compile(regex.length() == 0 ? ".*" : regex.toString(), Pattern.CASE_INSENSITIVE);
        DefaultTable out = tables.getTable("FUNCTIONS");
        out.clear();
        for (DefaultFunctionTemplate f : system.functions()) {
            if (pattern.matcher(f.name).matches()) {
                out.appendRow();
                out.setValue("FUNCNAME", f.name);
                out.setValue("GROUPNAME", f.group);
                out.setValue("APPL", f.application);
                out.setValue("STEXT", f.text);
            }
        }
        if (out.getNumRows() == 0) {
            throw new JCoException("NOTHING_FOUND", "No function matches " + in.getString("FUNCNAME"));
        }
    }

    /** Fields (table~field or field) of the joined tables of FROMCLAUSE, filtered by WHERECLAUSE; each DATA line is "|v1|v2..". */
    private void extract(SapSystem.Session s, DefaultParameterList in, DefaultParameterList tables) throws SQLException, JCoException {
        OpenSql q = new OpenSql(system, s.client());
        String from = q.from(lines(tables.getTable("FROMCLAUSE")));
        DefaultTable fields = tables.getTable("FIELDS");
        List<OpenSql.Ref> refs = new ArrayList<>();
        for (int i = 0; i < fields.getNumRows(); i++) {
            fields.setRow(i);
            refs.add(q.field(fields.getString(0)));
        }
        if (refs.isEmpty()) {
            throw new JCoException("FIELD_NOT_VALID", "No fields are given");
        }
        List<String[]> rows = query(q, refs, from, q.condition(lines(tables.getTable("WHERECLAUSE"))), 0);
        DefaultTable data = tables.getTable("DATA");
        data.clear();
        for (String[] row : rows) {
            data.appendRow();
            data.setValue("WA", "|" + String.join("|", row));
        }
    }

    private static String lines(DefaultTable table) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < table.getNumRows(); i++) {
            table.setRow(i);
            text.append(table.getString(0)).append(' ');
        }
        return text.toString();
    }

    /** Runs SELECT refs FROM from WHERE (condition) AND client, in stored order, as external values. */
    private List<String[]> query(OpenSql q, List<OpenSql.Ref> refs, String from, String condition, int maxRows) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < refs.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(refs.get(i).sql());
        }
        sql.append(" FROM ").append(from);
        if (condition != null) {
            sql.append(" WHERE (").append(condition).append(')');
        }
        String mandt = q.clientCondition(q.firstAlias());
        if (mandt != null) {
            sql.append(condition == null ? " WHERE " : " AND ").append(mandt);
        }
        sql.append(q.orderBy());
        List<String[]> rows = new ArrayList<>();
        try (PreparedStatement ps = system.db.prepareStatement(sql.toString())) {
            for (int i = 0; i < q.params.size(); i++) {
                ps.setObject(i + 1, q.params.get(i));
            }
            ps.setMaxRows(Math.max(maxRows, 0));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String[] row = new String[refs.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = SapSystem.external(rs, i + 1, refs.get(i).column());
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Stock per material and plant with the material's text in the asked (or logon) language. */
    private void materialStock(SapSystem.Session s, DefaultParameterList in, DefaultParameterList tables) throws SQLException {
        String plant = in.getString("PLANT").trim().toUpperCase();
        String language = in.getString("LANGUAGE").trim().toUpperCase();
        java.util.Date createdFrom = (java.util.Date) in.getValue("CREATED_FROM");
        DefaultTable stock = tables.getTable("STOCK");
        DefaultTable messages = tables.getTable("RETURN");
        stock.clear();
        messages.clear();
        messages.appendRow();
        if (!plant.isEmpty() && !exists("SELECT 1 FROM T001W WHERE MANDT = ? AND WERKS = ?", s.client(), plant)) {
            messages.setValue("TYPE", "E");
            messages.setValue("MESSAGE", "Plant " + plant + " does not exist");
            return;
        }
        String sql = "SELECT C.MATNR, T.MAKTX, A.MTART, C.WERKS, C.LABST, A.MEINS, A.ERSDA FROM MARC C"
                + " JOIN MARA A ON A.MANDT = C.MANDT AND A.MATNR = C.MATNR"
                + " LEFT JOIN MAKT T ON T.MANDT = C.MANDT AND T.MATNR = C.MATNR AND T.SPRAS = ?"
                + " WHERE C.MANDT = ?" + (plant.isEmpty() ? "" : " AND C.WERKS = ?") + (createdFrom == null ? "" : " AND A.ERSDA >= ?")
                + " ORDER BY C.WERKS, C.MATNR";
        try (PreparedStatement ps = system.db.prepareStatement(sql)) {
            int p = 1;
            ps.setString(p++, language.isEmpty() ? s.language() : language);
            ps.setString(p++, s.client());
            if (!plant.isEmpty()) {
                ps.setString(p++, plant);
            }
            if (createdFrom != null) {
                ps.setDate(p, new java.sql.Date(createdFrom.getTime()));
            }
            ps.setMaxRows(Math.max((Integer) in.getValue("MAX_ROWS"), 0));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    stock.appendRow();
                    stock.setValue("MATERIAL", rs.getString(1));
                    stock.setValue("DESCRIPTION", rs.getString(2));
                    stock.setValue("MATL_TYPE", rs.getString(3));
                    stock.setValue("PLANT", rs.getString(4));
                    stock.setValue("QUANTITY", rs.getBigDecimal(5));
                    stock.setValue("UNIT", rs.getString(6));
                    stock.setValue("CREATED_ON", rs.getDate(7));
                }
            }
        }
        messages.setValue("TYPE", "S");
        messages.setValue("MESSAGE", stock.getNumRows() + " stock entries selected");
    }

    private void plantList(SapSystem.Session s, DefaultParameterList in, DefaultParameterList tables) throws SQLException {
        DefaultTable plants = tables.getTable("PLANTS");
        plants.clear();
        try (PreparedStatement ps = system.db.prepareStatement("SELECT WERKS, NAME1, ORT01, LAND1 FROM T001W WHERE MANDT = ? ORDER BY WERKS")) {
            ps.setString(1, s.client());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    plants.appendRow();
                    for (int i = 0; i < 4; i++) {
                        plants.setValue(i, rs.getString(i + 1));
                    }
                }
            }
        }
    }

    private boolean exists(String sql, String... values) throws SQLException {
        try (PreparedStatement ps = system.db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }
}
