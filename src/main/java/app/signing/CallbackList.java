/*
 * Fans one notify event out to many listeners: addListener creates the list on first use and
 * appends to it, and the callback calls each listener in the order it was added, passing this list
 * as the source.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.TNotifyEvent;
import app.crypto.support.EventSender;

public final class CallbackList
        implements TNotifyEvent.Callback {

    @Override
    public final void tNotifyEventCallback(EventSender sender) {
        int i;
        int len;

        len = this.listeners.size();

        for (i = 0; i <= len - 1; i++) {
            ((CallbackListListener) this.listeners.get(i)).notify(this);
        }
    }

    public final void addListener(CallbackListListener aListener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        this.listeners.add(aListener);
    }

    public ArrayList listeners;
}
