// Stand-in for the platform's schedule context: its database, an H2 file database in the env folder, reached through
// DAO sessions that store each bean through the ObjectTableMapper registered for its class.
package com.fr.fs.schedule;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleContext {
	private static com.fr.third.org.quartz.Scheduler scheduler;
	private static final Map<Class, ObjectTableMapper> MAPPERS = new ConcurrentHashMap<Class, ObjectTableMapper>();

	private static final DAOSession.ConnectionSource DATABASE = new DAOSession.ConnectionSource() {
		public Connection open() throws SQLException {
			File db = new File(FRContext.getCurrentEnv().getFolder(), "platformdb");
			return DriverManager.getConnection("jdbc:h2:file:" + db.getAbsolutePath(), "sa", "");
		}
	};

	/** What the platform does with each output action's and task's mapper when it loads them. */
	public static void registerObjectTableMapper(ObjectTableMapper mapper) {
		MAPPERS.put(mapper.getObjectClass(), mapper);
	}

	/** The platform's scheduler (Quartz, jobs kept in memory), made on first use; the server start starts it. */
	public static synchronized com.fr.third.org.quartz.Scheduler getScheduler() {
		if (scheduler == null) {
			try {
				com.fr.third.org.quartz.impl.DirectSchedulerFactory factory = com.fr.third.org.quartz.impl.DirectSchedulerFactory.getInstance();
				factory.createVolatileScheduler(3);
				scheduler = factory.getScheduler();
			} catch (com.fr.third.org.quartz.SchedulerException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return scheduler;
	}

	/** Shuts the scheduler down, waiting for running jobs; the next getScheduler makes a new one. The server stop calls it. */
	public static synchronized void shutdown() throws com.fr.third.org.quartz.SchedulerException {
		if (scheduler != null) {
			scheduler.shutdown(true);
			scheduler = null;
		}
	}

	public static DAOSession createDAOSession() {
		return new DAOSession(DATABASE, MAPPERS);
	}
}
