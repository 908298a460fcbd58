package obnorix;

import java.util.EventObject;

public class SFTPClientKnownKeyReceivedEvent extends EventObject {
	/**
	*    The public key algorithm.
	*/
	public String algorithm;
	/**
	*    The public key size.
	*/
	public int bits;
	/**
	*    The SHA-256 fingerprint of the key.
	*/
	public String fingerprintSHA256;

	/**
	 * There is no action field here, unlike the unknown-key event, so a handler cannot affect the
	 * connection.
	 */
	public SFTPClientKnownKeyReceivedEvent( Object source ) {
		super( source );
		algorithm = null;
		bits = 0;
		fingerprintSHA256 = null;
	}
};
