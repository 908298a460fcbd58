/*
 * accept starts as the engine's value, and whatever the handler leaves in it is written back as
 * the validation decision.
 */
package obnorix;

import java.util.EventObject;

public class TLSClientTLSCertValidateEvent extends EventObject
{
    public String serverHost;
    public String serverIP;
    public boolean accept;
    public TLSClientTLSCertValidateEvent(Object source)
    {
        super(source);
        serverHost = null;
        serverIP = null;
        accept = false;
    }
}
