/*
 * Holds an event source, a connectionID that starts at zero, a serverName string that starts null
 * and an abort flag that starts false. All of them are public.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerTLSHandshakeEvent extends EventObject {
    public WebDAVServerTLSHandshakeEvent(Object source) {
        super(source);
        connectionID = 0;
        serverName = null;
        abort = false;
    }

    public long connectionID;
    public String serverName;
    public boolean abort;

}
