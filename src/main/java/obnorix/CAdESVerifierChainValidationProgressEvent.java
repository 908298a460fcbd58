/*
 * Carries a progress event kind, the certificate and CA RDNs, and an int action, all in public
 * fields.
 */
package obnorix;

public class CAdESVerifierChainValidationProgressEvent extends java.util.EventObject {
public String eventKind = null;
public String certRDN = null;
public String CACertRDN = null;
public int action = 0;
public CAdESVerifierChainValidationProgressEvent(Object src) {super(src);}
}
