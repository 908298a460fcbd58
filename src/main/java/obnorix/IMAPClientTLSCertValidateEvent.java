package obnorix;

import java.util.EventObject;

/**
 *  Asks the application to validate the server certificate.
 */
public class IMAPClientTLSCertValidateEvent extends EventObject {

/**
 * accept starts false, so a handler must set it true for the certificate to be accepted.
 */
public String serverHost = null;
/**
 *  The name of the server to which the client is connected.
 */

public String serverIP = null;
/**
 *  The IP address of the server to which the client is connected.
 */

public boolean accept = false;
/**
 *  Set this parameter to true to accept the certificate. 
 */


    public IMAPClientTLSCertValidateEvent(Object source) {
    super(source);
    }

}
