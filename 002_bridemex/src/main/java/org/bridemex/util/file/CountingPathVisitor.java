/*
 * Tallies a walk. Each directory, including the start one, is counted on leaving it. Each visited
 * file that still exists adds one to the file count and its size to the byte count. Subclasses add
 * to the tally by calling super.visitFile or updateFileCounters.
 */
package org.bridemex.util.file;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.bridemex.util.file.counters.IPathCounters;
import org.bridemex.util.file.counters.LongPathCounters;

public class CountingPathVisitor extends SimpleFileVisitor<Path> {
    private final IPathCounters counters = new LongPathCounters();

    public IPathCounters getPathCounters() {
        return counters;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        // The exc argument is ignored, so a directory whose listing failed is still counted and
        // the walk continues.
        counters.getDirectoryCounter().increment();
        return FileVisitResult.CONTINUE;
    }

    protected void updateFileCounters(Path file, BasicFileAttributes attrs) {
        counters.getFileCounter().increment();
        counters.getByteCounter().add(attrs.size());
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        if (Files.exists(file)) {
            updateFileCounters(file, attrs);
        }
        return FileVisitResult.CONTINUE;
    }
}
