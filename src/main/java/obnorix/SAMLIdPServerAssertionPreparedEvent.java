package obnorix;

import java.util.EventObject;

/**
 * Carries the values of a prepared assertion as public strings, among them attributes, name ID,
 * session index and validity bounds; all start null, and connectionID starts at 0.
 */
public class SAMLIdPServerAssertionPreparedEvent extends EventObject {
	public SAMLIdPServerAssertionPreparedEvent(Object source) {
		super(source);

	}

	public String attributes = null;

	public String auth = null;

	public String body = null;

	public long connectionID = 0;

	public String nameID = null;

	public String nameIDFormat = null;

	public String requestID = null;

	public String sessionID = null;

	public String sessionIndex = null;

	public String SP = null;

	public String validFrom = null;

	public String validTo = null;
}
