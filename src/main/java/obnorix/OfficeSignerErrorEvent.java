/*
 * Carries an error code, zero by default, and a description, null by default.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerErrorEvent extends EventObject {

    public int errorCode = 0;
    public String description = null;

    public OfficeSignerErrorEvent(Object source) {
        super(source);
    }
}
