package obnorix;

import java.util.EventObject;

/**
 *  The event is fired when HTTP PUT request is received.
 */
public class HTTPServerPutRequestEvent extends EventObject {

/**
 * All fields are public and mutable; handled starts false until a handler sets it.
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


    public HTTPServerPutRequestEvent(Object source) {
    // EventObject throws IllegalArgumentException if source is null.
    super(source);
    }

}
