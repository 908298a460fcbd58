package obnorix;

import java.util.EventObject;

/**
 * Carries the artifact, request, session and SP of a prepared resolve request in public fields
 * that start null, with connectionID 0.
 */
public class SAMLIdPServerArtifactResolveRequestPreparedEvent
		extends
			EventObject {
	public SAMLIdPServerArtifactResolveRequestPreparedEvent(Object source) {
		super(source);

	}

	public long connectionID = 0;

	public String artifact = null;

	public String requestID = null;

	public String sessionID = null;

	public String SP = null;
}
