// Stand-in for SAP JCo 3's record runtime: typed values of the current row, converted on write as the field's ABAP type asks.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoRecordFieldIterator;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DefaultRecord {
    protected final AbstractMetaData meta;

    protected DefaultRecord(AbstractMetaData meta) {
        this.meta = meta;
    }

    /** The values of the current row. */
    protected abstract Object[] row();

    public int getFieldCount() {
        return meta.getFieldCount();
    }

    public AbstractMetaData getMetaData() {
        return meta;
    }

    public Object getValue(int index) {
        return row()[index];
    }

    public Object getValue(String name) {
        return getValue(indexOf(name));
    }

    public String getString(int index) {
        return text(meta.getTypeAsString(index), getValue(index));
    }

    public String getString(String name) {
        return getString(indexOf(name));
    }

    public void setValue(int index, Object value) {
        row()[index] = convert(index, value);
    }

    public void setValue(String name, Object value) {
        setValue(indexOf(name), value);
    }

    public JCoRecordFieldIterator getRecordFieldIterator() {
        int[] next = {0};
        // Each field handed out yields only its string, read when the field is reached, whereas
        // JCo's record fields also give name, type and value.
        return () -> {
            String s = getString(next[0]++);
            return () -> s;
        };
    }

    protected int indexOf(String name) {
        int i = meta.indexOf(name);
        if (i < 0) {
            // An unknown name throws IllegalArgumentException here, whereas JCo throws its
            // JCoRuntimeException for a field that is not a member.
            throw new IllegalArgumentException("Field " + name + " is not a member of " + meta.getName());
        }
        return i;
    }

    /** A new row of initial values; a TABLE field gets an empty table. */
    protected Object[] initialRow() {
        Object[] row = new Object[meta.getFieldCount()];
        for (int i = 0; i < row.length; i++) {
            row[i] = "TABLE".equals(meta.getTypeAsString(i)) ? new DefaultTable(meta.getRecordMetaData(i)) : convert(i, null);
        }
        return row;
    }

    private Object convert(int index, Object v) {
        String type = meta.getTypeAsString(index);
        int length = meta.getLength(index);
        String raw = v == null ? "" : v instanceof Date ? text(type, v) : v.toString();
        String s = raw.trim();
        try {
            switch (type) {
                case "INT":
                case "INT1":
                case "INT2":
                    return v instanceof Number ? ((Number) v).intValue() : s.isEmpty() ? 0 : Integer.parseInt(s);
                case "BCD":
                    return v instanceof BigDecimal ? v : new BigDecimal(s.isEmpty() ? "0" : s);
                case "FLOAT":
                    return v instanceof Number ? ((Number) v).doubleValue() : s.isEmpty() ? 0d : Double.parseDouble(s);
                case "DATE":
                case "TIME":
                    return v instanceof Date ? new Date(((Date) v).getTime()) : s.isEmpty() ? null : format(type).parse(s);
                case "NUM":
                    if (!s.matches("\\d*") || s.length() > length) {
                        throw new NumberFormatException(s);
                    }
                    return "0".repeat(length - s.length()) + s;
                case "TABLE":
                    throw new IllegalArgumentException("Field " + meta.getName(index) + " is a table");
                default:
                    raw = raw.stripTrailing();
                    if (length > 0 && raw.length() > length) {
                        throw new IllegalArgumentException("'" + raw + "' is longer than the " + length + " characters of field " + meta.getName(index));
                    }
                    return raw;
            }
        } catch (NumberFormatException | ParseException e) {
            // A value that cannot be converted gives IllegalArgumentException here, not JCo's
            // ConversionException.
            throw new IllegalArgumentException("Cannot convert '" + s + "' to " + type + " field " + meta.getName(index), e);
        }
    }

    /** The external (SAP) form of a value: dates as yyyyMMdd, times as HHmmss, numbers plain. */
    static String text(String type, Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Date) {
            return format("TIME".equals(type) ? type : "DATE").format(v);
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    private static SimpleDateFormat format(String type) {
        SimpleDateFormat f = new SimpleDateFormat("TIME".equals(type) ? "HHmmss" : "yyyyMMdd");
        f.setLenient(false);
        return f;
    }
}
