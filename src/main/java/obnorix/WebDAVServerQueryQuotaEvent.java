/*
 * Holds the data for one event: the source object passed to EventObject, plus four public fields
 * that start at zero or null and can be overwritten by any code holding the event.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerQueryQuotaEvent extends EventObject {
    public WebDAVServerQueryQuotaEvent(Object source) {
        super(source);
        connectionID = 0;
        username = null;
        available = 0;
        used = 0;
    }

    public long connectionID;
    public String username;
    public long available;
    public long used;

}
