package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Writes the rows of a SAP transfer into the export table, one row per call; values are
 * positional, in the order of the transfer's column configs.
 */
public interface SubmitJober {

	/**
	 * conn has auto-commit off and may be shared with other transfers; PCSE commits it.
	 */
	void dealSubmit(Dialect dialect, Connection conn, Object[] values) throws SQLException;

	/**
	 * Called once after the last row.
	 */
	void finish() throws SQLException;
}
