/*
 * Holds the host and the CANames string for a client certificate request.
 */
package obnorix;

public class CAdESSignerTLSCertNeededEvent extends java.util.EventObject {
public String host = null;
public String CANames = null;
public CAdESSignerTLSCertNeededEvent(Object src) {super(src);}
}
