/*
 * Event data whose constructor sets no fields, so opId stays 0 and id and obj stay null.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerSupercoreInterceptEvent extends java.util.EventObject {
    public int opId;
    public String id;
    public Object obj;

    public AuthenticodeSignerSupercoreInterceptEvent(Object source) {
        super(source);
    }
}
