/*
 * Carries a progress event kind, the certificate and CA RDNs, and an int action in public fields.
 */
package obnorix;

public class CAdESSignerChainValidationProgressEvent extends java.util.EventObject {
public String eventKind = null;
public String certRDN = null;
public String CACertRDN = null;
public int action = 0;
public CAdESSignerChainValidationProgressEvent(Object src) {super(src);}
}
