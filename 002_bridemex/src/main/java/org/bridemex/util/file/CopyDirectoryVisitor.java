/*
 * Copies a directory tree from source to target during a file walk, placing each visited path at
 * the same relative path under target. Directories are created on entry, before their contents.
 * Files are copied with the caller's options. On leaving a directory its modification time is
 * copied over, because writing its children changes it.
 */
package org.bridemex.util.file;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

public class CopyDirectoryVisitor extends SimpleFileVisitor<Path> {
    private final CopyOption[] options;
    private final Path source;
    private final Path target;

    public CopyDirectoryVisitor(Path source, Path target, CopyOption... options) {
        this.source = source;
        this.target = target;
        this.options = options;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        if (exc == null) {
            // Example: with source /a and target /b, dir /a/x maps to /b/x, and the start
            // directory /a maps to /b itself; a failed time update is ignored and the walk goes
            // on.
            Path targetPath = target.resolve(this.source.relativize(dir));
            try {
                FileTime time = Files.getLastModifiedTime(dir);
                Files.setLastModifiedTime(targetPath, time);
            } catch (IOException e) {
                // unable to set the modified time for directory
            }
            return super.postVisitDirectory(dir, exc);
        }
        throw exc;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        Path targetPath = this.target.resolve(this.source.relativize(dir));
        // Only a missing directory is created, so copying into an existing tree merges into it;
        // copying a directory yields an empty one, and its entries arrive through later visits.
        if (Files.notExists(targetPath)) {
            Files.copy(dir, targetPath, this.options);
        }
        return super.preVisitDirectory(dir, attrs);
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        // Unless options include REPLACE_EXISTING, an existing target file makes this throw, which
        // ends the walk.
        Files.copy(file, this.target.resolve(this.source.relativize(file)), this.options);
        return super.visitFile(file, attrs);
    }
}
