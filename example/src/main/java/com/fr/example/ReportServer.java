// The report server start: plays the platform's part for the plug-ins. It starts the base module, registers the
// plug-ins' classes with the ExtraClassManager and serves every registered Service at /ReportServer by its "op".
package com.fr.example;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.web.FSOutputArrayWorkBook;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.push.EntryPusher;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.mobile.FMobileConfig;
import com.fr.mobile.push.FMobileEntryPusher;
import com.fr.mobile.service.FSMobileGetReportCoverAction;
import com.fr.mobile.service.FSMobileQRCodeService;
import com.fr.mobile.service.FSMobileSetReportCoverAction;
import com.fr.module.BaseModule;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.lookandfeel.web.CssFile;
import com.fr.plugin.lookandfeel.web.JavaScriptFile;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.task.SAPObjectTableMapper;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.web.SAPTransferTimerService;
import com.fr.schedule.web.ScheduleForSAPService;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;
import com.fr.widget.plugin.ToOldSwitcherImpl;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor starts the module, registers plug-in classes and builds the op-to-service map.
 * start then runs Jetty with a single servlet at /ReportServer, which picks a service by the
 * request's op and turns exceptions into HTTP status codes. stop and main's join both rely on
 * start having set server.
 */
public class ReportServer {
	/** Settings (system properties); the env folder is FRContext.ENV_PROPERTY or the first argument. */
	public static final String HOST_PROPERTY = "fr.host";
	/**
	 * main falls back to 8075 when neither a second argument nor this property is given.
	 */
	public static final String PORT_PROPERTY = "fr.port";

	/** The ops of this start's own services. */
	public static final String MOBILE_OP = "fr_mobile";
	/**
	 * PAGE_OP and RESOURCE_OP work as a pair: the page links every script and style back through
	 * RESOURCE_OP.
	 */
	public static final String PAGE_OP = "fr_page";
	public static final String RESOURCE_OP = "fr_resource";
	public static final String PUSH_OP = "fr_push";
	public static final String ARRAY_BOOK_OP = "fr_arraybook";

	/**
	 * Started once in the constructor. Its services and its web client file lists are read again
	 * by listedFiles on every page and resource request.
	 */
	private final BaseModule module = new BaseModule();
	/**
	 * Keyed by actionOP. A later service with the same op replaces the earlier one.
	 */
	private final Map<String, Service> services = new LinkedHashMap<String, Service>();
	/**
	 * Null until start runs, so stop and the join in main need start first.
	 */
	private Server server;

	/** Starts the base module, then registers the plug-ins' classes and the services: add new ones here. */
	public ReportServer() {
		// Comes before the registrations, since start marks the ExtraClassManager instance in
		// StableFactory.
		module.start();
		ExtraClassManager extra = ExtraClassManager.getInstance();
		extra.register(new ToOldSwitcherImpl());
		extra.register(new JavaScriptFile());
		extra.register(new CssFile());
		// The shared pusher instance is registered here, so PushService reaches this same object
		// through getAll(EntryPusher.class).
		extra.register(FMobileEntryPusher.getInstance());

		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and cannot
		// take the additions below.
		List<Service> all = new ArrayList<Service>(Arrays.asList(module.service4Register()));
		all.add(new ActionsService(MOBILE_OP, new FSMobileGetReportCoverAction(), new FSMobileSetReportCoverAction()));
		all.add(new PageService());
		all.add(new ResourceService());
		all.add(new PushService());
		all.add(new ArrayBookService());
		all.add(new FSMobileQRCodeService());
		all.add(new ScheduleForSAPService());
		all.add(new SAPTransferTimerService());
		// Runs while the constructor is still going, so the image is cached before start serves
		// any request.
		putQRCodeImage();
		// the schedule's output actions store their settings in the platform's database
		ScheduleContext.registerObjectTableMapper(FTPTransmission.OBJECT_MAPPER);
		ScheduleContext.registerObjectTableMapper(new SAPObjectTableMapper());
		for (Service service : all) {
			services.put(service.actionOP(), service);
		}
	}

