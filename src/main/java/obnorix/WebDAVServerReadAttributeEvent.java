/*
 * Bundles an event source with four string fields, which start null, and two numeric fields, which
 * start at zero. The fields are public and not final, so any code that holds the event can change
 * them.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerReadAttributeEvent extends EventObject {
    public WebDAVServerReadAttributeEvent(Object source) {
        // EventObject throws IllegalArgumentException on a null source, so a null source fails
        // before any default is assigned.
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
