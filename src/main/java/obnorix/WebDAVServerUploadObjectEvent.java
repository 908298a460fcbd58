/*
 * Carries an event source with a path, a restartAt offset, an append flag and two numeric fields.
 * Strings start null, numbers start at zero and the flag starts false.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerUploadObjectEvent extends EventObject {
    public WebDAVServerUploadObjectEvent(Object source) {
        super(source);
        connectionID = 0;
        path = null;
        restartAt = 0;
        append = false;
        operationStatus = 0;
    }

    public long connectionID;
    public String path;
    /**
     * This is a long, unlike operationStatus, so offsets above the int range fit here.
     */
    public long restartAt;
    public boolean append;
    public int operationStatus;

}
