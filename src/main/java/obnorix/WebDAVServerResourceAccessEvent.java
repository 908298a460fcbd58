/*
 * Holds an event source with three strings (HTTPMethod, URI and redirectURI), a long connectionID
 * and an allow flag. The strings start null and allow starts false, so code that reads the event
 * without setting these fields sees those values.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerResourceAccessEvent extends EventObject {
    public WebDAVServerResourceAccessEvent(Object source) {
        super(source);
        connectionID = 0;
        HTTPMethod = null;
        URI = null;
        allow = false;
        redirectURI = null;
    }

    public long connectionID;
    public String HTTPMethod;
    public String URI;
    public boolean allow;
    public String redirectURI;

}
