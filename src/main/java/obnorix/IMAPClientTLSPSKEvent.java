package obnorix;

import java.util.EventObject;

/**
 *  Fired when the secure connection requires a pre-shared key.
 */
public class IMAPClientTLSPSKEvent extends EventObject {

/**
 * Both fields start null; hint is meant to help pick a PSK ciphersuite.
 */
public String host = null;
/**
 *  The host to which the SSL/TLS connection is being established.
 */

public String hint = null;
/**
 *  A hint used to select PSK ciphersuite.
 */


    public IMAPClientTLSPSKEvent(Object source) {
    super(source);
    }

}
