package obnorix;

import java.util.EventObject;

/**
 *  This event fires when the secure connection requires a pre-shared key.
 */
public class HTTPServerTLSPSKEvent extends EventObject {

/**
 * identity and ciphersuite describe the session; PSK starts null until a handler fills it in.
 */
public long connectionID = 0;
/**
 *  Identifies the connection.
 */

public String identity = null;
/**
 *  This is the PSK identity string supplied by the client.
 */

public String PSK = null;
/**
 *  The PSK key corresponding to the displayed PSKIdentity string.
 */

public String ciphersuite = null;
/**
 *  The name of the cipher suite which is selected for this session.
 */


    public HTTPServerTLSPSKEvent(Object source) {
    super(source);
    }

}
