package org.bridemex.globonote.util;

/**
 * Which side of a thumbnail is fitted to the requested size; the other follows the image's
 * proportions.
 */
public final class ThumbnailMode {
    public static final int WIDTH = 1;

    private ThumbnailMode() {
    }
}
