package obnorix;

import java.util.EventObject;

/**
 * Represents event arguments for password needed event, that is fired when the component needs password to
 * continue processing. 
 */
public class CryptoKeyStoragePasswordNeededEvent extends EventObject {
	public String neededFor;

	public String password;

	public boolean cancel;

	public CryptoKeyStoragePasswordNeededEvent(Object source) {
		super(source);
		
		// password and cancel are copied back into the caller's arrays after the handler returns.
		this.neededFor = null;
		this.password = null;
		this.cancel = false;
	}

}
