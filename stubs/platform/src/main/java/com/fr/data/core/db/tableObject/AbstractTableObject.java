// Stand-in for the platform's table definition: a table and its columns (the DAO creates tables from the
// ObjectTableMappers instead).
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dml.Table;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTableObject {
	protected int checkTableExistLevel;
	protected List<Column> columnsList = new ArrayList<Column>();

	public abstract Table getTable();

	public abstract void initColumns();
}
