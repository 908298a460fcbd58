/*
 * Holds the kind and the certificate and CA RDNs of a chain element the verifier needs.
 */
package obnorix;

public class CAdESVerifierChainElementNeededEvent extends java.util.EventObject {
public int kind = 0;
public String certRDN = null;
public String CACertRDN = null;
public CAdESVerifierChainElementNeededEvent(Object src) {super(src);}
}
