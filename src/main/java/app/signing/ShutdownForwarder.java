/*
 * Passes each message to the owning verifier's eventListener as a TLS shutdown event, and does
 * nothing when no listener is set.
 */
package app.signing;

public final class ShutdownForwarder implements MessageSink {
    public final AuthenticodeVerifier owner;

    public ShutdownForwarder(AuthenticodeVerifier owner) {
        this.owner = owner;
    }

    @Override
    public void accept(String message) {
        AuthenticodeVerifierEvents listener = owner.eventListener;
        if (listener != null) {
            listener.fireTLSShutdown(message);
        }
    }
}
