/*
 * Holds an event source with a path that starts null and two numeric fields that start at zero.
 * All three fields are public and writable.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerRemoveObjectEvent extends EventObject {
    public WebDAVServerRemoveObjectEvent(Object source) {
        super(source);
        connectionID = 0;
        path = null;
        operationStatus = 0;
    }

    public long connectionID;
    public String path;
    public int operationStatus;

}
