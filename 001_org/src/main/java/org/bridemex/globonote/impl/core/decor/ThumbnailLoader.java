/*
 * Supplies image thumbnails as icons without blocking the caller. loadIcon returns an icon at
 * once, either a cached one or a new empty one that it caches immediately. For an empty icon it
 * queues an ImageLoadTask on a three-thread pool. The task resolves the source to a URL, names a
 * thumbnail file after the CRC32 of the source bytes plus the requested size and mode, and reuses
 * that file or writes a new one. It then sets the image on the same icon object and invokes the
 * caller's callback. Cache evictions flush the evicted icon's image through ImageFlusher.
 */
package org.bridemex.globonote.impl.core.decor;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.core.swing.IconLoader;
import org.bridemex.globonote.util.NoteUtils;
import org.bridemex.globonote.util.ThumbnailMode;
import org.bridemex.globonote.util.ThumbnailWriter;
import org.bridemex.globonote.util.TimedCache;

/**
 * incarca o miniatura pt data din fisierul sursa
 */
public class ThumbnailLoader implements IconLoader
{
	/**
	 * Created lazily by the first getInstance call and shared by every later caller.
	 */
	private static ThumbnailLoader instance = null;
    private final static Logger logger = Logger.getLogger(ThumbnailLoader.class);
    /**
     * Maps the composite key built in loadIcon to the icon handed out for it. Evicted entries go
     * to ImageFlusher.
     */
    private TimedCache<String, ImageIcon> cache;
    private TimedCache.EvictionCallback<String, ImageIcon> evictionListener;
    private ExecutorService executor;
    
    public static ThumbnailLoader getInstance()
    {
    	
        if (instance == null)
        {
        	 instance = new ThumbnailLoader(100);
        }
        
        return instance;
    }
    
