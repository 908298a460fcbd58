package obnorix;

import java.util.EventObject;

/**
 * PasswordNeeded event
*/
public class CertificateStoragePasswordNeededEvent extends EventObject {

	/**
	 *   The target of the PasswordNeeded event.
	*/
	public String neededFor = null;
	/**
	 *  The user password. Can be read and written.
	*/
	public String password = null;
	/**
	 *  Set to true to cancel the operation.
	*/
	public boolean cancel = false;

	/**
	 * @param source an object
	*/
	public CertificateStoragePasswordNeededEvent(Object source) {
		// After the handler returns, password and cancel are copied back to the caller's arrays,
		// even if the handler threw.
		super(source);
	}
}
