/*
 * Has the same fields and defaults as the refresh-lock event, except that there is no timeout
 * field. The path and token start null, lockFound starts false and connectionID starts at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerUnlockObjectEvent extends EventObject {
    public WebDAVServerUnlockObjectEvent(Object source) {
        super(source);
        connectionID = 0;
        path = null;
        token = null;
        lockFound = false;
    }

    public long connectionID;
    public String path;
    public String token;
    public boolean lockFound;

}
