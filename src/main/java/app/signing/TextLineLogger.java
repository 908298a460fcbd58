/*
 * Passes each received text data line to the owner's event sink when one is set. Unlike
 * ControlLogger, it does not write to any log.
 */
package app.signing;

public final class TextLineLogger implements ValueCallback {
    public final FtpsClientComponent owner;

    @Override
    public final void onValue(String line) {
        TransferEventListener listener = this.owner.eventSink;
        if (listener != null) {
            listener.fireTextDataLine(line);
        }

    }

    public TextLineLogger(FtpsClientComponent owner) {
        this.owner = owner;
    }
}
