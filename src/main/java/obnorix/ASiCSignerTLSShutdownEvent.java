/*
 * Event carrying only the host of a TLS shutdown.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerTLSShutdownEvent extends EventObject {

	public String host = null;

	public ASiCSignerTLSShutdownEvent(Object source) {
		super(source);

	}

}
