/*
 * Runs an embedded FTP server on a free localhost port with a single user who may write into
 * home/out, and points an FTPTransmission at it. The tests upload real files and check their
 * bytes, check that file handles and server connections are closed afterwards, and check that a
 * missing file surfaces as FTPException. They also round-trip the transmission's JSON config,
 * including the id a DAO save gives it, and its defaults.
 */
package com.fr.schedule.output;

import com.fr.fs.schedule.ScheduleContext;
import com.fr.json.JSONObject;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FTPTransmissionTest {

    @TempDir
    File dir;
    private FtpServer server;
    private FTPTransmission ftp;

    @BeforeEach
    void startServer() throws Exception {
        // The user's home and its out folder, which the save path "out" set below refers to, exist
        // before any upload.
        File home = new File(dir, "home");
        new File(home, "out").mkdirs();
        BaseUser user = new BaseUser();
        user.setName("fr");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // Without write permission the server would refuse the uploads.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // With the clear-text encryptor, the stored password compares directly against "secret" as
        // sent at login.
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager manager = users.createUserManager();
        manager.save(user);

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("localhost");
        listener.setPort(0);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(manager);
        server = factory.createServer();
        server.start();

        ftp = new FTPTransmission();
        ftp.setServerAddress("localhost");
        ftp.setPort(((DefaultFtpServer) server).getListener("default").getPort());
        ftp.setSavePath("out");
        ftp.setUsername("fr");
        ftp.setPassword("secret");
        // stopServer clears this property again, so it holds only during one test.
        System.setProperty("fr.env", new File(dir, "env").getPath());
    }

    @AfterEach
    void stopServer() {
        server.stop();
        System.clearProperty("fr.env");
    }

    private File file(String name, byte[] bytes) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The server writes the file once the data connection closes, so its arrival is awaited. */
    private byte[] uploaded(String name, int length) throws Exception {
        // The check runs at most 100 times, 50 ms apart, so it waits about 5 seconds. A file that
        // is still short is read as it stands and fails the byte comparison, and one that never
        // appears makes readAllBytes throw.
        File f = new File(dir, "home/out/" + name);
        for (int i = 0; i < 100 && (!f.isFile() || f.length() < length); i++) {
            Thread.sleep(50);
        }
        return Files.readAllBytes(f.toPath());
    }

    @Test
    void uploadsEachGeneratedFileInBinary() throws Exception {
        // The (byte) i cast wraps every 256 values, so the 3000 bytes cover each byte value more
        // than once.
        byte[] binary = new byte[3000];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = (byte) i;
        }
        // CRLF, a bare LF and a bare CR come back unchanged only if the transfer is binary rather
        // than ASCII.
        byte[] text = "a\r\nb\nc\r".getBytes("UTF-8");
        File[] generated = {file("report.pdf", binary), file("report.txt", text)};

        ftp.doFileAction(ftp.getFilesToDealWith(generated));

        assertArrayEquals(binary, uploaded("report.pdf", binary.length));
        assertArrayEquals(text, uploaded("report.txt", text.length));
        // every file read and the control connection are closed once the upload ends
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(generated[0].getCanonicalPath(), fd.getCanonicalPath());
        }
        // The server may finish a logout after the client returns, so the connection count is
        // polled on the same 100 × 50 ms schedule before the check.
        FtpStatistics statistics = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
        for (int i = 0; i < 100 && statistics.getCurrentConnectionNumber() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, statistics.getCurrentConnectionNumber());
    }

    @Test
    void aMissingFileFails() {
        // A file that was never generated must fail as FTPException whose cause is an IOException,
        // not as a raw exception.
        FTPException e = assertThrows(FTPException.class,
                () -> ftp.doFileAction(new File[]{new File(dir, "never-generated.pdf")}));
        assertInstanceOf(IOException.class, e.getCause());
    }

    @Test
    void jsonRoundTripLoadsTheStoredAction() throws Exception {
        // The mapper is registered before the save so the DAO session can store ftp, and the id
        // that save gives it must survive the JSON round trip.
        ScheduleContext.registerObjectTableMapper(ftp.objectTableMapper2Register());
        ScheduleContext.createDAOSession().saveOrUpdate(ftp);

        FTPTransmission read = (FTPTransmission) new FTPTransmission().analyzeJSON(ftp.createJSONConfig());

        assertEquals(ftp.getId(), read.getId());
        // Comparing the serialised configs checks every field written to JSON, not just the id.
        assertEquals(ftp.createJSONConfig().toString(), read.createJSONConfig().toString());
    }

    @Test
    void jsonDefaults() {
        // Only serverAddress is given, so the other fields show their defaults: id -1, port 21,
        // save path "/" and user "anonymous".
        FTPTransmission read = (FTPTransmission) new FTPTransmission()
                .analyzeJSON(new JSONObject().put("serverAddress", "localhost"));

        assertEquals(-1, read.getId());
        assertEquals(21, read.getPort());
        assertEquals("/", read.getSavePath());
        assertEquals("anonymous", read.getUsername());
    }
}
