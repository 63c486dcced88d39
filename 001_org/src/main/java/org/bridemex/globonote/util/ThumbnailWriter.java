package org.bridemex.globonote.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;

/**
 * Creates JPEG thumbnails of images.
 */
public final class ThumbnailWriter {

    private ThumbnailWriter() {
    }

    /**
     * Reads an image, scales it to the width (ThumbnailMode.WIDTH) or else the height asked for,
     * writes it to file as JPEG and returns it. The stream is closed. A reduction below scales[0]
     * of the source size is done in smoother steps, and below scales[1] in the smoothest ones.
     */
    public static BufferedImage write(InputStream in, File file, int width, int height, int mode,
            float[] scales) throws IOException {
        BufferedImage source;
        try {
            source = ImageIO.read(in);
        } finally {
            in.close();
        }
        if (source == null) {
            throw new IOException("Unknown image format");
        }
        boolean byWidth = (mode == ThumbnailMode.WIDTH);
        float ratio = byWidth ? (float) width / source.getWidth() : (float) height / source.getHeight();
        Scalr.Method method = ratio < scales[1] ? Scalr.Method.ULTRA_QUALITY
                : ratio < scales[0] ? Scalr.Method.QUALITY : Scalr.Method.BALANCED;
        BufferedImage scaled = Scalr.resize(source, method,
                byWidth ? Scalr.Mode.FIT_TO_WIDTH : Scalr.Mode.FIT_TO_HEIGHT, width, height);
        // JPEG has no alpha channel, so transparent parts become white.
        BufferedImage thumb = new BufferedImage(scaled.getWidth(), scaled.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, thumb.getWidth(), thumb.getHeight());
        g.drawImage(scaled, 0, 0, null);
        g.dispose();
        file.getParentFile().mkdirs();
        ImageIO.write(thumb, "jpg", file);
        return thumb;
    }
}
