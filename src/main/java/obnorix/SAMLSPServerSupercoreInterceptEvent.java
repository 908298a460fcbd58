package obnorix;

import java.util.EventObject;

/**
 * Event object with an int opId, an Object and a String id; lacking initializers, they default to
 * 0 and null.
 */
public class SAMLSPServerSupercoreInterceptEvent extends EventObject {
    public int opId;
    public Object obj;
    public String id;
    public SAMLSPServerSupercoreInterceptEvent(Object source) {
        super(source);
    }
}
