/*
 * Carries the host, version, ciphersuite and connection ID of a TLS connection; abort starts
 * false.
 */
package obnorix;

public class CAdESSignerTLSEstablishedEvent extends java.util.EventObject {
public String host = null;
public String version = null;
public String ciphersuite = null;
public byte[] connectionId = null;
public boolean abort = false;
public CAdESSignerTLSEstablishedEvent(Object src) {super(src);}
}
