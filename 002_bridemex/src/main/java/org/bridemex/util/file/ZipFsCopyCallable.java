/*
 * Copies one local file into a zip file system as a task, naming the entry by its path relative to
 * base and replacing any existing entry.
 */
package org.bridemex.util.file;

import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

final class ZipFsCopyCallable implements Callable {
    private FileSystem fileSystem;
    private Path source;
    private Path base;

    public ZipFsCopyCallable(FileSystem fs, Path b, Path f) {
        this.fileSystem = fs;
        this.source = f;
        this.base = b;
    }

    @Override
    public final Object call() throws Exception {
        // The relative path is turned into a string and rebuilt with fileSystem.getPath, because a
        // Path from the default file system cannot be used directly in another one.
        Path t = this.fileSystem.getPath(this.base.relativize(this.source).toString());
        Files.copy(this.source, t, StandardCopyOption.REPLACE_EXISTING);
        return null;
    }
}
