/*
 * Static file helpers for copying, choosing unused names, splitting names and extensions,
 * recursive deletion, and unzipping and zipping. The Path-based zip and appendToZip walk a tree
 * with a visitor that submits work to a thread pool writing into a zip file system. They then wait
 * through CompletionWaiter for as many results as the visitor counted files, and only after that
 * close the file system. The older zip(String, String) recurses through addToZip and shares the
 * static buffer, which is why it is synchronized.
 */
package org.bridemex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.bridemex.util.file.CopyDirectoryVisitor;
import org.bridemex.util.file.DeleteDirectoryVisitor;
import org.bridemex.util.file.ZipDirectoryInCallableVisitor;
import org.bridemex.util.file.ZipDirectoryVisitor;

public class FileUtil {
	/**
	 * Allocated only for the duration of zip(String, String) and reset to null afterwards;
	 * addToZip reads into it.
	 */
	private static byte[] buffer;
	
	public static void copyFile(File srcFile, File destFile) throws IOException {
		copyFile(srcFile, destFile, true);
	}
	
	 /**
	  * A missing source gives FileNotFoundException; an existing target with overwrite false gives
	  * IOException; otherwise an existing target is replaced.
	  */
	 public static void copyFile(File srcFile, File destFile, boolean overwrite) throws IOException {
		if (!srcFile.exists()) {
			throw new FileNotFoundException("Source file " + srcFile.getAbsolutePath() + " does not exist.");
		}
		
		if (destFile.exists() && !overwrite)
			throw new IOException("Destination file " + destFile.getAbsolutePath() + " already exists.");
		
		Files.copy(srcFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		
	}

	 /**
	  * Recurses depth-first, creating target folders as needed, and returns false at the first
	  * folder that cannot be made or file that cannot be copied, leaving what was already copied
	  * in place.
	  */
	 public static boolean copyDirectory(File sourceLocation, File targetLocation) {  
		        if (sourceLocation.isDirectory()) { 
		            if (!targetLocation.exists() && !targetLocation.mkdir()) { 
		                return false; 
		            } 
		  
		            String[] children = sourceLocation.list(); 
		            for (int i = 0; i < children.length; i++) { 
		                boolean success = copyDirectory(new File(sourceLocation, children[i]), 
		                        new File(targetLocation, children[i])); 
		                if (!success) { 
		                    return false; 
		                } 
		            } 
		        } else { 
		            try {
		            	FileUtil.copyFile(sourceLocation, targetLocation);
					} catch (IOException e) {
						return false;
					} 
		        } 
		    
		    return true; 
	}
	 
	public static boolean copyDirectory(Path sourceLocation, Path targetLocation) throws IOException {
		// Returns true whenever the walk finishes; any failure reaches the caller as an
		// IOException instead.
		Files.walkFileTree(sourceLocation, new CopyDirectoryVisitor(sourceLocation, targetLocation, 
				StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES));
		
		return true;
	}
	
	/**
	 * For an existing "report.txt" this tries "report1.txt", then "report2.txt" and so on,
	 * returning the first that does not exist. Returns null only when the name is empty.
	 */
	public static File getUniqueFile(File file) {
	    if (!file.exists())
	        return file;
	    
	    String filename = getFilename(file), ext = "";
	    if (filename.equals(""))
	        return null;
	    ext = file.getName().substring(filename.length());
	    
	    File f;
	    int count = 1;
	    while ((f = new File(file.getParent() + File.separator + filename + (count++) + ext)).exists());
	    return f;
	}
	
	/**
	 * "a.tar.GZ" gives "gz"; a leading dot as in ".profile" or a trailing dot as in "name." gives
	 * "".
	 */
	public static String getExtension(File file) {
		String ext = "";
		String name = file.getName();
		int sep;
		
		sep = name.lastIndexOf('.');
        if (sep > 0 && sep < name.length() - 1)
            ext = name.substring(sep + 1).toLowerCase();
        
        return ext;
	}
	
	/**
	 * Cuts at the last dot: "a.b.c" gives "a.b", while ".profile" keeps its whole name because a
	 * dot at index 0 is not treated as a separator.
	 */
	public static String getFilename(File file) {
		String filename = file.getName();
		int sep = filename.lastIndexOf('.');
        if (sep > 0)
            filename = filename.substring(0, sep);
        
        return filename;
	}
	
	/**
	 * Returns true if the path is already gone. Deletes children first, since a folder must be
	 * empty before delete succeeds, and stops with false at the first failure.
	 */
	public static boolean deleteDirectory(File path) {
	    if (!path.exists())
	        return true;
	    
	    File files[] = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                if (!deleteDirectory(files[i])) {
                	return false;
                }
            }
            else {
                if (!files[i].delete())
                    return false;
            }
        }
        
