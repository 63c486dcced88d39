package org.bridemex.globonote;

import org.bridemex.globonote.impl.core.MainImpl;

/**
 * Starts the program. Arguments: [-repository &lt;directory&gt;] [-forceversion].
 */
public class Main {

    public static void main(String[] args) {
        new MainImpl(args);
    }
}
