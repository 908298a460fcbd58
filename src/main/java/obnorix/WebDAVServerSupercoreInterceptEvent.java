/*
 * Carries an event source and three fields that the constructor never sets, so they keep Java's
 * defaults: id and obj are null and opId is zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerSupercoreInterceptEvent extends EventObject {
    public WebDAVServerSupercoreInterceptEvent(Object source) {
        super(source);
    }

    public String id;
    public Object obj;
    public int opId;

}
