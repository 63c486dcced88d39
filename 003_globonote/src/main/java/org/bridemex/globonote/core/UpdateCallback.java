package org.bridemex.globonote.core;

/**
 * What a storage upgrade reports to while it runs: its messages, the title to show and its end.
 */
public interface UpdateCallback {

    public void onMessage(String message);

    public String getTitle();

    public void onComplete();
}
