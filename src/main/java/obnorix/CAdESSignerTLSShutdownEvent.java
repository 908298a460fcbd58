/*
 * Holds the host string, null until set, for a TLS shutdown notice.
 */
package obnorix;

public class CAdESSignerTLSShutdownEvent extends java.util.EventObject {
public String host = null;
public CAdESSignerTLSShutdownEvent(Object src) {super(src);}
}
