package obnorix;

import java.util.EventObject;

/**
 *  Fires after certificate-based client credentials are received but not validated yet.
 */
public class HTTPServerTLSCertValidateEvent extends EventObject {

/**
 * accept starts false and has to be set true explicitly for the connection to continue.
 */
public long connectionID = 0;
/**
 *  Identifies the connection.
 */

public boolean accept = false;
/**
 *  Set to true when all is well and SSL conversation is to continue. Set to false to terminate SSL connection.
 */


    public HTTPServerTLSCertValidateEvent(Object source) {
    super(source);
    }

}
