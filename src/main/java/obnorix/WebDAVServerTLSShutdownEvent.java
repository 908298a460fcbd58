/*
 * Holds only an event source and a public long connectionID that starts at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerTLSShutdownEvent extends EventObject {
    public WebDAVServerTLSShutdownEvent(Object source) {
        super(source);
        connectionID = 0;
    }

    public long connectionID;

}
