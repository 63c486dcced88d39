package org.bridemex.globonote.util;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser filters shared by the insert actions. The same instance is returned each time, so
 * a filter set on the shared chooser can be removed again.
 */
public final class FileFilters {

    private static FileFilter imageFileFilter;

    private FileFilters() {
    }

    /**
     * Directories and the image files ImageIO can read.
     */
    public static synchronized FileFilter getImageFileFilter() {
        if (imageFileFilter == null) {
            String[] suffixes = ImageIO.getReaderFileSuffixes();
            imageFileFilter = new FileNameExtensionFilter(
                    "Images (" + String.join(", ", suffixes) + ")", suffixes);
        }
        return imageFileFilter;
    }
}
