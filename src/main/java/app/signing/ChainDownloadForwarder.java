/*
 * Relays chain-download events from an AuthenticodeSigner to its current event listener, passing
 * all arguments through unchanged.
 */
package app.signing;

public final class ChainDownloadForwarder implements AuthEventListener
{
    public final AuthenticodeSigner forwarder;

    @Override
    public final void onChainElementDownload(int kind, String subject, String issuer, String location, int[] action)
    {
        // With no listener the event is dropped, and action stays as the caller set it.
        TlsEventListener3 listener = forwarder.eventListener;
        if (listener != null)
            listener.fireChainElementDownload(kind, subject, issuer, location, action);
    }

    public ChainDownloadForwarder(AuthenticodeSigner owner)
    {
        super();
        forwarder = owner;
    }
}
