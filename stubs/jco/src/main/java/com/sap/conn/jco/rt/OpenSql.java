// Part of the in-process SAP system stand-in: turns Open SQL text (from clauses with joins and aliases, table~field names, where lines) into H2 SQL, checking every name against the data dictionary and passing every literal as a parameter.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OpenSql {
    private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?|[A-Za-z_/][A-Za-z0-9_/]*(?:~[A-Za-z0-9_/]+)?|<>|<=|>=|[=<>(),])\\s*");
    /**
     * Open SQL words outside this set, such as ESCAPE after LIKE, are read as field names here and
     * fail with FIELD_NOT_VALID.
     */
    private static final Set<String> KEYWORDS = Set.of("AND", "OR", "NOT", "LIKE", "IN", "BETWEEN", "IS", "NULL");
    private static final Map<String, String> OPERATORS = Map.of("EQ", "=", "NE", "<>", "LT", "<", "GT", ">", "LE", "<=", "GE", ">=");
    private static final Set<String> JOINS = Set.of("INNER", "LEFT", "JOIN");

    /** A field as reached through a table alias of the from clause. */
    record Ref(String alias, SapSystem.Column column) {
        String sql() {
            return quote(alias) + "." + quote(column.name());
        }
    }

    private final SapSystem system;
    private final String client;
    /** Alias to table, in from-clause order. */
    private final Map<String, String> aliases = new LinkedHashMap<>();
    /** The values of the ? placeholders, in the order of the SQL text built so far. */
    final List<Object> params = new ArrayList<>();

    OpenSql(SapSystem system, String client) {
        this.system = system;
        this.client = client;
    }

    /** Adds a table under an alias; returns its SQL. */
    String table(String name, String alias) throws JCoException, SQLException {
        String table = name.toUpperCase();
        if (system.columns(table).isEmpty()) {
            throw new JCoException("TABLE_NOT_AVAILABLE", "Table " + name + " is not in the data dictionary");
        }
        alias = alias == null ? table : alias.toUpperCase();
        if (aliases.put(alias, table) != null) {
            throw new JCoException("OPTION_NOT_VALID", "Alias " + alias + " is used twice");
        }
        return quote(table) + " " + quote(alias);
    }

    /** "T1 [AS a] { [INNER | LEFT [OUTER]] JOIN T2 [AS b] ON cond }" as SQL; the joined tables' client goes into their ON. */
    String from(String text) throws JCoException, SQLException {
        List<String> t = tokens(text);
        StringBuilder sql = new StringBuilder();
        int i = tableRef(t, 0, sql);
        while (i < t.size()) {
            String join = "INNER";
            if (word(t, i, "INNER")) {
                i++;
            } else if (word(t, i, "LEFT")) {
                join = "LEFT";
                i += word(t, i + 1, "OUTER") ? 2 : 1;
            }
            if (!word(t, i++, "JOIN")) {
                throw new JCoException("OPTION_NOT_VALID", "JOIN expected in the from clause: " + text);
            }
            sql.append(' ').append(join).append(" JOIN ");
            i = tableRef(t, i, sql);
            if (!word(t, i++, "ON")) {
                throw new JCoException("OPTION_NOT_VALID", "ON expected in the from clause: " + text);
            }
            int end = i;
            while (end < t.size() && !JOINS.contains(t.get(end).toUpperCase())) {
                end++;
            }
            sql.append(" ON (").append(condition(t.subList(i, end))).append(')');
            String last = new ArrayList<>(aliases.keySet()).get(aliases.size() - 1);
            String mandt = clientCondition(last);
            if (mandt != null) {
                sql.append(" AND ").append(mandt);
            }
            i = end;
        }
        return sql.toString();
    }

    private int tableRef(List<String> t, int i, StringBuilder sql) throws JCoException, SQLException {
        if (i >= t.size() || !isName(t.get(i))) {
            throw new JCoException("OPTION_NOT_VALID", "Table name expected in the from clause");
        }
        if (word(t, i + 1, "AS")) {
            if (i + 2 >= t.size() || !isName(t.get(i + 2))) {
                throw new JCoException("OPTION_NOT_VALID", "Alias expected after AS");
            }
            sql.append(table(t.get(i), t.get(i + 2)));
            return i + 3;
        }
        sql.append(table(t.get(i), null));
        return i + 1;
    }

    /** Resolves "field", "alias~field" or "table~field" to exactly one field of the tables so far. */
    Ref field(String name) throws JCoException, SQLException {
        String u = name.trim().toUpperCase();
        int tilde = u.indexOf('~');
        String prefix = tilde < 0 ? null : u.substring(0, tilde);
        String field = u.substring(tilde + 1);
        List<Ref> found = new ArrayList<>();
        for (Map.Entry<String, String> e : aliases.entrySet()) {
            if (prefix == null || prefix.equals(e.getKey()) || prefix.equals(e.getValue())) {
                for (SapSystem.Column c : system.columns(e.getValue())) {
                    if (c.name().equals(field)) {
                        found.add(new Ref(e.getKey(), c));
                    }
                }
            }
        }
        if (found.size() != 1) {
            throw new JCoException("FIELD_NOT_VALID", (found.isEmpty() ? "Unknown field " : "Ambiguous field ") + name);
        }
        return found.get(0);
    }

    /** A where or on condition as SQL, or null when the text is blank. */
    String condition(String text) throws JCoException, SQLException {
        List<String> t = tokens(text);
        return t.isEmpty() ? null : condition(t);
    }

    private String condition(List<String> tokens) throws JCoException, SQLException {
        StringBuilder sql = new StringBuilder();
        SapSystem.Column last = null;
        for (String tok : tokens) {
            char c = tok.charAt(0);
            String u = tok.toUpperCase();
            if (c == '\'') {
                params.add(SapSystem.literal(tok.substring(1, tok.length() - 1).replace("''", "'"), last));
                sql.append(" ?");
            } else if (Character.isDigit(c) || c == '-') {
                params.add(SapSystem.literal(tok, last));
                sql.append(" ?");
            } else if (KEYWORDS.contains(u)) {
                sql.append(' ').append(u);
            } else if (OPERATORS.containsKey(u)) {
                sql.append(' ').append(OPERATORS.get(u));
            } else if (isName(tok)) {
                Ref ref = field(tok);
                last = ref.column();
                sql.append(' ').append(ref.sql());
            } else {
                sql.append(' ').append(tok);
            }
        }
        return sql.toString().trim();
    }

    /** "alias.MANDT = ?" for the logon client when the alias's table is client-dependent, else null. */
    String clientCondition(String alias) throws SQLException {
        for (SapSystem.Column c : system.columns(aliases.get(alias))) {
            if ("MANDT".equals(c.name())) {
                params.add(client);
                return quote(alias) + ".\"MANDT\" = ?";
            }
        }
        return null;
    }

    String firstAlias() {
        return aliases.keySet().iterator().next();
    }

    /** Rows in the order they were stored, table by table. */
    String orderBy() {
        StringBuilder sql = new StringBuilder();
        for (String alias : aliases.keySet()) {
            // Ordering each query by every alias's H2 _ROWID_ makes results repeatable, which an
            // Open SQL SELECT without ORDER BY does not promise.
            sql.append(sql.length() == 0 ? " ORDER BY " : ", ").append(quote(alias)).append("._ROWID_");
        }
        return sql.toString();
    }

    static List<String> tokens(String text) throws JCoException {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(text);
        int pos = 0;
        while (pos < text.length() && !text.substring(pos).isBlank()) {
            m.region(pos, text.length());
            if (!m.lookingAt()) {
                throw new JCoException("OPTION_NOT_VALID", "Cannot read '" + text.substring(pos).trim() + "'");
            }
            tokens.add(m.group(1));
            pos = m.end();
        }
        return tokens;
    }

    private static boolean word(List<String> t, int i, String word) {
        return i < t.size() && t.get(i).equalsIgnoreCase(word);
    }

    private static boolean isName(String tok) {
        char c = tok.charAt(0);
        return Character.isLetter(c) || c == '_' || c == '/';
    }

    static String quote(String name) {
        return "\"" + name + "\"";
    }
}