    private ThumbnailLoader(int cacheSize)
    {
        evictionListener = new ImageFlusher();
        cache = new TimedCache<String, ImageIcon>(100, 1800, 60L, evictionListener);
        // At most three thumbnails load at once; further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(3);
    }
	/**
	 * The key combines book, source, size and mode minus one. Example: book 3, source
	 * "gndb:a.png", 100x80, mode 1 gives "3|gndb:a.png|100|80|0". Different sizes of the same
	 * image are therefore cached separately.
	 */
	@Override
	/*
	 * Incarca icon-urile
	 * @see org.bridemex.globonote.core.swing.IconLoader#loadIcon(java.lang.String, int, int, int, int, org.bridemex.globonote.core.swing.IconLoader.IconCallback, java.lang.Object)
	 */
	public <T> ImageIcon loadIcon(String source, int bookId, int width, int height,
        int mode, IconCallback<T> callback, T userData)
    {
		/*
         * 	Key-ul pentru a afla obiectul in cache 
         */
        String key = String.format("%d|%s|%d|%d|%d", bookId, source, width, height, mode - 1);//$NON-NLS-1$
        ImageIcon cachedIcon = null;
        logger.debug("Getting cached icon with key='" + key + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // A hit returns the cached icon, which may still be empty while its task runs.
        if ((cachedIcon = cache.get(key)) != null) {
            return cachedIcon;
        }
        // Miniatura nu se afla in cache, se creeaza un nou ImageIcon
        logger.debug("Cached icon with key='" + key //$NON-NLS-1$
                + "' does not exist. Loading icon in background."); //$NON-NLS-1$
        // The empty icon goes into the cache before the task is submitted. Repeated requests for
        // the same key then get this same object instead of queuing duplicate loads, and the task
        // later fills it in place.
        ImageIcon icon = new ImageIcon();
        cache.put(key, icon);
        // se tine pt o incarcare in background
        executor.submit(new ImageLoadTask<T>(source, bookId, width, height, mode, callback, userData, icon));
        return icon;
    }
	
    /*
     * Cand se termina incarcarea icon-ului, redeseneaza lista
     */
    public static final class ListRepaintCallback implements IconCallback
    {
        /**
         * Repaints only the cell whose index arrived as userData, so callers must pass an Integer
         * row index.
         */
        final JList list;
        
        public ListRepaintCallback(JList list)
        {
            this.list = list;
        }
    	
        /**
         * Runs on the loader thread, so the repaint is moved to the Swing event thread. A null
         * bound means the index is no longer a visible row, and nothing is repainted.
         */
        @Override
        public final void onIconLoaded(ImageIcon loadedIcon, Object userData)
        {
            final Integer integer = (Integer)userData;
            
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public final void run()
                {
                    Rectangle bounds =
                        list.getCellBounds(integer, integer);
                    
                    if (bounds != null)
                    {
                        list.repaint(bounds);
                    }
                }
            });
        }
    }
    
    /**
     * Releases the image's resources when the cache evicts an entry. Icons whose image was never
     * set are skipped.
     */
    static final class ImageFlusher implements TimedCache.EvictionCallback
    {
        /**
         * Frees the bitmap resources when a cached image is evicted.
         */
        @Override
        public final void onEvicted(Object key, Object value)
        {
            ImageIcon imageIcon = (ImageIcon)value;
            if (imageIcon.getImage() != null)
            {
                imageIcon.getImage().flush();
            }
        }
    }

    /**
     * Carries the request and the icon to fill. Each exit path other than success returns without
     * calling the callback, which leaves the cached icon empty.
     */
    final class ImageLoadTask<T> implements Runnable
    {
        /**
         * Passed unchanged to ThumbnailWriter.write when a thumbnail file has to be created.
         */
        private float[] thumbnailScales = {0.1f, 0.05f};

        private String source;
        private int bookId;
        private int width;
        private int height;
        private int mode;
        private IconCallback<T> callback;
        private T userData;
        private ImageIcon icon;
        
        public ImageLoadTask(String source, int bookId, int width, int height,  
            int mode, IconCallback<T> callback, T userData, ImageIcon icon)
        {
            this.source = source;
            this.bookId  = bookId;
            this.width = width;
            this.height = height;
            this.mode = mode;
            this.callback = callback;
            this.userData = userData;
            this.icon = icon;
        }
        
        @Override
        public final void run()
        {
            String msg = bookId + "/" + source;
            String currentName = Thread.currentThread().getName();
            
            try
            {
                // The pool thread's name is prefixed while it works and restored in the finally
                // block, so reused threads do not pile up prefixes.
                Thread.currentThread().setName("imageloader" + currentName);
                
                logger.debug("Loading image " + msg); //$NON-NLS-1$
                /*
                 * Get thumbnail cache directory and 
                 * generate filename based on source CRC and size 
                 */
                URL source = null;
                
                // A "gndb:" source names a file inside the book's note directory; substring(5)
                // strips that five-character prefix.
                if (this.source.startsWith("gndb:"))
                {
                    File dbFile = new File(
                            AppContext.getNotePath(bookId) +
                            File.separator + 
                            this.source.substring(5));
                    try
                    {
                        source = dbFile.toURI().toURL();
                    }
                    catch (MalformedURLException e)
                    {
                        // just ignore
                    }
                }
                else
                {
                    // try as URL
                    try
                    {
                        // Anything else is tried first as a URL and, if that is malformed, as a
                        // local file path.
                        source = new URL(this.source);
                    }
                    catch (MalformedURLException e)
                    {
                        // try as file path
                        File srcFile = new File(this.source);
                        try
                        {
                            source = srcFile.toURI().toURL();
                        }
                        catch (MalformedURLException e2)
                        {
                            // just ignore
                        }
                    }
                }
                /*
                 * Create/load thumbnail for image
                 */
                String crc32 = null;
                
                // The CRC of the source content, not its path, names the thumbnail. Identical
                // images at the same size and mode within one book's thumbnail directory therefore
                // share one file.
                try
                {
                    crc32 = NoteUtils.crc32Hex(source.openStream());
                }
                catch (IOException ioe)
                {
                    logger.warn("Failed to calculate CRC32 for " + msg);     //$NON-NLS-1$
                    
                    return;
                }
                    
                // The mode suffix is "w" only for ThumbnailMode.WIDTH and "h" for any other value.
                // Example: CRC 1a2b3c4d, 100x80, WIDTH gives "1a2b3c4d-100x80-w.jpg".
                String imageName = String.format("%s-%dx%d-%s.jpg", crc32, width, height, //$NON-NLS-1$
                    mode == ThumbnailMode.WIDTH ? "w" : "h"); //$NON-NLS-1$ //$NON-NLS-2$

                File thumbFile = new File(
                        AppContext.getThumbnailDirectory(bookId) +
                        File.separator +
                        imageName);
                BufferedImage image = null;
                
                try
                {
                    // The source stream is opened a second time here, because the CRC pass
                    // consumed the first stream.
                    if (!thumbFile.exists())
                    {
                        image = ThumbnailWriter.write(source.openStream(), thumbFile, width, height,
                            mode, thumbnailScales);
                    }
                    else                
                    {
                        image = ImageIO.read(thumbFile);
                    }
                }
                catch (IOException ioe)
                {
                    logger.warn("Failed to create/load image thumbnail for " + msg, ioe); //$NON-NLS-1$
                    
                    return;
                }
                
                // Filling the icon the cache already holds makes the image visible to every holder
                // of that object before the callback fires.
                icon.setImage(image);
                logger.debug("Loaded image " + msg); //$NON-NLS-1$
                // se notifica ca s-a terminat incarcarea icon-ului
                callback.onIconLoaded(icon, userData);
            }
            catch (Exception e)
            {
                // Catches any other failure, including problems in the callback, logs it, and ends
                // the task without rethrowing.
                logger.warn("Failed to create/load image for " + msg, e); //$NON-NLS-1$
                
                return;
            }
            finally
            {
                // Runs on every path, including the early returns.
                Thread.currentThread().setName(currentName);
            }
        }
    }

}
