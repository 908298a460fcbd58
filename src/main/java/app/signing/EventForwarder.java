/*
 * Adapts an XAdESSignerBase to MessageHandler, so a message handle delivered here reaches the
 * signer's own handleMessage unchanged.
 */
package app.signing;
import app.crypto.support.DestructibleObject;

// Forwards messages to the wrapped signer.
public final class EventForwarder implements MessageHandler {
    public final XAdESSignerBase target;

    public EventForwarder(XAdESSignerBase target) { this.target = target; }

    @Override
    public final void handleMessage(DestructibleObject messageHandle) {
        target.handleMessage(messageHandle);
    }
}
