package obnorix;

import java.util.EventObject;

/**
 *  The event is fired when resource is about to be accessed.
 */
public class HTTPServerResourceAccessEvent extends EventObject {

/**
 * allow starts false and has to be set true explicitly; redirectURI stays null unless a handler
 * gives a target.
 */
public long connectionID = 0;
/**
 *  Identifies the connection.
 */

public String HTTPMethod = null;
/**
 *  The HTTP method specified in the request.
 */

public String URI = null;
/**
 *  The URI specified in the request.
 */

public boolean allow = false;
/**
 *  Set to True to allow access to this resource; False otherwise.
 */

public String redirectURI = null;
/**
 *  The redirect URI that will be sent to the client, if any. Provide value for this parameter to redirect user to another page.
 */


    public HTTPServerResourceAccessEvent(Object source) {
    super(source);
    }

}
