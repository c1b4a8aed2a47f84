/*
 * Tests FtpHelper against an embedded Apache FtpServer started before each test on a free loopback
 * port, with one user whose home is a temporary folder. Results are checked both through
 * FtpHelper's own answers and by reading the home folder directly on disk. The main test runs one
 * connection through uploads, directory creation, listing, downloads, renames, deletes and
 * recursive directory removal. Each stream download is followed by complete before the next
 * command. At the end it closes the connection and waits for the server to count no open
 * connections.
 */
package com.ralmetia.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.net.ftp.FTPReply;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.util.StreamUtils;

/** FtpHelper against an embedded Apache FtpServer with one user and a home folder. */
public class FtpHelperTest {
	/**
	 * TemporaryFolder removes the home folder and any downloads after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File home;
	private int port;
	private FtpServer server;

	@Before
	public void startServer() throws Exception {
		home = folder.newFolder("home");
		// Binding port 0 finds a free port, which is released again so the server can listen on
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		// WritePermission lets the user upload, create, rename and delete on the server.
		user.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		serverFactory.setUserManager(users);
		server = serverFactory.createServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static InputStream text(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(InputStream in) throws Exception {
		String text = StreamUtils.copyToString(in, StandardCharsets.UTF_8);
		// The stream is closed after reading.
		in.close();
		return text;
	}

	private String onServer(String path) throws Exception {
		// Reads a file straight from the server's home folder, bypassing FTP.
		return new String(Files.readAllBytes(new File(home, path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void connectFailsWithAWrongPassword() {
		FtpHelper ftp = new FtpHelper("ftpuser", "wrong", "127.0.0.1", port, "/");
		assertFalse(ftp.connectServer());
		// A second attempt after a failed login is also expected to fail.
		assertFalse(ftp.connectServer());
	}

	@Test
	public void uploadDownloadListMoveAndRemove() throws Exception {
		FtpHelper ftp = new FtpHelper("ftpuser", "secret", "127.0.0.1", port, "/");
		assertTrue(ftp.connectServer());
		// getStat holds the last reply code, a positive completion after the login.
		assertTrue(FTPReply.isPositiveCompletion(ftp.getStat()));

		File local = folder.newFile("a.txt");
		Files.write(local.toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
		assertTrue(ftp.upFile("a.txt", local.getAbsolutePath()));
		assertTrue(ftp.isExistFiles("a.txt"));
		assertFalse(ftp.isExistFiles("none.txt"));

		ftp.createRemoteDir("", "d1");
		// The expected result is d1/d2/d3, so the x/ part of the middle argument does not end up
		// as a folder.
		ftp.enterRemoteDir("d1", "x/d2", "d3");
		assertTrue(new File(home, "d1/d2/d3").isDirectory());
		// The first two arguments are nested folders, so b.txt lands at d1/d2/b.txt; with an empty
		// first argument c.txt lands at d1/c.txt.
		assertTrue(ftp.uploadFile("d1", "d2", "b.txt", text("beta")));
		assertTrue(ftp.uploadFile("", "d1", "c.txt", text("gamma")));
		assertTrue(ftp.uploadFileToFtp("d1/d2/d3", "e.txt", text("epsilon")));
		assertEquals("beta", onServer("d1/d2/b.txt"));
		assertEquals("epsilon", onServer("d1/d2/d3/e.txt"));
		ftp.enterDefinedDir("/d1");
		// makeDirectory works relative to the folder entered just above.
		assertTrue(ftp.makeDirectory("d4"));
		assertTrue(new File(home, "d1/d4").isDirectory());

		ftp.listRemoteAllFiles("/");
		// The listing is recursive from the root and collects file names only, not folder names,
		// into the public list field.
		assertEquals(new HashSet<Object>(Arrays.asList("a.txt", "b.txt", "c.txt", "e.txt")), new HashSet<Object>(ftp.list));

		File downloads = folder.newFolder("downloads");
		ftp.downFile("a.txt", downloads.getAbsolutePath());
		assertEquals("alpha", new String(Files.readAllBytes(new File(downloads, "a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("alpha", read(ftp.downFile("a.txt")));
		// After a stream download the transfer must be completed before the next command; read
		// closes the stream first.
		ftp.complete();
		assertEquals("alpha", read(ftp.downFileInput("a.txt", "/")));
		ftp.complete();
		// downFileInput takes a file name and its folder.
		assertEquals("epsilon", read(ftp.downFileInput("e.txt", "d1/d2/d3")));
		ftp.complete();

		assertTrue(ftp.changeFileName("/d1", "c.txt", "c2.txt"));
		assertEquals("gamma", onServer("d1/c2.txt"));
		assertTrue(ftp.deleteFile("a.txt"));
		// A second delete of the same file returns false.
		assertFalse(ftp.deleteFile("a.txt"));
		assertTrue(ftp.delFile("d1/c2.txt"));
		assertTrue(ftp.deleteFileUnderFile("d1/d2", "b.txt"));
		assertTrue(ftp.deleteFileUnderPath("d1/d2/d3", "e.txt"));
		// After the three deletes the deepest folder is empty.
		assertArrayEquals(new String[0], new File(home, "d1/d2/d3").list());

		assertTrue(ftp.uploadFileToFtp("d1/d2/d3", "f.txt", text("phi")));
		// true removes the folder with everything under it, including f.txt, which is uploaded
		// here first so d1 is not empty.
		assertTrue(ftp.removeDirectory("/d1", true));
		assertFalse(new File(home, "d1").exists());

		ftp.closeConnect();
		// The server may count the closed connection a little later, so this polls up to 50 times
		// 100 ms, 5 seconds in all.
		for (int i = 0; i < 50 && ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentConnectionNumber() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentConnectionNumber());
	}
}
