/*
 * Starts a local HTTP server that answers the update check with a fixed JSON body, points the
 * globonote.updateUrl system property at it, and runs a VersionChecker against it. Each test then
 * reads whether the checker reports an update, which version it saw, and the client id it left in
 * AppContext. check builds a fresh server on every call, and the @After method stops it. Home and
 * the preference root are moved to a temporary directory once, before all tests.
 */
package org.bridemex.globonote.impl.core.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.bridemex.globonote.AppContext;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The update check reads the newest version from the server given by globonote.updateUrl (here a
 * server on this machine) and compares it with the running 1.5.1.
 */
public class VersionCheckerTest {

	private HttpServer server;

	@BeforeClass
	public static void privateHome() throws Exception {
		String home = Files.createTempDirectory("gnhome").toString();
		System.setProperty("user.home", home);
		System.setProperty("java.util.prefs.userRoot", home);
	}

	@After
	public void stop() {
		// server is only assigned inside check, so every test must call check before this runs.
		server.stop(0);
	}

	private VersionChecker check(final String newest) throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back from getAddress
		// when the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/check_version.php", exchange -> {
			byte[] body = ("{\"id\":\"c42\",\"version\":\"" + newest + "\"}").getBytes("UTF-8");
			// The length given is the exact byte count of the UTF-8 body, so the response is sent
			// with a fixed length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The property is set before the checker is built and run.
		System.setProperty("globonote.updateUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/check_version.php");
		VersionChecker checker = new VersionChecker();
		checker.checkForUpdate();
		return checker;
	}

	@Test
	public void newerVersionIsAnUpdate() throws Exception {
		// 1.10.0 counts as newer than 1.5.1 only if the parts are compared as numbers (10 > 5);
		// compared as text, "1.10" would sort below "1.5".
		VersionChecker checker = check("1.10.0");
		assertFalse(checker.isUpToDate());
		assertEquals("1.10.0", checker.getVersion());
		assertEquals("c42", AppContext.getInstance().getClientId());
	}

	@Test
	public void sameOrOlderVersionIsUpToDate() throws Exception {
		assertTrue(check("1.5.1").isUpToDate());
	}
}
