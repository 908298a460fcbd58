/*
 * Carries an external signing request to the listener. The handler reads the operation fields and
 * sets signedData, which TLSClient copies back to the engine after the call.
 */
package obnorix;

import java.util.EventObject;

public class TLSClientExternalSignEvent extends EventObject
{
    public String operationId;
    public String hashAlgorithm;
    public String pars;
    public String data;
    public String signedData;
    public TLSClientExternalSignEvent(Object source)
    {
        super(source);
        operationId = null;
        hashAlgorithm = null;
        pars = null;
        data = null;
        signedData = null;
    }
}
