package obnorix;

import java.util.EventObject;

/**
 * Carries an artifact with its request, session, connection and SP values; every field starts
 * empty, null or zero.
 */
public class SAMLIdPServerArtifactReceivedEvent extends EventObject {
	public SAMLIdPServerArtifactReceivedEvent(Object source) {
		super(source);

	}

	public int action = 0;

	public String artifact = null;

	public long connectionID = 0;

	public String requestID = null;

	public String sessionID = null;

	public String SP = null;
}
