/*
 * Carries an event source plus a path, a token, a timeout and a lockFound flag. The strings start
 * null, the numbers start at zero and the flag starts false.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerRefreshLockEvent extends EventObject {
    public WebDAVServerRefreshLockEvent(Object source) {
        super(source);
        connectionID = 0;
        path = null;
        token = null;
        timeout = 0;
        lockFound = false;
    }

    public long connectionID;
    public String path;
    public String token;
    public long timeout;
    public boolean lockFound;

}
