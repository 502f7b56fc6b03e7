// Stand-in for the BI server's cube engine: the packages and tables of bi-data.json, their lists and the grouped data.
package com.fr.stub.bi;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class BiCube {

	static final int NUMBER = 0;
	static final int STRING = 1;
	static final int DATE = 3;
	private static final int TARGET_COUNT = 4;
	private static final int SORT_DESC = 1;

	private static class Table {
		String name;
		String text;
		final List<String> fields = new ArrayList<String>();
		final List<String> fieldTexts = new ArrayList<String>();
		final List<Integer> types = new ArrayList<Integer>();
		final List<Object[]> rows = new ArrayList<Object[]>();

		Object get(Object[] row, String field) {
			int i = fields.indexOf(field);
			return i < 0 ? null : row[i];
		}
	}

	/** A many-to-one link: each row of fromTable points at the row of toTable whose toField equals its fromField. */
	private static class Relation {
		String fromTable, fromField, toTable, toField;
	}

	private final Map<String, List<String>> packages = new LinkedHashMap<String, List<String>>();
	private final Map<String, Table> tables = new HashMap<String, Table>();
	private final List<Relation> relations = new ArrayList<Relation>();

	BiCube(InputStream in) throws Exception {
		JSONArray packs = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("packages");
		for (int p = 0; p < packs.length(); p++) {
			JSONObject pack = packs.getJSONObject(p);
			List<String> names = new ArrayList<String>();
			JSONArray ts = pack.getJSONArray("tables");
			for (int i = 0; i < ts.length(); i++) {
				Table t = readTable(ts.getJSONObject(i));
				tables.put(t.name, t);
				names.add(t.name);
			}
			packages.put(pack.getString("name"), names);
			JSONArray rels = pack.optJSONArray("relations");
			for (int i = 0; rels != null && i < rels.length(); i++) {
				String[] from = rels.getJSONArray(i).getString(0).split("\\.");
				String[] to = rels.getJSONArray(i).getString(1).split("\\.");
				Relation r = new Relation();
				r.fromTable = from[0];
				r.fromField = from[1];
				r.toTable = to[0];
				r.toField = to[1];
				relations.add(r);
			}
		}
	}

	private static Table readTable(JSONObject jo) throws JSONException {
		Table t = new Table();
		t.name = jo.getString("name");
		t.text = jo.optString("text", null);
		JSONArray fs = jo.getJSONArray("fields");
		for (int i = 0; i < fs.length(); i++) {
			JSONArray f = fs.getJSONArray(i);
			t.fields.add(f.getString(0));
			t.types.add(f.getInt(1));
			t.fieldTexts.add(f.optString(2, null));
		}
		JSONArray rows = jo.getJSONArray("rows");
		for (int r = 0; r < rows.length(); r++) {
			JSONArray row = rows.getJSONArray(r);
			Object[] values = new Object[t.fields.size()];
			for (int i = 0; i < values.length; i++) {
				if (row.isNull(i)) {
					continue;
				}
				int type = t.types.get(i);
				values[i] = type == NUMBER ? (Object) row.getDouble(i) : type == DATE ? LocalDate.parse(row.getString(i)) : row.getString(i);
			}
			t.rows.add(values);
		}
		return t;
	}

	JSONArray packages() {
		return new JSONArray(packages.keySet());
	}

	/** Every table of the package with its number fields. */
	JSONArray targets(String pack) throws JSONException {
		return tablesJson(tablesOf(pack), true);
	}

	/** The tables of the targets and the tables they reach through a relation, with all their fields. */
	JSONArray dimensions(String pack, JSONArray targets) throws JSONException {
		Set<String> names = new LinkedHashSet<String>();
		for (int i = 0; i < targets.length(); i++) {
			String name = targetTable(targets.getJSONObject(i));
			if (tablesOf(pack).contains(name)) {
				names.add(name);
			}
		}
		for (Relation r : relations) {
			if (names.contains(r.fromTable)) {
				names.add(r.toTable);
			}
		}
		return tablesJson(names, false);
	}

	/** Every table of the package with all its fields. */
	JSONArray fields(String pack) throws JSONException {
		return tablesJson(tablesOf(pack), false);
	}

	private List<String> tablesOf(String pack) {
		List<String> names = packages.get(pack);
		return names == null ? new ArrayList<String>() : names;
	}

	private JSONArray tablesJson(Iterable<String> names, boolean numbersOnly) throws JSONException {
		JSONArray res = new JSONArray();
		for (String name : names) {
			Table t = tables.get(name);
			JSONObject jo = new JSONObject().put("table_name", t.name).putOpt("table_name_text", t.text);
			JSONArray fs = new JSONArray();
			for (int i = 0; i < t.fields.size(); i++) {
				if (!numbersOnly || t.types.get(i) == NUMBER) {
					fs.put(new JSONObject().put("table_name", t.name).putOpt("table_name_text", t.text)
							.put("field_name", t.fields.get(i)).putOpt("field_name_text", t.fieldTexts.get(i))
							.put("field_type", t.types.get(i)));
				}
			}
			res.put(jo.put("fields", fs));
		}
		return res;
	}

	private static String targetTable(JSONObject target) {
		JSONObject element = target.optInt("type") == TARGET_COUNT ? target.optJSONObject("table_infor") : target.optJSONObject("statistics_element");
		return element == null ? null : element.optString("table_name", null);
	}

	/**
	 * The rows of the targets grouped by the dimensions: each target is summed, or its records
	 * counted, over the rows of its table that meet every condition. Columns are the targets, then
	 * the dimensions; rows are sorted by the dimensions in order.
	 */
	EmbeddedTableData load(JSONArray targets, JSONArray dimensions, JSONObject condition) throws JSONException {
		List<JSONObject> dims = elements(dimensions);
		List<JSONObject> conds = elements(condition.optJSONArray("condition"));
		Map<List<Object>, Object[]> groups = new HashMap<List<Object>, Object[]>();
		for (int ti = 0; ti < targets.length(); ti++) {
			JSONObject target = targets.getJSONObject(ti);
			Table t = tables.get(targetTable(target));
			boolean count = target.optInt("type") == TARGET_COUNT;
			String field = count ? null : target.getJSONObject("statistics_element").optString("field_name");
			for (int r = 0; t != null && r < t.rows.size(); r++) {
				Object[] row = t.rows.get(r);
				if (!accept(t, row, conds)) {
					continue;
				}
				List<Object> key = new ArrayList<Object>();
				for (JSONObject dim : dims) {
					key.add(group(value(t, row, dim.getJSONObject("statistics_element")), dim.optInt("group", -1)));
				}
				Object[] acc = groups.computeIfAbsent(key, k -> new Object[targets.length()]);
				Object v = count ? null : t.get(row, field);
				if (count) {
					acc[ti] = acc[ti] == null ? 1 : (Integer) acc[ti] + 1;
				} else if (v instanceof Double) {
					acc[ti] = acc[ti] == null ? (Double) v : (Double) acc[ti] + (Double) v;
				}
			}
		}
		List<List<Object>> keys = new ArrayList<List<Object>>(groups.keySet());
		keys.sort((a, b) -> {
			for (int i = 0; i < dims.size(); i++) {
				int c = compare(a.get(i), b.get(i));
				if (c != 0) {
					return dims.get(i).optJSONObject("sort") != null && dims.get(i).getJSONObject("sort").optInt("type") == SORT_DESC ? -c : c;
				}
			}
			return 0;
		});
		EmbeddedTableData data = new EmbeddedTableData();
		for (int ti = 0; ti < targets.length(); ti++) {
			data.addColumn(targets.getJSONObject(ti).optString("name", targetTable(targets.getJSONObject(ti))));
		}
		for (JSONObject dim : dims) {
			data.addColumn(dim.optString("name"));
		}
		for (List<Object> key : keys) {
			Object[] acc = groups.get(key);
			for (int ti = 0; ti < acc.length; ti++) {
				if (acc[ti] == null && targets.getJSONObject(ti).optInt("type") == TARGET_COUNT) {
					acc[ti] = 0;
				}
			}
			List<Object> row = new ArrayList<Object>(Arrays.asList(acc));
			row.addAll(key);
			data.addRow(row);
		}
		return data;
	}

	/** The entries that name a field; an unmatched dimension or condition arrives as {} and is left out. */
	private static List<JSONObject> elements(JSONArray array) throws JSONException {
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.getJSONObject(i).optJSONObject("statistics_element") != null) {
				res.add(array.getJSONObject(i));
			}
		}
		return res;
	}

	/** The value of a field for a row of table t: its own field, or the field of the row it points at. */
	private Object value(Table t, Object[] row, JSONObject element) {
		String table = element.optString("table_name");
		String field = element.optString("field_name");
		if (t.name.equals(table)) {
			return t.get(row, field);
		}
		for (Relation r : relations) {
			if (r.fromTable.equals(t.name) && r.toTable.equals(table)) {
				Table to = tables.get(table);
				Object k = t.get(row, r.fromField);
				for (Object[] toRow : to.rows) {
					if (Objects.equals(to.get(toRow, r.toField), k)) {
						return to.get(toRow, field);
					}
				}
			}
		}
		return null;
	}

	private static Object group(Object v, int group) {
		if (!(v instanceof LocalDate)) {
			return v;
		}
		LocalDate d = (LocalDate) v;
		switch (group) {
			case 1:
				return d.getYear();
			case 2:
				return (d.getMonthValue() + 2) / 3;
			case 3:
				return d.getMonthValue();
			case 4:
				return d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
			default:
				return java.sql.Date.valueOf(d);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
	}

	private boolean accept(Table t, Object[] row, List<JSONObject> conds) throws JSONException {
		for (JSONObject c : conds) {
			if (!accept(c, value(t, row, c.getJSONObject("statistics_element")))) {
				return false;
			}
		}
		return true;
	}

	/** Types: 0 in, 1 not in (a range or a list), 2 no value, 3 a value, 4 contains, 5 not contains, 6 starts with, 7 ends with. */
	private static boolean accept(JSONObject c, Object v) throws JSONException {
		int type = c.optInt("type");
		if (type == 2 || type == 3) {
			return (v == null) == (type == 2);
		}
		Object value = c.opt("value");
		if (value == null) {
			return true;
		}
		if (v == null) {
			return false;
		}
		boolean in;
		switch (c.optInt("field_type")) {
			case NUMBER:
				JSONObject range = c.getJSONObject("value");
				double x = number(v);
				double min = number(range.opt("min"));
				double max = number(range.opt("max"));
				in = (Double.isNaN(min) || x > min || x == min && range.optBoolean("closemin"))
						&& (Double.isNaN(max) || x < max || x == max && range.optBoolean("closemax"));
				break;
			case DATE:
				LocalDate d = (LocalDate) v;
				LocalDate start = date(c.getJSONObject("value").opt("start"));
				LocalDate end = date(c.getJSONObject("value").opt("end"));
				in = (start == null || !d.isBefore(start)) && (end == null || !d.isAfter(end));
				break;
			default:
				String s = v.toString();
				if (type == 0 || type == 1) {
					JSONArray list = c.optJSONArray("value");
					in = false;
					for (int i = 0; list != null && i < list.length(); i++) {
						in |= list.optString(i).trim().equals(s);
					}
				} else {
					return type == 4 ? s.contains(value.toString()) : type == 5 ? !s.contains(value.toString())
							: type == 6 ? s.startsWith(value.toString()) : type != 7 || s.endsWith(value.toString());
				}
		}
		return type == 1 ? !in : in;
	}

	private static double number(Object o) {
		try {
			return o == null ? Double.NaN : Double.parseDouble(o.toString());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** A date bound: yyyy-MM-dd..., the text of a java.util.Date, or milliseconds; null when missing or unreadable. */
	private static LocalDate date(Object o) {
		if (o instanceof Number) {
			return new Date(((Number) o).longValue()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		}
		String s = o == null ? "" : o.toString().trim();
		if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			return LocalDate.parse(s.substring(0, 10));
		}
		try {
			Date d = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(s);
			return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		} catch (ParseException e) {
			return null;
		}
	}
}
