package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.file.DatasourceManager;
import com.fr.report.core.cal.SingleRowJob;
import com.fr.stable.ListMap;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Submits each calculated row of a SAP transfer into its export table, through the jober its
 * submit type picks. The connection of each export database is opened once, with auto-commit
 * off, and kept in the shared map, so transfers into one database share a transaction; PCSE
 * commits or rolls back and closes them.
 */
public class SAPTransferSingleRowJob implements SingleRowJob {

	private SAPTransfer transfer;
	private ListMap connectionMap;
	/**
	 * Made on the first row and reused for every later row of this transfer, with the dialect of
	 * that first connection.
	 */
	private SubmitJober jober;
	private Dialect dialect;

	public SAPTransferSingleRowJob(SAPTransfer transfer, ListMap connectionMap) {
		this.transfer = transfer;
		this.connectionMap = connectionMap;
	}

	/**
	 * values are the row's cells, in the order of the transfer's column configs.
	 */
	public void dealWithRow(Object[] values) throws Exception {
		Connection conn = getConnection();
		if (jober == null) {
			jober = createJober();
			dialect = DialectFactory.generateDialect(conn);
		}
		jober.dealSubmit(dialect, conn, values);
	}

	/**
	 * A transfer that produced no rows has no jober, so there is nothing to finish.
	 */
	public void finish() throws Exception {
		if (jober != null) {
			jober.finish();
		}
	}

	private SubmitJober createJober() {
		switch (transfer.getSubmitType()) {
			case SAPTransfer.SUBMIT_TYPE_INTELLI:
				return new IntelliJober(transfer.getExportTable(), transfer.getColumnConfigs());
			case SAPTransfer.SUBMIT_TYPE_UPDATE:
				return new UpdateJober(transfer.getExportTable(), transfer.getColumnConfigs());
			case SAPTransfer.SUBMIT_TYPE_DELETE:
				return new DeleteJober(transfer.getExportTable(), transfer.getColumnConfigs());
			// Any other submit type inserts.
			default:
				return new InsertJober(transfer.getExportTable(), transfer.getColumnConfigs());
		}
	}

	/**
	 * The map holds the connection before its first use, so that PCSE can roll it back.
	 */
	private Connection getConnection() throws Exception {
		String name = transfer.getExportDataBaseName();
		Connection conn = (Connection) connectionMap.get(name);
		if (conn == null) {
			com.fr.data.impl.Connection database = DatasourceManager.getInstance().getConnection(name);
			if (database == null) {
				// Fails the row; the exception reaches PCSE, which rolls back every connection
				// opened so far.
				throw new SQLException("No database connection named " + name);
			}
			conn = database.createConnection();
			// Stored before setAutoCommit, so if that call throws PCSE still finds and closes the
			// connection.
			connectionMap.put(name, conn);
			conn.setAutoCommit(false);
		}
		return conn;
	}
}
