/*
 * Forwards signature-data callbacks to the owning verifier's eventListener as TLS-established
 * events, with every argument passed unchanged and in order; with no listener set the call does
 * nothing.
 */
package app.signing;

public final class TlsEstablishedRelay implements SignatureDataListener
{
    public final AuthenticodeVerifier owner;
    
    public TlsEstablishedRelay(AuthenticodeVerifier owner)
    {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onSignatureData(String diagnostics, String encoded, String directory, byte[] revocationInfo, boolean[] isAcceptable)
    {
    	if (owner.eventListener != null)
    		owner.eventListener.fireTLSEstablished(diagnostics, encoded, directory, revocationInfo, isAcceptable);
    }
}
