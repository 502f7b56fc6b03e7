// Stand-in for the BI server: a small HTTP server on loopback that answers the BI cube connection's commands.
package com.fr.stub.bi;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every request carries op=fr_bi_third, fsusername, fspassword and cmd, in the query string or a
 * form body, on any path. A wrong user or password is answered "ERROR_LOGIN"; an unknown or
 * expired session "ERROR_SESSION_TIMEOUT". Settings: the port (first argument or -Dbi.port,
 * default 8090), -Dbi.user and -Dbi.password (default demo/demo).
 */
public class BiServer {

	static final String OP = "fr_bi_third";
	static final String ERROR_LOGIN = "ERROR_LOGIN";
	static final String ERROR_SESSION_TIMEOUT = "ERROR_SESSION_TIMEOUT";
	private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

	private final String user;
	private final String password;
	private final BiCube cube;
	private final HttpServer http;
	private final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();

	public BiServer(int port, String user, String password) throws Exception {
		this.user = user;
		this.password = password;
		this.cube = new BiCube(BiServer.class.getResourceAsStream("bi-data.json"));
		this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("bi.port", "8090"));
		BiServer server = new BiServer(port, System.getProperty("bi.user", "demo"), System.getProperty("bi.password", "demo")).start();
		System.out.println("BI server stand-in on http://localhost:" + server.getPort() + "/");
	}

	public BiServer start() {
		http.start();
		return this;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object reply;
		try {
			reply = answer(params(exchange));
		} catch (Exception e) {
			status = 400;
			reply = String.valueOf(e.getMessage());
		}
		boolean binary = reply instanceof byte[];
		byte[] body = binary ? (byte[]) reply : ascii(reply.toString()).getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", binary ? "application/octet-stream" : "text/plain; charset=GBK");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object answer(Map<String, String> p) throws Exception {
		if (!OP.equals(p.get("op"))) {
			throw new IllegalArgumentException("unknown op: " + p.get("op"));
		}
		if (!user.equals(p.get("fsusername")) || !password.equals(p.get("fspassword"))) {
			return ERROR_LOGIN;
		}
		String cmd = String.valueOf(p.get("cmd"));
		String sessionID = p.get("sessionID");
		if ("test_connection".equals(cmd)) {
			return "OK";
		} else if ("create_session".equals(cmd)) {
			String id = UUID.randomUUID().toString();
			sessions.put(id, System.currentTimeMillis());
			return new JSONObject().put("sessionID", id);
		} else if ("close_session".equals(cmd)) {
			return sessionID != null && sessions.remove(sessionID) != null ? "OK" : ERROR_SESSION_TIMEOUT;
		}
		if (!alive(sessionID)) {
			return ERROR_SESSION_TIMEOUT;
		}
		String pack = p.get("package_name");
		switch (cmd) {
			case "update_session":
				return "OK";
			case "get_all_package":
				return cube.packages();
			case "get_all_targets":
				return cube.targets(pack);
			case "get_all_dimensions":
				return cube.dimensions(pack, new JSONArray(required(p, "targets")));
			case "get_all_fields":
				return cube.fields(pack);
			case "load_data":
				String condition = p.get("condition");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
					out.writeObject(cube.load(new JSONArray(required(p, "targets")), new JSONArray(required(p, "dimensions")),
							new JSONObject(condition == null || condition.isEmpty() ? "{}" : condition)));
				}
				return bytes.toByteArray();
			default:
				throw new IllegalArgumentException("unknown cmd: " + cmd);
		}
	}

	private static String required(Map<String, String> p, String name) {
		if (p.get(name) == null) {
			throw new IllegalArgumentException("missing " + name);
		}
		return p.get(name);
	}

	/** Known and not expired: the session's clock is then reset. */
	private boolean alive(String sessionID) {
		Long last = sessionID == null ? null : sessions.get(sessionID);
		long now = System.currentTimeMillis();
		if (last == null || now - last > SESSION_TIMEOUT) {
			if (last != null) {
				sessions.remove(sessionID);
			}
			return false;
		}
		sessions.put(sessionID, now);
		return true;
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String text : new String[]{query, body}) {
			for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** Replies are read as GBK: every character past ASCII goes out as \\uXXXX. */
	private static String ascii(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}
}
