/*
 * Event object holding its source and one integer authType, which defaults to zero.
 */
package obnorix;

import java.util.EventObject;

public class SFTPClientAuthAttemptEvent extends EventObject {
    public int authType = 0;

    public SFTPClientAuthAttemptEvent(Object source) {
        super(source);
    }
}
