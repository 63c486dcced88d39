/*
 * Adds a local tree to a zip file system during a walk. Directory entries are created in walk
 * order. Each file copy is submitted to the completion service as a ZipFsCopyCallable. By default
 * entry names are relative to root's parent, so they start with root's own name; otherwise they
 * are relative to root.
 */
package org.bridemex.util.file;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.CompletionService;

public class ZipDirectoryInCallableVisitor extends CountingPathVisitor {
    private final CompletionService completionService;
    private final FileSystem fileSystem;
    private final Path root;
    private final String[] patterns;
    private final boolean relativeToParent;

    public ZipDirectoryInCallableVisitor(CompletionService completionService, FileSystem fileSystem, Path root, String... patterns) {
        this(completionService, fileSystem, root, true, patterns);
    }

    public ZipDirectoryInCallableVisitor(CompletionService completionService, FileSystem fileSystem, Path root, boolean relativeToParent, String... patterns) {
        this.completionService = completionService;
        this.fileSystem = fileSystem;
        this.root = root;
        this.patterns = patterns;
        // Forced to false when root has no parent, since getParent() would return null in the
        // visit methods.
        this.relativeToParent = root.getParent() != null ? relativeToParent : false;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        String p = null;
        if (this.relativeToParent) {
            // With root /data/proj, dir /data/proj/src gives "proj/src/", and "src/" in the other
            // branch; the trailing slash lets patterns tell directories from files.
            p = this.root.getParent().relativize(dir).toString() + "/";
        } else {
            p = this.root.relativize(dir).toString() + "/";
        }

        // A matching directory skips its subtree, so nothing below it is added or counted.
        if (isExcluded(p)) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        // Relative to root, root itself gives "/", which gets no entry; relative to its parent, it
        // gives its own name, which does get an entry.
        if (!this.root.equals(dir) || this.relativeToParent) {
            Path t = this.fileSystem.getPath(p);
            if (!Files.exists(t))
                Files.copy(dir, t);
        }

        return super.preVisitDirectory(dir, attrs);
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
        // the base must match the one used for the directory entries
        Path base = this.relativeToParent ? this.root.getParent() : this.root;
        // The callable recomputes the same relative name as p; the file is counted on submission,
        // not when the copy completes.
        this.completionService.submit(new ZipFsCopyCallable(this.fileSystem, base, file));
        return super.visitFile(file, attrs);
    }

    private boolean isExcluded(String fileName) {
        if (this.patterns == null) {
            return false;
        }
        for (String pattern : this.patterns) {
            if (fileName.matches(pattern))
                return true;
        }
        return false;
    }
}
