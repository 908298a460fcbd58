package app.signing;

// Adapter forwarding chain element download callbacks to the owner's event listener
public final class AuthenticodeChainForwarder implements AuthEventListener {
    public final AuthenticodeVerifier owner;

    // Chain element download forwarder
    @Override
    public final void onChainElementDownload(int index, String url, String certificate, String id, int[] requireValidation) {
        // With no listener, the event is dropped. requireValidation is passed on as is, so the
        // listener can write into it.
        if (owner.eventListener != null)
            owner.eventListener.fireChainElementDownload(index, url, certificate, id, requireValidation);
    }

    public AuthenticodeChainForwarder(AuthenticodeVerifier owner) {
        this.owner = owner;
    }
}
