package obnorix;

import java.util.EventObject;

/**
 * Carries a connection's remote address and port; accept starts false until code sets it.
 */
public class SAMLIdPServerAcceptEvent extends EventObject {
	public SAMLIdPServerAcceptEvent(Object source) {
		super(source);

	}

	public boolean accept = false;

	public String remoteAddress = null;

	public int remotePort = 0;
}
