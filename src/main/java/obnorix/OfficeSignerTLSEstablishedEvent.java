/*
 * Describes an established TLS connection through public fields. connectionId is a byte array, and
 * abort starts false and can be written by the handler.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerTLSEstablishedEvent extends EventObject {

    public String host = null;
    public String version = null;
    public String ciphersuite = null;
    public byte[] connectionId = null;
    public boolean abort = false;

    public OfficeSignerTLSEstablishedEvent(Object source) {
        super(source);
    }
}
