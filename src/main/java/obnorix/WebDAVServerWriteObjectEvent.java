/*
 * Holds only an event source, a long connectionID and an int operationStatus. Both fields start at
 * zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerWriteObjectEvent extends EventObject {
    public WebDAVServerWriteObjectEvent(Object source) {
        super(source);
        connectionID = 0;
        operationStatus = 0;
    }

    public long connectionID;
    public int operationStatus;

}
