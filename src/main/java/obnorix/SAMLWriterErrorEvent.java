/*
 * Carries an error code and a description from SAMLWriter to the listener's error method.
 */
package obnorix;

import java.util.EventObject;

public class SAMLWriterErrorEvent extends EventObject {
    public int errorCode = 0;
    public String description = null;

    public SAMLWriterErrorEvent(Object source) {
        super(source);
    }
}
