/*
 * Fetches update information as JSON over HTTP GET and parses it into a CheckUpdateResponse held
 * in the instance. connect builds the request URL from a system property and the stored client id,
 * and any non-empty id the server returns replaces that client id. getLatestVersionNumber and
 * isLatestVersion read the stored response, so a fetch must succeed first or they throw
 * NullPointerException. checkUpdates starts an UpdateCheckThread, and main runs a fetch against a
 * URL given on the command line.
 */
package org.bridemex.globonote.impl.core.updater;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.updater.CheckUpdateResponse;
import org.bridemex.globonote.core.updater.AbstractVersionUpdater;

public class CheckUpdate {

	static final Logger logger = Logger.getLogger(CheckUpdate.class);

	private URL url;
	private HttpURLConnection connection;

	private CheckUpdateResponse response;

	public final void connect() throws IOException {
		// The system property globonote.updateUrl points the check at another server.
		fetchUpdateInfo(System.getProperty("globonote.updateUrl", "https://updates.example/check_version.php")
				+ "?id=" + AppContext.getInstance().getClientId());
	}

	private void fetchUpdateInfo(String urlStr) throws IOException {
		url = new URL(urlStr);
		connection = (HttpURLConnection) url.openConnection();
		applyRequestHeaders(connection);

		int status = connection.getResponseCode();

		boolean redirect = false;
		// Statuses other than 200, 301 and 302 fall through to reading the body, where
		// HttpURLConnection throws IOException for 4xx and 5xx codes.
		if (status != HttpURLConnection.HTTP_OK) {
			if (status == HttpURLConnection.HTTP_MOVED_TEMP
					|| status == HttpURLConnection.HTTP_MOVED_PERM)
				redirect = true;
		}

		// A single redirect is followed, to an HTTP or HTTPS target
		if (redirect) {
			// A missing or relative Location makes new URL throw MalformedURLException, an
			// IOException.
			String newUrl = connection.getHeaderField("Location");
			connection.disconnect();
			url = new URL(newUrl);
			connection = (HttpURLConnection) url.openConnection();
			// Headers are set again because the new connection starts with none.
			applyRequestHeaders(connection);
		}

		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			Gson gson = new GsonBuilder().create();
			response = gson.fromJson(in, CheckUpdateResponse.class);
			// Gson returns null when the body is empty.
			if (response == null)
				throw new IOException("Empty update response");
			// The stored id is sent as the id query parameter on the next connect.
			if (response.getId() != null && !response.getId().equals(""))
				AppContext.getInstance().setClientId(response.getId());
		} finally {
			if (in != null)
				in.close();
			// Runs even when parsing fails, so the connection is always released.
			connection.disconnect();
		}
	}

	public final String getLatestVersionNumber() {
		return response.getVersion();
	}

	public final boolean isLatestVersion() {
		// Returns true when compareVersion of the built-in version against the server's version is
		// zero or positive.
		if (AbstractVersionUpdater
				.compareVersion("1.3.1", response.getVersion()) >= 0) {
			return true;
		}
		return false;
	}

	public static void checkUpdates() {
		UpdateCheckThread thread = new UpdateCheckThread();
		thread.start();
	}

	private static void applyRequestHeaders(HttpURLConnection connection)
			throws ProtocolException {
		connection.setRequestMethod("GET");
		connection.setRequestProperty(
				"User-Agent",
				"GloboNote/1.3.1/"
						+ System.getProperty("os.name") + ";"
						+ System.getProperty("java.vendor") + " "
						+ System.getProperty("java.version")
						+ ";" + System.getProperty("user.language")
						+ "-" + System.getProperty("user.country"));
	}

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("usage: java WebPageReader <url>");
			System.exit(0);
		}
		// Set up proxy
		System.setProperty("http.proxyHost", "172.16.0.30");
		System.setProperty("http.proxyPort", "8080");

		CheckUpdate checker = new CheckUpdate();
		try {
			// Uses the given URL as is, so no id parameter is added.
			checker.fetchUpdateInfo(args[0]);
			System.out.println(checker.response.getVersion());
			System.out.println(checker.isLatestVersion());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
