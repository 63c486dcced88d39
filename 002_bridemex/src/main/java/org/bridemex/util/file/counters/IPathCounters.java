/*
 * Groups the three counters a walk fills: directories, files, bytes.
 */
package org.bridemex.util.file.counters;

public interface IPathCounters {
    public ICounter getDirectoryCounter();

    public ICounter getByteCounter();

    public ICounter getFileCounter();
}
