/*
 * Counter contract: increment, add any amount, read as long or BigInteger.
 */
package org.bridemex.util.file.counters;

import java.math.BigInteger;

public interface ICounter {
    public void increment();

    public void add(long value);

    public long get();

    public BigInteger getBigInteger();
}
