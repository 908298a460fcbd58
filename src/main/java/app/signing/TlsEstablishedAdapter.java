/*
 * Forwards each onSign callback, with its five arguments unchanged, to fireTLSEstablished on the
 * verifier's event listener. That listener is read afresh on every call, and the call is skipped
 * while it is null.
 */
package app.signing;

public final class TlsEstablishedAdapter implements ExternalSignListener {

    public final AuthenticodeVerifier client;

    public TlsEstablishedAdapter(AuthenticodeVerifier client) {
        this.client = client;
    }

    @Override
    public final void onSign(String host, String port, String version, byte[] ticket, boolean[] reused) {
        final AuthenticodeVerifierEvents eventListener = client.eventListener;
        if (eventListener != null) {
            eventListener.fireTLSEstablished(host, port, version, ticket, reused);
        }
    }
}
