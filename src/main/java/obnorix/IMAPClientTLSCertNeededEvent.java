package obnorix;

import java.util.EventObject;

/**
 *  Requests a client certificate for the TLS connection.
 */
public class IMAPClientTLSCertNeededEvent extends EventObject {

/**
 * CANames is one string holding the list as the server sent it.
 */
public String host = null;
/**
 *  Host name.
 */

public String CANames = null;
/**
 *  The list of CA names as sent by the server.
 */


    public IMAPClientTLSCertNeededEvent(Object source) {
    super(source);
    }

}
