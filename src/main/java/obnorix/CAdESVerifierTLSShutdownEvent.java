/*
 * Holds the host string, null until set, for a TLS shutdown notice.
 */
package obnorix;

public class CAdESVerifierTLSShutdownEvent extends java.util.EventObject {
public String host = null;
public CAdESVerifierTLSShutdownEvent(Object src) {super(src);}
}
