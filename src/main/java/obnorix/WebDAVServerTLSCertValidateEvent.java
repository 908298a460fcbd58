/*
 * Holds an event source, a long connectionID that starts at zero and a public accept flag that
 * starts false.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerTLSCertValidateEvent extends EventObject {
    public WebDAVServerTLSCertValidateEvent(Object source) {
        super(source);
        connectionID = 0;
        accept = false;
    }

    public long connectionID;
    public boolean accept;

}
