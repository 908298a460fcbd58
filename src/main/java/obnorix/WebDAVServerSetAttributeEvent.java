/*
 * Has the same six fields and the same defaults as the read-attribute event: connectionID and
 * operationStatus start at zero, and path, NS, name and value start null. All of them are public
 * and can be reassigned.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerSetAttributeEvent extends EventObject {
    public WebDAVServerSetAttributeEvent(Object source) {
        super(source);
        connectionID = 0;
        path = null;
        NS = null;
        name = null;
        value = null;
        operationStatus = 0;
    }

    public long connectionID;
    public String path;
    public String NS;
    public String name;
    public String value;
    public int operationStatus;

}
