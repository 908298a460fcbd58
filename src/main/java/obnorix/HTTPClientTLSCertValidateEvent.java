package obnorix;

/**
 * Fires when the server certificate requires validation.
 */
public class HTTPClientTLSCertValidateEvent extends java.util.EventObject {
	/**
	 * This event&apos;s inputs:
	 */
	public String serverHost = null;
	/**
	 * serverIP starts null like serverHost, and accept starts false until a handler sets it.
	 */
	public String serverIP = null;
	/**
	 * This event&apos;s outputs:
	 */
	public boolean accept = false;

	public HTTPClientTLSCertValidateEvent(Object source) {
		super(source);
	}
}
