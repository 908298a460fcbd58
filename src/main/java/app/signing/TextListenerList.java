/*
 * Passes each text event from the FTPS text-data callback to every registered ValueCallback in
 * registration order. addListener creates the list lazily, so at least one listener must be added
 * before an event arrives.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.FTPS.Client.TSBFTPSTextDataAsStringEvent;
import app.crypto.support.EventSender;

public final class TextListenerList implements TSBFTPSTextDataAsStringEvent.Callback {
    public ArrayList<ValueCallback> listeners;
    
    @Override
    public final void tsbftpsTextDataAsStringEventCallback(EventSender source, String text) {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            listeners.get(i).onValue(text);
        }
    }
    
    public final void addListener(ValueCallback callback) {
        if (listeners == null) {
            listeners = new ArrayList<ValueCallback>();
        }
        listeners.add(callback);
    }
}
