package org.bridemex.globonote.util;

/**
 * Thumbnail modes offered to the search result list.
 */
public final class ImageOptions {
    /** Fits thumbnails to the requested width. */
    public static final int DEFAULT = ThumbnailMode.WIDTH;

    private ImageOptions() {
    }
}
