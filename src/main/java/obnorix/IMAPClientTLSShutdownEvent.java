package obnorix;

import java.util.EventObject;

/**
 *  Reports SSL shutdown by the host. This event fires only when encapsulated SSL/TLS connection is successfully shut down. In events indicating end of data, it is recommended to call the Close method.
 */
public class IMAPClientTLSShutdownEvent extends EventObject {

/**
 * Fired only after a successful shutdown; host starts null.
 */
public String host = null;
/**
 *  Host name.
 */


    public IMAPClientTLSShutdownEvent(Object source) {
    super(source);
    }

}
