/*
 * Holds at most one deferred callback: pause(true, cb) stores cb and replaces any earlier one,
 * resume() runs it once and clears it, and pause(false, cb) runs cb at once.
 */
package com.symedor.signply.Util;

public class PauseAction {

    private ActionCallback mCallback;

    public void pause(boolean pause, ActionCallback callback) {
        if (pause) {
            mCallback = callback;
        } else {
            callback.call();
        }
    }

    public void resume() {
        if (mCallback != null) {
            mCallback.call();
            mCallback = null;
        }
    }

    public interface ActionCallback {
        void call();
    }
}
