/*
 * Finds folders on disk that the application was loaded from, using either a classpath resource's
 * URL or a class's code source. Both return a path string, or null when the location is not a
 * usable folder.
 */
package org.bridemex.util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class Utilities {

	@Deprecated
	public static String getResourcePath(String path) {
		URL url;
		if ((url = Utilities.class.getResource(path)) == null) {
			return null;
		}
		else {
			StringBuffer sb = new StringBuffer(url.toString());
			// Strips the resource path, then for a jar cuts at the last "/":
			// "jar:file:/opt/lib/app.jar!/img/x.png" with "/img/x.png" becomes "file:/opt/lib".
			sb.setLength(sb.length() - path.length());
			
			if (sb.indexOf("jar:") == 0) {
				sb.delete(0, 4);
				sb.setLength(sb.lastIndexOf("/"));
			}
			
			File dir;
			try {
				dir = new File(new URI(sb.toString()));
			} catch (URISyntaxException e) {
				return null;
			}
			
			if (dir.isDirectory()) {
				return dir.getAbsolutePath();
			}
			else {
				return null;
			}
		}
	}
	
	public static String getApplicationPath(Class cls) {
		try {
			File file = new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI());
			
			// A folder of classes is returned as is; for a jar its containing folder is used.
			if (file.isDirectory())
				return file.getPath();
			else {
				String path = file.getParent();
				if (OSUtil.isMac() && path.endsWith(".app/Contents/Resources/Java")) {
					// Inside a Mac bundle this returns the parent of the jar's folder, the
					// Contents/Resources directory.
					return file.getParentFile().getParent();
				}
				else {
					return path;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return null;
	}
}
