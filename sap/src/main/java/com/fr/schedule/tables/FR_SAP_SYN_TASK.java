/*
 * Declares the database table that stores SAP sync tasks, named by SAPSynTask.TABLE_NAME, for the
 * table-object framework. The constructor sets the existence-check level, getTable names the
 * table, and initColumns fills the inherited column list. The list starts with an auto-increasing
 * integer key, then holds the task's text and integer fields, and ends with a wider transfers
 * column.
 */
package com.fr.schedule.tables;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.schedule.task.SAPSynTask;

import java.sql.Types;

public class FR_SAP_SYN_TASK extends AbstractTableObject{
	
	public FR_SAP_SYN_TASK(){
		super();
		// Sets the inherited existence-check level to 0, the same value SAPObjectTableMapper
		// passes to setCheckTableExistLevel.
		this.checkTableExistLevel = 0;
	}

	@Override
	public Table getTable() {
		return new Table(SAPSynTask.TABLE_NAME);
	}
	
	@Override
	public void initColumns() {
		// The id is a non-null, self-increasing primary key, so stored rows get their ids
		// assigned.
		Column id = new Column("id", Types.INTEGER, new ColumnSize(20));
        id.setPrimaryKey(true);
        id.setAllowNull(false);
        id.setSelfIncrease(true);
        this.columnsList.add(id);       
     
		Column name = new Column("name", Types.VARCHAR, new ColumnSize(255));
		this.columnsList.add(name);
		
		Column description = new Column("description", Types.VARCHAR, new ColumnSize(255));
		this.columnsList.add(description);
		
		Column repeatTime = new Column("repeatTime", Types.VARCHAR, new ColumnSize(20));
		this.columnsList.add(repeatTime);
		
		Column repeatTimes = new Column("repeatTimes", Types.VARCHAR, new ColumnSize(20));
		this.columnsList.add(repeatTimes);
		
		Column count = new Column("counts", Types.INTEGER, new ColumnSize(5));
		this.columnsList.add(count);
		
		Column itriggerId = new Column("itriggerId", Types.INTEGER, new ColumnSize(20));
		this.columnsList.add(itriggerId);
		
		Column task_parameters = new Column("task_parameters", Types.VARCHAR, new ColumnSize(255));
		this.columnsList.add(task_parameters);

		// Size 511 matches the transfers mapper in SAPObjectTableMapper, so keep the two in step.
		Column transfers = new Column("transfers", Types.VARCHAR, new ColumnSize(511));
		this.columnsList.add(transfers);
	}
}
