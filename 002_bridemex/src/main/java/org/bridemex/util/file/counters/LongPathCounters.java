/*
 * Creates one LongCounter each for directories, files and bytes; every getter returns the same
 * instance each time, so callers update the shared totals in place.
 */
package org.bridemex.util.file.counters;

public class LongPathCounters implements IPathCounters {
    private ICounter directoryCounter = new LongCounter();
    private ICounter fileCounter = new LongCounter();
    private ICounter byteCounter = new LongCounter();

    @Override
    public ICounter getDirectoryCounter() {
        return this.directoryCounter;
    }

    @Override
    public ICounter getByteCounter() {
        return this.byteCounter;
    }

    @Override
    public ICounter getFileCounter() {
        return this.fileCounter;
    }
}
