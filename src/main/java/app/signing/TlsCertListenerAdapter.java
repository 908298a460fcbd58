/*
 * Passes status notifications on to the verifier's event listener as TLS certificate validation
 * events.
 */
package app.signing;

public final class TlsCertListenerAdapter implements StatusCallback {
	public final AuthenticodeVerifier client;
	
	@Override
	public final void notifyStatus(String host, String address, boolean[] accept) {
		AuthenticodeVerifierEvents securityEventListener2 = this.client.eventListener;
		
		// With no listener set, accept stays as the caller left it.
		if (securityEventListener2 != null)
			securityEventListener2.fireTLSCertValidate(host, address, accept); 
	}
	
	public TlsCertListenerAdapter(AuthenticodeVerifier authenticodeVerifier) {
		this.client = authenticodeVerifier;
	}
}
