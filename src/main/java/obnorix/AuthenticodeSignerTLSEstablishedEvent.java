/*
 * Event data with host, version and ciphersuite strings and a connectionId byte array, all null at
 * first, plus a writable abort flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerTLSEstablishedEvent extends java.util.EventObject {
    public String host;
    public String version;
    public String ciphersuite;
    public byte[] connectionId;
    public boolean abort;

    public AuthenticodeSignerTLSEstablishedEvent(Object source) {
        super(source);
        host = null;
        version = null;
        ciphersuite = null;
        connectionId = null;
        abort = false;
    }
}
