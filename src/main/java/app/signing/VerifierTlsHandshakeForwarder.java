/*
 * Passes TLS handshake callbacks, cancel slot included, to the owning verifier's eventListener;
 * with no listener set the call does nothing.
 */
package app.signing;

public final class VerifierTlsHandshakeForwarder implements TlsHandshakeListener
{
    public final AuthenticodeVerifier owner;
    
    public VerifierTlsHandshakeForwarder(AuthenticodeVerifier owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onTlsHandshake(String peerName,boolean[] cancel)
    { 
    	if (owner.eventListener != null)
    		owner.eventListener.fireTLSHandshake(peerName,cancel);
    }
}
