/*
 * Holds an event source, a path string that starts null and two numeric fields, connectionID and
 * operationStatus, that start at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerUploadObjectCompletedEvent extends EventObject {
    public WebDAVServerUploadObjectCompletedEvent(Object source) {
        super(source);
        connectionID = 0;
        path = null;
        operationStatus = 0;
    }

    public long connectionID;
    public String path;
    public int operationStatus;

}
