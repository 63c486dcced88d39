/*
 * Holds the count in a plain long that starts at zero; add also accepts negative values, and
 * getBigInteger converts the current long.
 */
package org.bridemex.util.file.counters;

import java.math.BigInteger;

public class LongCounter implements ICounter {
    private long value = 0;

    @Override
    public void increment() {
        this.value++;
    }

    @Override
    public void add(long counterValue) {
        this.value += counterValue;
    }

    @Override
    public long get() {
        return this.value;
    }

    @Override
    public BigInteger getBigInteger() {
        return BigInteger.valueOf(this.value);
    }
}
