/*
 * Maps SAPSynTask objects onto the fr_schedule_sapsyn_task table. It reuses the field-column
 * mappers that ItriggerTask exposes for the inherited fields and adds one VARCHAR(511) mapper for
 * transfers.
 */
package com.fr.schedule.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;

import java.sql.Types;

public class SAPObjectTableMapper extends ObjectTableMapper {
	public SAPObjectTableMapper() {
		super();
		setObjectClass(SAPSynTask.class);
		setTable(new Table(SAPSynTask.TABLE_NAME));
		setFieldColumnMappers(new FieldColumnMapper[] {
				ItriggerTask.ID, ItriggerTask.NAME, ItriggerTask.DES,
				ItriggerTask.REPEATTIME, ItriggerTask.REPEATTIMES,
				ItriggerTask.COUNTS, ItriggerTask.ITRIGGER,
				ItriggerTask.TASKPARAMETERS,
				new CommonFieldColumnMapper("transfers", Types.VARCHAR,
						new ColumnSize(511)), });

		// Uses the same existence-check level, 0, as FR_SAP_SYN_TASK.
		setCheckTableExistLevel(0);
	}
}
