/*
 * Opens a link in a web browser, either through the desktop's default browse action or through an
 * external program the user configures. The String form of launch adds a scheme when one is
 * missing, builds a URI and passes it to the URI form. The URI form runs the external program when
 * that is requested or the desktop cannot browse, provided a non-blank path is set.
 */
package org.bridemex.globonote.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class BrowserLauncher {

	public class BrowserLauncherException extends Exception {
		public BrowserLauncherException() {
			super();
		}
		
		public BrowserLauncherException(String message, Throwable cause) {
			super(message, cause);
		}

		public BrowserLauncherException(String message) {
			super(message);
		}

		public BrowserLauncherException(Throwable cause) {
			super(cause);
		}
	}

	private String otherBrowserPath = "";
	private String otherBrowserArgs = "";
	private boolean useOtherBrowser;
	
	private Desktop desktop;

	/**
	 * Keeps the Desktop only when it exists and supports BROWSE. A null desktop later forces the
	 * external-program path, or a failure.
	 */
	public BrowserLauncher() {
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
			if ( !desktop.isSupported(Desktop.Action.BROWSE) ) {
				desktop = null;
			}
		}
	}
	
	public void launch(String link) throws BrowserLauncherException {
		if ( !Utilities.isLinkContainProtocol(link) ) {
			if ( Utilities.isValidEmailFormat(link) ) {
				link = new String("mailto:" + link);
			} else if ( link.startsWith("ftp") ) {
				link = new String("ftp://" + link);
			} else { // default is http
				link = new String("http://" + link);
			}
		}

		URI uri;
		try {
			uri = URI.create(link);
		} catch (IllegalArgumentException e) {
			throw new BrowserLauncherException("Invalid link.", e);
		}
		launch(uri);
	}
	
	public void launch(URI uri) throws BrowserLauncherException {
		if (isUseOtherBrowser() || desktop == null) {
			if (isOtherBrowserAvailable()) {
				try {
					// The argument string is passed as one array element and is not split on
					// spaces. Blank arguments are left out, so the browser receives only the URI.
					String[] command = otherBrowserArgs.trim().equals("")
							? new String[] { otherBrowserPath, uri.toString() }
							: new String[] { otherBrowserPath, otherBrowserArgs, uri.toString() };
					Runtime.getRuntime().exec(command);
				} catch (IOException e) {
					throw new BrowserLauncherException("Browser cannot be found.", e);
				}
				return;
			}
		}
		
		// Reached when no external program ran, including when one was requested but its path is
		// blank. Without a desktop this throws.
		if ( desktop != null ) {
			try {
				desktop.browse(uri);
			} catch (IOException e) {
				throw new BrowserLauncherException(e);
			}
		} else {
			throw new BrowserLauncherException("Browser cannot be found.");
		}
	}

	/**
	 * @param otherBrowserPath  path to the browser executable
	 * @param otherBrowserArgs  argument string passed to the browser, ex: "-nw"
	 */
	public void setOtherBrowser(String otherBrowserPath, String otherBrowserArgs) {
		this.otherBrowserPath = otherBrowserPath;
		this.otherBrowserArgs = otherBrowserArgs;
	}

	public String getOtherBrowserPath() {
		return this.otherBrowserPath;
	}
	
	public String getOtherBrowserArguments() {
		return this.otherBrowserArgs;
	}

	public void setUseOtherBrowser(boolean isUseBrowser) {
		this.useOtherBrowser = isUseBrowser;
	}

	public boolean isUseOtherBrowser() {
		return useOtherBrowser;
	}
	
	private boolean isOtherBrowserAvailable() {
		if (this.otherBrowserPath.trim().equals("")) {
			return false;
		}
		
		return true;
	}
}
