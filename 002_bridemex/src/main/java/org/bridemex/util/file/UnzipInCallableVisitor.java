/*
 * Extracts a tree, such as a zip file system's, into target while walking it. Directories are
 * created at once, in walk order. Each file goes to the completion service as an
 * ExtractFromZipFsCallable, so copies run concurrently once their parent directory exists. File
 * and byte counts come from CountingPathVisitor.
 */
package org.bridemex.util.file;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.CompletionService;

public class UnzipInCallableVisitor extends CountingPathVisitor {
    private final CompletionService completionService;
    private final Path target;
    private final String[] filters;

    public UnzipInCallableVisitor(CompletionService completionService, Path target, String... filters) {
        this.completionService = completionService;
        this.target = target;
        this.filters = filters;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        String p = dir.toString();
        // The path is resolved before the filter check, so an entry leaving target throws even if
        // a filter would have excluded it.
        final Path target_ = resolveInTarget(p);

        // Filters see the path without its first character, so "/docs/a.txt" is matched as
        // "docs/a.txt"; an excluded directory skips its whole subtree.
        if (isExcluded(p.substring(1))) {
            return FileVisitResult.SKIP_SUBTREE;
        }

        // The walk's start directory maps onto target itself, so nothing is copied for it.
        if (!this.target.equals(target_)) {
            if (!Files.exists(target_))
                Files.copy(dir, target_);
            return super.preVisitDirectory(dir, attrs);
        }

        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        String p = file.toString();
        final Path target_ = resolveInTarget(p);

        if (isExcluded(p.substring(1))) {
            return FileVisitResult.CONTINUE;
        }

        // The file is counted when it is submitted, before its copy finishes; excluded files are
        // neither copied nor counted.
        this.completionService.submit(new ExtractFromZipFsCallable(file, target_));
        return super.visitFile(file, attrs);
    }

    private Path resolveInTarget(String entry) throws IOException {
        // Joins target and entry, then normalizes away "." and ".." segments; the result must stay
        // under target's absolute path. With target /out, "/../x" becomes /x and is rejected.
        Path base = Paths.get(this.target.toString(), "/").toAbsolutePath().normalize();
        Path resolved = Paths.get(this.target.toString(), entry).normalize();
        if (!resolved.toAbsolutePath().normalize().startsWith(base)) {
            throw new IOException("Entry is outside of the target directory: " + entry);
        }
        return resolved;
    }

    private boolean isExcluded(String fileName) {
        if (this.filters == null)
            return false;
        for (String filter : this.filters) {
            // String.matches requires the regex to match the whole path, not just part of it.
            if (fileName.matches(filter))
                return true;
        }
        return false;
    }
}
