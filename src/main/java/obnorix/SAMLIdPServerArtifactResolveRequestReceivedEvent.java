package obnorix;

import java.util.EventObject;

/**
 * Carries the artifact and ids of a received resolve request plus signing and encryption flags;
 * the flags start false, action and connectionID 0.
 */
public class SAMLIdPServerArtifactResolveRequestReceivedEvent
		extends
			EventObject {
	public SAMLIdPServerArtifactResolveRequestReceivedEvent(Object source) {
		super(source);

	}

	public int action = 0;

	public String artifact = null;

	public long connectionID = 0;

	public boolean isEncrypted = false;

	public boolean isSigned = false;

	public String requestID = null;

	public String sessionID = null;

	public String SP = null;
}
