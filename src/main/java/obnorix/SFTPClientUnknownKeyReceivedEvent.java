package obnorix;

import java.util.EventObject;

public class SFTPClientUnknownKeyReceivedEvent extends EventObject {
	/**
	*    The public key algorithm.
	*/
	public String algorithm;
	/**
	*    The public key size.
	*/
	public int bits;
	/**
	*    The key fingerprint.
	*/
	public String fingerprintSHA256;
	/**
	*    To accept the received server key and continue connection, set Action to 1.
	* Otherwise, leave Action default value (0) to abort the connection.
	* For enhanced security, do not accept the key before validating it.
	*/
	public int action;

	/**
	 * action starts at 0, the abort value, so the key is refused unless a handler sets it to 1.
	 */
	public SFTPClientUnknownKeyReceivedEvent( Object source ) {
		super( source );
		algorithm = null;
		bits = 0;
		fingerprintSHA256 = null;
		action = 0;
	}
};
