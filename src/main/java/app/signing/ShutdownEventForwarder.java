/*
 * Passes each message it accepts to the owning AuthenticodeSigner's event listener as a TLS
 * shutdown event, and drops it when no listener is set.
 */
package app.signing;

public final class ShutdownEventForwarder implements MessageSink {
    public final AuthenticodeSigner owner;

    @Override
    public final void accept(String info) {
        if (owner.eventListener != null) owner.eventListener.fireTLSShutdown(info);
    }

    public ShutdownEventForwarder(AuthenticodeSigner o) {
        owner = o;
    }
}
