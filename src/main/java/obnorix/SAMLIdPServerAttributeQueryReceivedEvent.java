package obnorix;

import java.util.EventObject;

/**
 * Carries a received attribute query's attributes, name ID and ids with signing and encryption
 * flags; action starts at 0 and the flags start false.
 */
public class SAMLIdPServerAttributeQueryReceivedEvent extends EventObject {
	public SAMLIdPServerAttributeQueryReceivedEvent(Object source) {
		super(source);

	}

	public int action = 0;

	public String attributes = null;

	public long connectionID = 0;

	public boolean isEncrypted = false;

	public boolean isSigned = false;

	public String nameID = null;

	public String nameIDFormat = null;

	public String requestID = null;

	public String sessionID = null;

	public String SP = null;
}
