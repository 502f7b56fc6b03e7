/*
 * Starts one ReportServer for the whole class, on a free port, with a temporary env that holds
 * users, entries, attachments and the mobile cover folder. The requests then go over HTTP with
 * optional Basic credentials and an optional user agent.
 */
package com.fr.example;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.plugin.lookandfeel.web.CssFile;
import com.fr.plugin.lookandfeel.web.JavaScriptFile;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The jobs of parts 001 and 002 as the report server start joins them, over HTTP. */
class ReportServerTest {
	@TempDir
	static Path env;
	static ReportServer server;
	static String base;
	static Path covers;
	static byte[] png;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("fr.env", env.toString());
		// Both users have the password pw. admin is root with modules 16 and 17, while jack has
		// only 16 and is refused covers with 403 below.
		Files.writeString(env.resolve("privilege.properties"), "admin.id=1\nadmin.password=pw\nadmin.root=true\n"
				+ "admin.modules=16,17\njack.id=2\njack.password=pw\njack.modules=16\n");
		Files.writeString(env.resolve("entries.properties"), "f1.name=Folder\nr2.name=Report\nl3.name=Link\n");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 2 by 1 PNG. Its width of 2 is what the Base64 check reads back.
		ImageIO.write(new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB), "png", out);
		png = out.toByteArray();
		Files.createDirectories(env.resolve("attachments"));
		// a1 and a2 are the attachments that the set-cover request copies into the cover folder.
		Files.write(env.resolve("attachments/a1"), png);
		Files.write(env.resolve("attachments/a2"), png);
		// The folder the server's resource base holds under WEB-INF/resources/mobile/cover.
		covers = Files.createDirectories(env.resolve("WEB-INF/resources/mobile/cover"));
		server = new ReportServer();
		// Port 0 lets the server choose a port, and start returns the real one for the base URL.
		base = "http://localhost:" + server.start("localhost", 0) + "/ReportServer?op=";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		System.clearProperty("fr.env");
	}

	private static HttpURLConnection open(String query, String user, String agent) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + query).openConnection();
		if (user != null) {
			// Sends user:pw Base64-encoded, as Basic authentication expects.
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes()));
		}
		if (agent != null) {
			c.setRequestProperty("User-Agent", agent);
		}
		return c;
	}

	private static byte[] body(HttpURLConnection c) throws Exception {
		// Fails the test unless the status is 200.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static String text(HttpURLConnection c) throws Exception {
		return new String(body(c), StandardCharsets.UTF_8);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	@Test
	void getReportCoverFromCacheThenFromCoverFolderAndAsBase64ToMobile() throws Exception {
		AttachmentSource.putDelegateAttachment("cached", new Attachment("cached", "image", "cached", png));
		// A cover found in the attachment cache comes back as raw bytes with type image/png.
		HttpURLConnection c = open("fr_mobile&cmd=get_report_cover&id=cached", "admin", null);
		assertArrayEquals(png, body(c));
		assertEquals("image/png", c.getContentType());

		Files.write(covers.resolve("c2"), png);
		assertArrayEquals(png, body(open("fr_mobile&cmd=get_report_cover&id=c2", "admin", null)));
		Files.delete(covers.resolve("c2"));
		// The same id still answers with the image after its file is deleted.
		assertArrayEquals(png, body(open("fr_mobile&cmd=get_report_cover&id=c2", "admin", null)));

		// A mobile user agent gets the image as Base64 text instead of bytes.
		String base64 = text(open("fr_mobile&cmd=get_report_cover&id=c2", "admin", "Mozilla/5.0 (iPhone) Mobile"));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
		assertEquals(2, image.getWidth());
	}

	@Test
	void getReportCoverRefusesPathsAndUsersWithoutMobilePrivilege() throws Exception {
		// An id that climbs out of the cover folder gets 404, jack gets 403, and a request without
		// credentials gets 401.
		assertEquals(404, open("fr_mobile&cmd=get_report_cover&id=" + enc("../privilege.properties"), "admin", null).getResponseCode());
		assertEquals(403, open("fr_mobile&cmd=get_report_cover&id=a1", "jack", null).getResponseCode());
		assertEquals(401, open("fr_mobile&cmd=get_report_cover&id=a1", null, null).getResponseCode());
	}

	@Test
	void setReportCoversSavesEntriesCopiesImagesAndDeletesDroppedCovers() throws Exception {
		Files.write(covers.resolve("old"), png);
		// Folder, report and link each map an entry id to a cover id, and del lists cover ids to
		// remove.
		String query = "fr_mobile&cmd=set_report_cover&folder=" + enc("{\"f1\":\"a1\"}") + "&report=" + enc("{\"r2\":\"a2\"}")
				+ "&link=" + enc("{\"l3\":\"x\"}") + "&del=" + enc("[\"old\"]");
		assertEquals("true", text(open(query, "admin", null)));

		Properties entries = new Properties();
		try (InputStream in = Files.newInputStream(env.resolve("entries.properties"))) {
			entries.load(in);
		}
		assertEquals("a1", entries.getProperty("f1.cover"));
		assertEquals("a2", entries.getProperty("r2.cover"));
		assertEquals("x", entries.getProperty("l3.cover"));
		assertArrayEquals(png, Files.readAllBytes(covers.resolve("a1")));
		assertArrayEquals(png, Files.readAllBytes(covers.resolve("a2")));
		// l3's cover x is saved in the entries, but no file x appears in the cover folder.
		assertFalse(Files.exists(covers.resolve("x")));
		assertFalse(Files.exists(covers.resolve("old")));

		// Input that is not JSON is answered with the text false and status 200, not with an error
		// status.
		assertEquals("false", text(open("fr_mobile&cmd=set_report_cover&folder=" + enc("not json"), "admin", null)));
	}

	@Test
	void oldLookScriptsAndStylesAreListedAndServed() throws Exception {
		String page = text(open("fr_page", null, null));
		List<String> paths = new ArrayList<String>(List.of(new JavaScriptFile().pathsForFiles()));
		paths.addAll(List.of(new CssFile().pathsForFiles()));
		// 17 paths from the script and style handlers together.
		assertEquals(17, paths.size());
		for (String path : paths) {
			assertTrue(page.contains("path=" + path), path);
			// Each path must appear on the page and be served with content containing
			// "Placeholder".
			assertTrue(text(open("fr_resource&path=" + enc(path), null, null)).contains("Placeholder"), path);
		}
		// A class file on the class path is refused because it is not a listed path.
		assertEquals(404, open("fr_resource&path=" + enc("/com/fr/example/ReportServer.class"), null, null).getResponseCode());
	}
}
