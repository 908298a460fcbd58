/*
 * Carries an event source with two path strings, an overwrite flag and two numeric fields. The
 * strings start null, the flag starts false and the numbers start at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerRenameObjectEvent extends EventObject {
    /**
     * super(source) runs before the body, so a null source throws before any default is set.
     */
    public WebDAVServerRenameObjectEvent(Object source) {
        super(source);
        connectionID = 0;
        oldPath = null;
        newPath = null;
        overwrite = false;
        operationStatus = 0;
    }

    public long connectionID;
    public String oldPath;
    public String newPath;
    public boolean overwrite;
    public int operationStatus;

}
