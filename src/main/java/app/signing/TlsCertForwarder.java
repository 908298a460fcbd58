/*
 * Passes TLS certificate validation checks on to the owning signer's event listener, and does
 * nothing when no listener is set.
 */
package app.signing;

/* 
 * Validation event forwarder */
public final class TlsCertForwarder implements StatusCallback
{

	// Instance fields

	public final AuthenticodeSigner owner;
	
	// Instance methods


	@Override
	public final void notifyStatus
		(
		 String hostName, 
		 String iPAddress, 
		 boolean[] result)
	{
		// The listener is read from the owner on each call, so one attached after construction is
		// still used. The result array is handed through for the listener to fill in.
		TlsEventListener3 listener = owner.eventListener;
			if(listener != null)
			{
				listener.fireTLSCertValidate(hostName, iPAddress, result);
			}
	}
	
	
	public TlsCertForwarder
		(
		 AuthenticodeSigner owner)
	{
		this.owner = owner;
	}

}
