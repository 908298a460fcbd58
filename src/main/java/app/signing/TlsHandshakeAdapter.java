/*
 * Passes the confirm callback's host and grava array straight to fireTLSHandshake on the
 * verifier's current event listener, doing nothing while that listener is null.
 */
package app.signing;

public final class TlsHandshakeAdapter implements FilesConfirmListener {

    public final AuthenticodeVerifier client;

    public TlsHandshakeAdapter(AuthenticodeVerifier client) {
        this.client = client;
    }

    @Override
    public final void confirm(String host, boolean[] grava) {
        final AuthenticodeVerifierEvents eventListener = client.eventListener;
        if (eventListener != null) {
            eventListener.fireTLSHandshake(host, grava);
        }
    }
}
