/*
 * Deletes a tree during a walk: files are deleted as they are visited, and each directory only
 * after its contents, when it should be empty.
 */
package org.bridemex.util.file;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class DeleteDirectoryVisitor extends SimpleFileVisitor<Path> {
    /**
     * When true, a path that is already gone (deleteIfExists returns false) raises IOException and
     * aborts the walk; when false, such paths are passed over silently.
     */
    public boolean stopOnDeleteFail;

    public DeleteDirectoryVisitor(boolean stopOn) {
        this.stopOnDeleteFail = stopOn;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        if (exc == null) {
            boolean deleted = Files.deleteIfExists(dir);
            if (!deleted && this.stopOnDeleteFail) {
                throw new IOException("Failed to delete " + dir);
            }
            return super.postVisitDirectory(dir, exc);
        }
        throw exc;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        boolean deleted = Files.deleteIfExists(file);
        if (!deleted && this.stopOnDeleteFail) {
            throw new IOException("Failed to delete " + file);
        }
        return super.visitFile(file, attrs);
    }
}
