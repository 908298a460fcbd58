/*
 * Mutable event object describing a chain element download through kind and action codes,
 * certificate and CA RDNs, and a location.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerChainElementDownloadEvent extends EventObject {

	public int kind = 0;
	public String certRDN = null;
	public String CACertRDN = null;
	public String location = null;
	public int action = 0;

	public ASiCSignerChainElementDownloadEvent(Object source) {
		super(source);

	}

}
