package obnorix;

import java.util.EventObject;

/**
 * The failed authentication type is a public field assigned after construction, not passed to the
 * constructor.
 */
public class SFTPClientAuthFailedEvent extends EventObject {
/**
*    The type of authentication failed: atNone, atPassword or
* atPublicKey.
*/
	public int authType;

	/**
	 * source must not be null, because EventObject throws IllegalArgumentException for a null
	 * source.
	 */
	public SFTPClientAuthFailedEvent( Object source ) {
		super( source );
		authType = 0;
	}
};
