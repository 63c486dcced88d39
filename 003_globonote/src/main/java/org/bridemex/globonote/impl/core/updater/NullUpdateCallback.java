/*
 * Implements the update callback as a no-op: messages and completion are ignored and the title is
 * a constant, so an update can run without any progress display.
 */
package org.bridemex.globonote.impl.core.updater;

import org.bridemex.globonote.core.UpdateCallback;

/**
 * アップデート時の動作を何もしないCallbackオブジェクト.
 *
 */
final class NullUpdateCallback implements UpdateCallback {

    /**
     * 通知メッセージ.
     *
     * @param message メッセージ
     */
    public final void onMessage(String message) {
        // nop
    }

    /**
     * タイトル.
     *
     * @return ""
     */
    public final String getTitle() {
        return "";
    }

    /**
     * 完了後の処理.
     */
    public final void onComplete() {
        // nop
    }
}
