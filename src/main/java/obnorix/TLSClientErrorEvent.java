/*
 * Carries an error report to the error listener method: a code, fatal and remote flags, and a
 * description, all filled in by TLSClient.
 */
package obnorix;

import java.util.EventObject;

public class TLSClientErrorEvent extends EventObject
{
    public int errorCode;
    public boolean fatal;
    public boolean remote;
    public String description;
    public TLSClientErrorEvent(Object source)
    {
        super(source);
        errorCode = 0;
        fatal = false;
        remote = false;
        description = null;
    }
}
