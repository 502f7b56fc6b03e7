// Stand-in for the platform's data model base.
package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

public abstract class AbstractDataModel implements DataModel {
	/** Whether the row exists, i.e. lies below the row count. */
	protected boolean hasRow(int rowIndex) throws TableDataException {
		return rowIndex >= 0 && rowIndex < getRowCount();
	}
}
