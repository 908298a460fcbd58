/*
 * Asks the listener for a client certificate, giving the server host and the CA names string
 * received from the engine.
 */
package obnorix;

import java.util.EventObject;

public class TLSClientTLSCertNeededEvent extends EventObject
{
    public String host;
    public String CANames;
    public TLSClientTLSCertNeededEvent(Object source)
    {
        super(source);
        host = null;
        CANames = null;
    }
}
