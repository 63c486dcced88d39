package org.bridemex.globonote.util;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JComponent;

/**
 * Sizes images to fit the width of a note.
 */
public final class ImageSizer {

    /** Room left beside the image for the caret. */
    private static final int MARGIN = 4;

    private ImageSizer() {
    }

    /**
     * The size that fits the image into the inner width of the component, keeping its
     * proportions; null when the image already fits or the component has no width yet.
     *
     * @throws IllegalArgumentException when the URL holds no readable image
     */
    public static Dimension measure(URL url, JComponent target) {
        Dimension size;
        try {
            size = readSize(url);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read image: " + url, e);
        }
        Insets insets = target.getInsets();
        int available = target.getWidth() - insets.left - insets.right - MARGIN;
        if (available <= 0 || size.width <= available) {
            return null;
        }
        return new Dimension(available, Math.max(1, size.height * available / size.width));
    }

    /**
     * Reads only the image header, not the pixels.
     */
    private static Dimension readSize(URL url) throws IOException {
        InputStream in = url.openStream();
        ImageInputStream iis = null;
        try {
            iis = ImageIO.createImageInputStream(in);
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) {
                throw new IllegalArgumentException("Not an image: " + url);
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(iis);
                return new Dimension(reader.getWidth(0), reader.getHeight(0));
            } finally {
                reader.dispose();
            }
        } finally {
            try {
                if (iis != null) {
                    iis.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
