/*
 * Holds the kind, certificate and CA RDNs, location and action of a chain element download in
 * public fields.
 */
package obnorix;

public class CAdESSignerChainElementDownloadEvent extends java.util.EventObject {
public int kind = 0;
public String certRDN = null;
public String CACertRDN = null;
public String location = null;
public int action = 0;
public CAdESSignerChainElementDownloadEvent(Object src) {super(src);}
}
