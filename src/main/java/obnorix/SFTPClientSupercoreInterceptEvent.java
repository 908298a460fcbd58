/*
 * Carries id, opId and obj, which the constructor leaves null, 0 and null.
 */
package obnorix;

import java.util.EventObject;

public class SFTPClientSupercoreInterceptEvent extends EventObject {
	public String id;
	public int opId;
	public Object obj;

	public SFTPClientSupercoreInterceptEvent( Object source ) {
		super( source );
	}
};
