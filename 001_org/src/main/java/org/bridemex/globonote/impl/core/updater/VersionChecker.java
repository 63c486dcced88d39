/*
 * Asks an update server, by HTTP GET, for the latest version and keeps the parsed reply so that
 * getVersion and isUpToDate can answer from it. checkForUpdate must finish without an exception
 * before either of those is called, because response stays null until then. The request carries
 * the stored client id, and any non-empty id in the reply replaces it, so the id is kept between
 * checks through AppContext.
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
import org.bridemex.globonote.core.updater.UpdateChecker;
import org.bridemex.globonote.core.updater.AbstractVersionUpdater;

public class VersionChecker implements UpdateChecker {
    private static final Logger log = Logger.getLogger(VersionChecker.class);

    private URL url;
    private HttpURLConnection connection;
    private CheckUpdateResponse response;

    @Override
    public final void checkForUpdate() throws IOException {
        // The stored client id is sent as the id query parameter. The system property
        // globonote.updateUrl points the check at another server, e.g. a local test server.
        String urlStr = System.getProperty("globonote.updateUrl", "https://updates.example/check_version.php") + "?id=" + AppContext.getInstance().getClientId();
        this.url = new URL(urlStr);
        this.connection = (HttpURLConnection) this.url.openConnection();
        configureConnection(this.connection);

        // getResponseCode sends the request. A 301 or 302 is followed once, by hand, to the
        // Location header, and the new connection gets the same GET method and User-Agent through
        // configureConnection.
        int responseCode = this.connection.getResponseCode();
        boolean redirect = false;
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
            || responseCode == HttpURLConnection.HTTP_MOVED_PERM)
            redirect = true;

        if (redirect) {
            // get redirect url from "location" header field
            urlStr = this.connection.getHeaderField("Location");
            this.url = new URL(urlStr);
            this.connection.disconnect();
            this.connection = (HttpURLConnection) this.url.openConnection();
            configureConnection(this.connection);
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
            Gson gson = new GsonBuilder()
                    .create();

            // Save the id returned by the server
            this.response = gson.fromJson(br, CheckUpdateResponse.class);
            // Gson returns null when the body is empty, so that case becomes an IOException
            // instead of leaving response unset.
            if (this.response == null) {
                throw new IOException("Empty update response");
            }
            // A null or empty id leaves the stored client id unchanged.
            if (this.response.getId() != null && !this.response.getId().equals("")) {
                AppContext.getInstance().setClientId(this.response.getId());
            }
        } finally {
            if (br != null) {
                br.close();
            }
            // Disconnects whichever connection was read, which is the redirected one after a
            // redirect.
            this.connection.disconnect();
        }
    }

    @Override
    public final String getVersion() {
        return this.response.getVersion();
    }

    @Override
    public final boolean isUpToDate() {
        // Compares the built-in version string, the same one sent in the User-Agent, with the
        // server's version; a result of zero or more counts as up to date.
        int compare = AbstractVersionUpdater.compareVersion("1.5.1", this.response.getVersion());
        return (compare >= 0);
    }

    /**
     * Builds the User-Agent from the app name and version, then the operating system, the Java
     * vendor and version, and language-country, separated by semicolons.
     */
    private static void configureConnection(HttpURLConnection connection) throws ProtocolException {
        connection.setRequestMethod("GET");
        connection.setRequestProperty(
                "User-Agent",
                "GloboNote/1.5.1/" + System.getProperty("os.name") + ";" +
                        System.getProperty("java.vendor") + " " + System.getProperty("java.version") + ";" +
                        System.getProperty("user.language") + "-" + System.getProperty("user.country"));
    }
}
