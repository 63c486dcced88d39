/*
 * Writes a tree into a ZipOutputStream while walking it, one entry per directory and per file, in
 * walk order and on the calling thread. By default entry names are relative to root's parent;
 * otherwise they are relative to root. Patterns exclude an entry when the whole name matches.
 * Nothing is counted, and the stream is never closed here, so the caller must finish it after the
 * walk.
 */
package org.bridemex.util.file;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipDirectoryVisitor extends SimpleFileVisitor<Path> {
    private final Path root;
    private final ZipOutputStream zipStream;
    private final String[] patterns;
    private final boolean relativeToParent;

    public ZipDirectoryVisitor(Path root, ZipOutputStream zipstream, String... patterns) {
        this(root, zipstream, true, patterns);
    }

    public ZipDirectoryVisitor(Path root, ZipOutputStream zipstream, boolean relativeToParent, String... patterns) {
        this.zipStream = zipstream;
        this.root = root;
        this.patterns = patterns;
        // A root with no parent always gets names relative to itself, which avoids a null
        // getParent() later.
        this.relativeToParent = root.getParent() != null ? relativeToParent : false;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        String p = null;
        if (this.relativeToParent) {
            p = this.root.getParent().relativize(dir).toString() + "/";
        } else {
            // Names end in "/" because ZipEntry treats such names as directories; root itself
            // would give "/" here and is skipped below.
            p = this.root.relativize(dir).toString() + "/";
        }

        if (isExcluded(p)) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        if (!this.root.equals(dir) || this.relativeToParent) {
            ZipEntry e = new ZipEntry(p);
            // Directory entries carry no data, so each is closed immediately.
            this.zipStream.putNextEntry(e);
            this.zipStream.closeEntry();
        }

        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        String p = null;
        if (this.relativeToParent) {
            p = this.root.getParent().relativize(file).toString();
        } else {
            p = this.root.relativize(file).toString();
        }
        if (isExcluded(p)) {
            return FileVisitResult.CONTINUE;
        }
        // Each entry must be closed before the next putNextEntry call; the file's bytes are
        // streamed between the two calls.
        ZipEntry e = new ZipEntry(p);
        this.zipStream.putNextEntry(e);
        Files.copy(file, this.zipStream);
        this.zipStream.closeEntry();

        return FileVisitResult.CONTINUE;
    }

    private boolean isExcluded(String fileName) {
        if (this.patterns == null)
            return false;
        for (String pattern : this.patterns) {
            if (fileName.matches(pattern))
                return true;
        }
        return false;
    }
}
