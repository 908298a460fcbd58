package obnorix;

import java.util.EventObject;

/**
 *  Reports when the next authentication method is to be tried.
 */
public class IMAPClientAuthFailedEvent extends EventObject {

/**
 * tryAgain starts false; a handler sets it true to request full negotiation again.
 */
public String auth = null;
/**
 *  Authentication method tried.
 */

public int errorCode = 0;
/**
 *  Error code.
 */

public String errorMessage = null;
/**
 *  Error message.
 */

public String serverReply = null;
/**
 *  Server reply.
 */

public boolean tryAgain = false;
/**
 *  If set to True, the client will attempt full negotiation again.
 */


    public IMAPClientAuthFailedEvent(Object source) {
    super(source);
    }

}
