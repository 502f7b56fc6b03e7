// Stand-in for an SAP application server: an in-process system whose users and tables live in H2 (loaded from system.sql) and whose functions SapFunctions registers.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;
import org.h2.tools.RunScript;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class SapSystem {
    /** The instance number this system answers to. */
    static final String SYSNR = "00";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");
    private static SapSystem instance;

    /** A logged-on user's client and one-letter language key. */
    record Session(String client, String language) {
    }

    /** A field of the data dictionary; type is the one-letter ABAP kind C, N, D, T, P, I or F. */
    record Column(String name, String type, int length, String text) {
    }

    final Connection db;
    private final Map<String, DefaultFunctionTemplate> functions = new LinkedHashMap<>();
    private final Map<String, List<Column>> dictionary = new HashMap<>();

    private SapSystem() throws SQLException, IOException {
        db = DriverManager.getConnection("jdbc:h2:mem:");
        try (Reader script = new InputStreamReader(SapSystem.class.getResourceAsStream("system.sql"), StandardCharsets.UTF_8)) {
            RunScript.execute(db, script);
        }
        new SapFunctions(this).register();
    }

    static synchronized SapSystem get() throws JCoException {
        if (instance == null) {
            try {
                instance = new SapSystem();
            } catch (SQLException | IOException e) {
                throw new JCoException("SYSTEM_FAILURE", "The SAP system cannot start: " + e.getMessage());
            }
        }
        return instance;
    }

    void add(DefaultFunctionTemplate template) {
        functions.put(template.name, template);
    }

    DefaultFunctionTemplate function(String name) {
        return functions.get(name);
    }

    List<DefaultFunctionTemplate> functions() {
        return new ArrayList<>(functions.values());
    }

    /** Checks host, instance number and the user's client and password. */
    synchronized Session logon(Properties p) throws JCoException {
        String host = p.getProperty("jco.client.ashost", "").trim();
        String sysnr = p.getProperty("jco.client.sysnr", "").trim();
        // Only a host that resolves to this machine (loopback, the any-local address, or an
        // address on a local network interface) and instance number 00 are accepted; a real SAP
        // application server can be reached on any host the network routes to.
        if (!isThisMachine(host) || !SYSNR.equals(sysnr)) {
            throw new JCoException("COMMUNICATION_FAILURE", "Partner '" + host + "' instance '" + sysnr + "' not reached");
        }
        String client = p.getProperty("jco.client.client", "").trim();
        try (PreparedStatement ps = db.prepareStatement("SELECT 1 FROM SEC.USR02 WHERE MANDT = ? AND BNAME = ? AND PASSWORD = ?")) {
            ps.setString(1, client);
            ps.setString(2, p.getProperty("jco.client.user", "").trim().toUpperCase());
            ps.setString(3, p.getProperty("jco.client.passwd", ""));
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new JCoException("LOGON_FAILURE", "Name or password is incorrect in client '" + client + "'");
                }
            }
        } catch (SQLException e) {
            throw new JCoException("SYSTEM_FAILURE", e.getMessage());
        }
        String lang = p.getProperty("jco.client.lang", "").trim();
        return new Session(client, lang.isEmpty() ? "E" : lang.substring(0, 1).toUpperCase());
    }

    private static boolean isThisMachine(String host) {
        try {
            InetAddress a = InetAddress.getByName(host);
            return !host.isEmpty() && (a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null);
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs a function; the caller's tables get the results and their pointers go to the first row. */
    synchronized void execute(Session session, DefaultFunctionTemplate template, DefaultParameterList imports, DefaultParameterList tables) throws JCoException {
        try {
            template.handler.run(session, imports, tables);
        } catch (SQLException e) {
            throw new JCoException("SYSTEM_FAILURE", e.getMessage());
        } finally {
            for (int i = 0; tables != null && i < tables.getFieldCount(); i++) {
                ((DefaultTable) tables.getValue(i)).firstRow();
            }
        }
    }

    /** The fields of a transparent table in order; empty when the table is unknown. */
    synchronized List<Column> columns(String table) throws SQLException {
        List<Column> columns = dictionary.get(table);
        if (columns == null) {
            columns = new ArrayList<>();
            try (PreparedStatement ps = db.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, REMARKS"
                    + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
                ps.setString(1, table);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String sqlType = rs.getString(2);
                        String type = sqlType.startsWith("CHAR") ? "C" : sqlType.startsWith("DATE") ? "D" : sqlType.startsWith("TIME") ? "T"
                                : sqlType.startsWith("NUMERIC") || sqlType.startsWith("DECIMAL") ? "P" : sqlType.contains("INT") ? "I" : "F";
                        int length = "C".equals(type) ? rs.getInt(3) : "D".equals(type) ? 8 : "T".equals(type) ? 6 : "P".equals(type) ? rs.getInt(4) + 2 : "I".equals(type) ? 11 : 24;
                        String text = rs.getString(5);
                        columns.add(new Column(rs.getString(1), type, length, text == null ? "" : text));
                    }
                }
            }
            dictionary.put(table, columns);
        }
        return columns;
    }

    /** A literal of an Open SQL condition, typed as the field it is compared with (dates yyyyMMdd, times HHmmss). */
    static Object literal(String text, Column column) throws JCoException {
        try {
            switch (column == null ? "C" : column.type()) {
                case "D":
                    return java.sql.Date.valueOf(LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE));
                case "T":
                    return java.sql.Time.valueOf(LocalTime.parse(text, TIME));
                case "P":
                    return new BigDecimal(text.trim());
                case "I":
                    return Long.valueOf(text.trim());
                case "F":
                    return Double.valueOf(text.trim());
                default:
                    return text;
            }
        } catch (RuntimeException e) {
            throw new JCoException("OPTION_NOT_VALID", "'" + text + "' does not suit field " + column.name());
        }
    }

    /** The external form of a column value: dates yyyyMMdd, times HHmmss, numbers plain, null as empty. */
    static String external(ResultSet rs, int index, Column column) throws SQLException {
        switch (column.type()) {
            case "D":
                java.sql.Date d = rs.getDate(index);
                return d == null ? "" : d.toLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE);
            case "T":
                java.sql.Time t = rs.getTime(index);
                return t == null ? "" : t.toLocalTime().format(TIME);
            case "P":
                BigDecimal b = rs.getBigDecimal(index);
                return b == null ? "" : b.toPlainString();
            default:
                String s = rs.getString(index);
                return s == null ? "" : s;
        }
    }
}
