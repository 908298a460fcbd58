/*
 * Event data in five public String fields, all starting null; signedData, like the others, is
 * writable by any handler holding the event.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerExternalSignEvent extends java.util.EventObject {
    public String operationId;
    public String hashAlgorithm;
    public String pars;
    public String data;
    public String signedData;

    public AuthenticodeSignerExternalSignEvent(Object source) {
        super(source);
        operationId = null;
        hashAlgorithm = null;
        pars = null;
        data = null;
        signedData = null;
    }
}
