/*
 * Pairs an event source with three public numeric fields. Each starts at zero and stays zero until
 * a caller assigns it.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerReadObjectEvent extends EventObject {
    public WebDAVServerReadObjectEvent(Object source) {
        super(source);
        connectionID = 0;
        size = 0;
        operationStatus = 0;
    }

    public long connectionID;
    /**
     * Because this is an int, it holds values only up to 2147483647, while connectionID is a long.
     */
    public int size;
    public int operationStatus;

}
