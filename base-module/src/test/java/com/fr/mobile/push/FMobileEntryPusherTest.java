/*
 * Checks the entry pusher through the log it writes. Each test points fr.env at a fresh temporary
 * folder and clears it afterwards, then pushes a message and reads push.log from that folder.
 */
package com.fr.mobile.push;

import com.fr.general.GeneralUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class FMobileEntryPusherTest {
	@TempDir
	Path env;

	@BeforeEach
	void useEnv() {
		System.setProperty("fr.env", env.toString());
	}

	@AfterEach
	void clearEnv() {
		System.clearProperty("fr.env");
	}

	@Test
	void pushesTheMessageToEachUserOnThisMachineThroughBothApps() throws Exception {
		FMobileEntryPusher.getInstance().pushMessage(
				new com.fr.json.JSONObject("{\"alert\":\"New report\",\"entryid\":12}"), new String[]{"admin", "jack"});

		// One line is expected per app. Both lines carry the same message and the same accounts.
		List<String> lines = Files.readAllLines(env.resolve("push.log"));
		assertEquals(2, lines.size());
		String mac = GeneralUtils.getMacAddress();
		for (String line : lines) {
			JSONObject record = new JSONObject(line);
			// Each account is the user name, a hyphen and this machine's MAC address, in the order
			// the users were given, e.g. admin-<mac> then jack-<mac>.
			assertEquals(new JSONArray().put("admin-" + mac).put("jack-" + mac).toString(), record.getJSONArray("accounts").toString());
			JSONObject message = record.getJSONObject("message");
			assertEquals("New report", message.getString("alert"));
			assertEquals(12, message.getJSONObject("custom").getInt("entryid"));
			assertEquals(1, message.getInt("badge"));
			assertEquals("beep.wav", message.getString("sound"));
		}
		// The two records differ only in environment: 2 on the first line and 1 on the second.
		assertEquals(2, new JSONObject(lines.get(0)).getInt("environment"));
		assertEquals(1, new JSONObject(lines.get(1)).getInt("environment"));
	}

	@Test
	void emptyUserListSendsNothing() throws Exception {
		FMobileEntryPusher.getInstance().pushMessage(new com.fr.json.JSONObject("{\"alert\":\"x\"}"), new String[0]);
		// With no users, not even an empty log file is created.
		assertFalse(Files.exists(env.resolve("push.log")));
	}
}
