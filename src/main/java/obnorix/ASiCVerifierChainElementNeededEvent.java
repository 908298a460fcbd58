/*
 * Verifier-side event naming a needed chain element by kind, certificate RDN and CA certificate
 * RDN.
 */
package obnorix;

import java.util.EventObject;

public class ASiCVerifierChainElementNeededEvent extends EventObject {

	public int kind = 0;
	public String certRDN = null;
	public String CACertRDN = null;

	public ASiCVerifierChainElementNeededEvent(Object source) {
		super(source);

	}

}
