/*
 * Its fields keep the Java defaults, 0 and null, until TLSClient assigns them before dispatch.
 */
package obnorix;

import java.util.EventObject;

public class TLSClientSupercoreInterceptEvent extends EventObject
{
    public int opId;
    public String id;
    public Object obj;
    public TLSClientSupercoreInterceptEvent(Object source)
    {
        super(source);
    }
}
