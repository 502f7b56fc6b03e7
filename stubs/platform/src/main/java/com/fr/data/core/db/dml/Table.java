// Stand-in for the platform's database table name: an optional schema and a name, written as a "Table" element.
package com.fr.data.core.db.dml;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class Table implements XMLable {
	public static final String XML_TAG = "Table";
	private String schema;
	private String name;

	public Table() {
	}

	public Table(String name) {
		this(null, name);
	}

	public Table(String schema, String name) {
		this.schema = schema;
		this.name = name;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	/** The name for SQL: each part quoted, the schema first when there is one. */
	public String toSQL() {
		return (StringUtils.isBlank(schema) ? "" : quote(schema) + ".") + quote(name);
	}

	public static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			schema = reader.getAttrAsString("schema", null);
			name = reader.getAttrAsString("name", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("schema", schema).attr("name", name).end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
