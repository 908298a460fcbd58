/*
 * Event data left at Java defaults by its constructor: opId is 0, while id and obj are null.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierSupercoreInterceptEvent extends java.util.EventObject {
    public int opId;
    public String id;
    public Object obj;

    public AuthenticodeVerifierSupercoreInterceptEvent(Object source) {
        super(source);
    }
}
