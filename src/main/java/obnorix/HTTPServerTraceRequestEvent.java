package obnorix;

import java.util.EventObject;

/**
 *  The event is fired when HTTP TRACE request is received.
 */
public class HTTPServerTraceRequestEvent extends EventObject {

/**
 * handled starts false; a handler sets it to mark the TRACE request as served.
 */
public long connectionID = 0;
/**
 *  Identifies the connection.
 */

public String URI = null;
/**
 *  The URI specified in the request.
 */

public boolean handled = false;
/**
 *  Indicates whether the request has been handled.
 */


    public HTTPServerTraceRequestEvent(Object source) {
    super(source);
    }

}