        return path.delete();
	}
	
	public static void deleteDirectory(Path dir) throws IOException {
		Files.walkFileTree(dir, new DeleteDirectoryVisitor(true));
	}
	
	/**
	 * Each entry name is resolved against the normalized target and normalized again; a name such
	 * as "../x" that lands outside the target makes the whole call fail with "Invalid ZIP".
	 * Excluded entries are skipped but still checked. Parent folders are created because an
	 * archive may list files without their directory entries, and existing files are overwritten.
	 */
	public static void unzip(Path zip, Path targetDir, String... excludes) throws IOException {
		Path normalizedTargetDir = targetDir.normalize();
        
        try (InputStream is = Files.newInputStream(zip); ZipInputStream zis = new ZipInputStream(is)) {
        	ZipEntry ze = zis.getNextEntry();
 
        	while (ze != null) {
	        	Path targetPath = normalizedTargetDir.resolve(ze.getName()).normalize();
	            if (!targetPath.startsWith(normalizedTargetDir)) {
	                throw new IOException("Invalid ZIP");
	            }
	 
        		if (!matchesAny(ze.getName(), excludes)) {
                	if (ze.isDirectory()) {
                		Files.createDirectories(targetPath);
                	}
                	else {
                		Files.createDirectories(targetPath.getParent());
                		Files.copy(zis, targetPath, StandardCopyOption.REPLACE_EXISTING);
                	}
        		}
        		
        		ze = zis.getNextEntry();
        	}
        	
        	zis.closeEntry();
        	
        }
	}
	
	/**
	 * Each pattern is a regular expression that must match the whole entry name; a null array
	 * matches nothing.
	 */
	private static boolean matchesAny(String str, String[] re) {
		if (re == null) return false;
		
		for (String r : re) {
			if (str.matches(r)) return true;
		}
		
		return false;
	}
	
	public static void zip(Path path, Path zipFile, String... excludes) throws IOException {
		zip(path, zipFile, true, excludes);
	}
	
	public static void zip(Path path, Path zipFile, boolean keepDir, String... excludes) throws IOException {
		// Uses one thread per processor, capped at 8: 4 processors give 4 threads, 16 give 8.
		int nthreads = Math.min(Runtime.getRuntime().availableProcessors(), 8);

		zip(path, zipFile, keepDir, nthreads, excludes);
	}
	
	public static void zip(Path path, Path zipFile, boolean keepDir, int nthreads, String... excludes) throws IOException {
		// With one thread the tree is streamed sequentially into a plain ZipOutputStream.
		if (nthreads == 1) {
			try (OutputStream os = Files.newOutputStream(zipFile);
					ZipOutputStream zos = new ZipOutputStream(os)) {
				Files.walkFileTree(path, new ZipDirectoryVisitor(path, zos, keepDir, excludes));
			}			
		}
		else {
			ExecutorService executor = Executors.newFixedThreadPool(nthreads);
			ExecutorCompletionService<Void> completionService = new ExecutorCompletionService<>(executor);
			Map<String, Object> env = new HashMap<>();
			env.put("create", "true");
			env.put("encoding", "UTF-8");
			// "create" lets the zip file system make a new archive at zipFile.
			env.put("useTempFile", Boolean.TRUE);// Each ZipOutputStream entry is written in temp file first			
			URI uri;
			try {
				uri = new URI("jar:file", zipFile.toUri().getPath(), null);
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
			
			try (FileSystem zipfs = FileSystems.newFileSystem(uri, env)) {
				ZipDirectoryInCallableVisitor zd = new ZipDirectoryInCallableVisitor(completionService, zipfs, path, keepDir, excludes);
				Files.walkFileTree(path, zd);

				// Takes exactly as many results as files the visitor counted, so that count must
				// equal the number of tasks submitted or take blocks.
				CompletionWaiter.waitForAll(executor, completionService, zd.getPathCounters().getFileCounter().get());
			} catch (InterruptedException | ExecutionException e) {
				throw new IOException(e);
			} finally {
				executor.shutdown();
			}
			
		}
	}
	
	public static void appendToZip(Path path, Path append, Path zipFile, String... excludes) throws IOException {
		int nthreads = Math.min(Runtime.getRuntime().availableProcessors(), 8);
		appendToZip(path, append, zipFile, nthreads, excludes);
	}
	
	/**
	 * The existing archive is opened without "create", so zipFile must already exist. The walk
	 * starts at append while the visitor is given path as its base, with keepDir false.
	 */
	public static void appendToZip(Path path, Path append, Path zipFile, int nthreads, String... excludes) throws IOException {
		ExecutorService executor = Executors.newFixedThreadPool(nthreads);
		ExecutorCompletionService<Void> completionService = new ExecutorCompletionService<>(executor);

		try (FileSystem zipfs = FileSystems.newFileSystem(zipFile, (ClassLoader) null)) {
			ZipDirectoryInCallableVisitor zd = new ZipDirectoryInCallableVisitor(completionService, zipfs, path, false, excludes);
			Files.walkFileTree(append, zd);
			
			CompletionWaiter.waitForAll(executor, completionService, zd.getPathCounters().getFileCounter().get());
		} catch (InterruptedException | ExecutionException e) {
			throw new IOException(e);
		} finally {
			executor.shutdown();
		}
	}
	
	/**
	 * Any failure, including an unreadable file, yields false rather than an exception. Entry
	 * names are relative to the source's parent, so "/data/docs/a.txt" zipped from "/data/docs" is
	 * stored as "docs/a.txt".
	 */
	public static synchronized boolean zip(String path, String zipFile) {
		File f = new File(path).getAbsoluteFile();
		File zip = new File(zipFile);
		boolean complete = true;
		
		try (ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)))) {
			String baseDir = f.getParent();
			
			buffer = new byte[1024];
			
			addToZip(baseDir, f, zout);
			
			zout.flush();
			zout.close();
			
		}
		catch (Exception e) {
			complete = false;
		}
		finally {
			buffer = null;
		}
		
		return complete;
	}

	private static void addToZip(String baseDir, File file, ZipOutputStream zout) throws IOException {
		
		if (file.isDirectory()) {
			
			File[] flist = file.listFiles();
			
			if (flist.length == 0) {
				// An empty folder gets its own "name/" entry; without it the folder would not
				// appear in the archive at all.
				String relatedPath = file.getPath().substring(baseDir.length() + 1);
				// Zip entry names use '/' as separator, so Windows backslashes are converted.
				relatedPath = relatedPath.replace('\\', '/');
				zout.putNextEntry(new ZipEntry(relatedPath + "/"));
				zout.closeEntry();
			}
			
			for (int i = 0; i < flist.length; ++i) {
				addToZip(baseDir, flist[i], zout);
			}
			
		}
		else {
			BufferedInputStream bin = new BufferedInputStream(new FileInputStream(file), 1024);
			
			try {
				String relatedPath = file.getPath().substring(baseDir.length() + 1);
				relatedPath = relatedPath.replace('\\', '/');
				zout.putNextEntry(new ZipEntry(relatedPath));
				
				int c;
				// Copies in 1024-byte chunks through the shared buffer, writing only the c bytes
				// actually read.
				while ((c = bin.read(buffer, 0, 1024)) != -1) {
					zout.write(buffer, 0, c);
				}
				
				zout.closeEntry();
			}
			finally {
				bin.close();
			}
		}
	}
}
