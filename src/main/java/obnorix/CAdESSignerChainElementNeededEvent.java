/*
 * Holds the kind and the certificate and CA RDNs of a needed chain element.
 */
package obnorix;

public class CAdESSignerChainElementNeededEvent extends java.util.EventObject {
public int kind = 0;
public String certRDN = null;
public String CACertRDN = null;
public CAdESSignerChainElementNeededEvent(Object src) {super(src);}
}
