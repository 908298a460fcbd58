/*
 * Carries the host of a TLS handshake; abort starts false and is public.
 */
package obnorix;

public class CAdESVerifierTLSHandshakeEvent extends java.util.EventObject {
public String host = null;
public boolean abort = false;
public CAdESVerifierTLSHandshakeEvent(Object src) {super(src);}
}
