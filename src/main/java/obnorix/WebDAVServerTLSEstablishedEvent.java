/*
 * Carries only an event source and a public long connectionID that starts at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerTLSEstablishedEvent extends EventObject {
    public WebDAVServerTLSEstablishedEvent(Object source) {
        super(source);
        connectionID = 0;
    }

    public long connectionID;

}