	/** The platform's QR code image, here a placeholder PNG, in the attachment cache under FMobileConfig's id. */
	private static void putQRCodeImage() {
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// A blank 21 by 21 one-bit image, encoded as PNG in memory.
			ImageIO.write(new BufferedImage(21, 21, BufferedImage.TYPE_BYTE_BINARY), "png", png);
			String id = FMobileConfig.getInstance().getQrcodeImageID4FS();
			// The cache key, the attachment id and the file name all derive from FMobileConfig's
			// id, so the file is named id + ".png".
			AttachmentSource.putDelegateAttachment(id, new Attachment(id, "image", id + ".png", png.toByteArray()));
		} catch (java.io.IOException e) {
			// A failure is only logged: the server still starts, without the image.
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/** Serves on the host and port (0 picks a free one); gives the port. */
	public int start(String host, int port) throws Exception {
		File folder = FRContext.getCurrentEnv().getFolder();
		// Makes sure the folder used as the resource base exists on a new env. If the folder is
		// already there, mkdirs simply returns false.
		folder.mkdirs();
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		// getRealPath("/") is the env folder, so mobile covers sit in <env>/WEB-INF/resources/mobile/cover.
		context.setResourceBase(folder.getAbsolutePath());
		// Only this exact path is mapped. Every service lives behind it and is chosen by the op
		// parameter.
		context.addServlet(new ServletHolder(new OpServlet()), "/ReportServer");
		// With port 0 the system picks a free port, which is read back from the connector at the
		// end.
		server = new Server(new InetSocketAddress(host, port));
		server.setHandler(context);
		server.start();
		// the platform's scheduler starts with the server, the stored SAP sync tasks that have a fire time left scheduled again
		for (Object task : ScheduleContext.createDAOSession().list(SAPSynTask.class)) {
			// Each stored SAP sync task is checked for a fire time after now. A task with none
			// left, such as a one-off whose time has passed, is not scheduled again.
			if (((SAPSynTask) task).getITrigger().createTrigger().getFireTimeAfter(new java.util.Date()) != null) {
				SAPSynManager.scheduleTask((SAPSynTask) task, false, null);
			}
		}
		// The scheduler starts only after the stored tasks are queued.
		ScheduleContext.getScheduler().start();
		// Gives the connector's actual port, so a caller that passed 0 learns where to connect.
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		// The HTTP server stops first, then the schedule context shuts down.
		server.stop();
		ScheduleContext.shutdown();
	}

	/** Arguments: [env folder] [port]. */
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			// Set before the constructor reads the current env, so the first argument overrides a
			// fr.env given on the command line.
			System.setProperty(FRContext.ENV_PROPERTY, args[0]);
		}
		String host = System.getProperty(HOST_PROPERTY, "localhost");
		// The second argument wins over fr.port. A value that is not a number throws
		// NumberFormatException before anything starts.
		int port = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty(PORT_PROPERTY, "8075"));
		ReportServer reportServer = new ReportServer();
		// Replaces a requested 0 with the real port for the printed address.
		port = reportServer.start(host, port);
		System.out.println("Report server at http://" + host + ":" + port + "/ReportServer, env folder "
				+ FRContext.getCurrentEnv().getFolder());
		// Blocks main until the server stops.
		reportServer.server.join();
	}

	/** The web client's scripts or styles: the base module's, then the plug-in handlers'. */
	private List<String> listedFiles(boolean css) {
		// Rebuilt on every call, so the handlers are read from ExtraClassManager each time. The
		// ArrayList copy is needed because handler paths are appended to it.
		List<String> files = new ArrayList<String>(Arrays.asList(css ? module.getCssFiles4WebClient() : module.getFiles4WebClient()));
		ExtraClassManager extra = ExtraClassManager.getInstance();
		if (css) {
			for (CssFileHandler handler : extra.getAll(CssFileHandler.class)) {
				// Each handler's paths follow the module's own, in registration order.
				files.addAll(Arrays.asList(handler.pathsForFiles()));
			}
		} else {
			for (JavaScriptFileHandler handler : extra.getAll(JavaScriptFileHandler.class)) {
				files.addAll(Arrays.asList(handler.pathsForFiles()));
			}
		}
		return files;
	}

	/**
	 * Every HTTP method goes through service(). Exceptions from a service map to status codes:
	 * NoPrivilegeException gives 401 or 403, FileNotFoundException gives 404, and anything else is
	 * logged and answered with 500.
	 */
	private class OpServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
			String op = req.getParameter("op");
			// A missing op and an unknown op both end in 404.
			Service service = op == null ? null : services.get(op);
			if (service == null) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND, "no service for op " + op);
				return;
			}
			try {
				service.process(req, res, op);
			} catch (NoPrivilegeException e) {
				// No resolvable user (below 0) gets 401 with a Basic challenge so the client can
				// send credentials. A known user without rights gets 403.
				if (getUserID(req) < 0) {
					res.setHeader("WWW-Authenticate", "Basic realm=\"report server\"");
					res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				} else {
					res.sendError(HttpServletResponse.SC_FORBIDDEN);
				}
			} catch (FileNotFoundException e) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			}
		}

		/**
		 * Any exception while looking up the user counts as no user, -1.
		 */
		private long getUserID(HttpServletRequest req) {
			try {
				return ServiceUtils.getCurrentUserID(req);
			} catch (Exception e) {
				return -1L;
			}
		}
	}

	/** Hands a request of its op to the action named by "cmd". */
	private static class ActionsService extends NoSessionIDService {
		private final String op;
		private final ActionNoSessionCMD[] actions;

		ActionsService(String op, ActionNoSessionCMD... actions) {
			this.op = op;
			this.actions = actions;
		}

		public String actionOP() {
			return op;
		}

		/**
		 * The op argument is not used: the map only routes requests with this service's own op
		 * here.
		 */
		public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
			WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
		}
	}

	/** A page that loads the web client's styles and scripts through the resource op. */
	private class PageService extends NoSessionIDService {
		public String actionOP() {
			return PAGE_OP;
		}

		public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
			// Styles go into the head first, then scripts, each in listedFiles order.
			res.setContentType("text/html;charset=UTF-8");
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.println("<!DOCTYPE html>\n<html><head>");
			for (String path : listedFiles(true)) {
				// "&amp;" is how "&" is written inside an HTML attribute, so the browser requests
				// ReportServer?op=fr_resource&path=<path>.
				pw.println("<link rel=\"stylesheet\" href=\"ReportServer?op=" + RESOURCE_OP + "&amp;path=" + path + "\">");
			}
			for (String path : listedFiles(false)) {
				pw.println("<script src=\"ReportServer?op=" + RESOURCE_OP + "&amp;path=" + path + "\"></script>");
			}
			// The body stays empty: the page only loads the resources.
			pw.println("</head><body></body></html>");
			pw.flush();
		}
	}

	/** Serves a listed script or style from the class path by its "path". */
	private class ResourceService extends NoSessionIDService {
		public String actionOP() {
			return RESOURCE_OP;
		}

		public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
			String path = WebUtils.getHTTPRequestParameter(req, "path");
			// The ".css" suffix picks both the list to check and the content type. Any other path
			// is checked against the scripts.
			boolean css = path != null && path.endsWith(".css");
			// Only paths on the listed files are opened. Any other class path resource, such as a
			// .class file, throws FileNotFoundException, and OpServlet answers 404.
			InputStream in = path != null && listedFiles(css).contains(path) ? ReportServer.class.getResourceAsStream(path) : null;
			if (in == null) {
				throw new FileNotFoundException(path);
			}
			res.setContentType((css ? "text/css" : "application/javascript") + ";charset=UTF-8");
			try {
				in.transferTo(res.getOutputStream());
			} finally {
				in.close();
			}
		}
	}

	/** Pushes "message" (a JSON object) to "users" (a JSON array) through each registered entry pusher; root only. */
	private static class PushService extends NoSessionIDService {
		public String actionOP() {
			return PUSH_OP;
		}

		public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
			// Only a root user may push. Anyone else causes NoPrivilegeException, which OpServlet
			// turns into 401 or 403.
			FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
			if (authentication == null || !authentication.isRoot()) {
				throw new NoPrivilegeException();
			}
			// A message or users value that is not valid JSON throws here, and OpServlet answers
			// 500.
			JSONObject message = new JSONObject(WebUtils.getHTTPRequestParameter(req, "message"));
			JSONArray list = new JSONArray(WebUtils.getHTTPRequestParameter(req, "users"));
			String[] users = new String[list.length()];
			// Each array element is read as a string, e.g. ["admin","jack"] becomes
			// {"admin","jack"}.
			for (int i = 0; i < users.length; i++) {
				users[i] = list.getString(i);
			}
			// Every registered pusher gets the same message and users.
			for (EntryPusher pusher : ExtraClassManager.getInstance().getAll(EntryPusher.class)) {
				pusher.pushMessage(message, users);
			}
			PrintWriter pw = WebUtils.createPrintWriter(res);
			// Answers true even when no pusher is registered.
			pw.print(true);
			pw.flush();
		}
	}

	/** Merges the templates of the "path" parameters (one or more) with FSOutputArrayWorkBook; answers the report names. */
	private static class ArrayBookService extends NoSessionIDService {
		public String actionOP() {
			return ARRAY_BOOK_OP;
		}

		public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
			// With no path parameter, an empty array is passed instead of null. Several path
			// parameters keep their request order.
			String[] paths = req.getParameterValues("path");
			PageRWorkBook book = (PageRWorkBook) new FSOutputArrayWorkBook(paths == null ? new String[0] : paths)
					.execute(new HashMap(), null);
			JSONArray names = new JSONArray();
			// The JSON array holds one name per report, in report order.
			for (int i = 0; i < book.getReportCount(); i++) {
				names.put(book.getReportName(i));
			}
			res.setContentType("application/json;charset=UTF-8");
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print(names);
			pw.flush();
		}
	}
}
