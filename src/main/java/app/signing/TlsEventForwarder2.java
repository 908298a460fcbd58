/*
 * Adapts the onSign callback of ExternalSignListener to the owner's event listener. Each call
 * passes its five arguments, in the same order, to fireTLSEstablished, and does nothing while the
 * owner's eventListener is null.
 */
package app.signing;

/**
 * Forwards TLS established events to the owner's listener.
 */
public final class TlsEventForwarder2 implements ExternalSignListener {
    public final AuthenticodeSigner owner;

    public TlsEventForwarder2(final AuthenticodeSigner owner) {
        this.owner = owner;
    }

    @Override
    public final void onSign(String blockType, String uuid, String timestamp, byte[] responseBody, boolean[] httpError) {
        if (owner.eventListener != null) {
            owner.eventListener.fireTLSEstablished(blockType, uuid, timestamp, responseBody, httpError);
        }

    }
}
