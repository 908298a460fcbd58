/*
 * Verifier-side event for a chain element download, with kind and action codes, certificate and CA
 * RDNs and a location, all mutable.
 */
package obnorix;

import java.util.EventObject;

public class ASiCVerifierChainElementDownloadEvent extends EventObject {

	public int kind = 0;
	public String certRDN = null;
	public String CACertRDN = null;
	public String location = null;
	public int action = 0;

	public ASiCVerifierChainElementDownloadEvent(Object source) {
		super(source);

	}

}
