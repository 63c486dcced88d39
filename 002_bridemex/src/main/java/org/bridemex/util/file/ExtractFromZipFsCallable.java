/*
 * Copies one path to a target as a task and replaces any existing file; it returns null, and any
 * failure surfaces through the task's Future.
 */
package org.bridemex.util.file;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

public class ExtractFromZipFsCallable implements Callable<Void> {
    private Path source;
    private Path target;

    public ExtractFromZipFsCallable(Path f, Path t) {
        this.source = f;
        this.target = t;
    }

    @Override
    public Void call() throws Exception {
        Files.copy(this.source, this.target, StandardCopyOption.REPLACE_EXISTING);
        return null;
    }
}
