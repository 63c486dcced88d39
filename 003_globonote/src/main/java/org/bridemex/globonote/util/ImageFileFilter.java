/*
 * Lets a Swing file chooser show folders and files whose extension, lower-cased, is among
 * ImageIO's reader suffixes; one shared instance is made on the first getInstance call and reused
 * after.
 */
package org.bridemex.globonote.util;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the image files that ImageIO can read.
 */
public class ImageFileFilter extends FileFilter {

	private static ImageFileFilter instance;

	public static ImageFileFilter getInstance() {
		if (instance == null) {
			instance = new ImageFileFilter();
		}
		return instance;
	}

	@Override
	public boolean accept(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// The dot > 0 test rejects names with no dot and names like ".png" whose only dot comes
		// first; "photo.PNG" gives dot 5 and suffix "png".
		return f.isDirectory() || dot > 0 && Arrays.asList(ImageIO.getReaderFileSuffixes())
				.contains(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
	}

	@Override
	public String getDescription() {
		return "Images (" + String.join(", ", ImageIO.getReaderFileSuffixes()) + ")";
	}
}
