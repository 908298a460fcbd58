/*
 * Carries the operation number, ID and object that SAMLWriter passes to supercoreIntercept.
 */
package obnorix;

import java.util.EventObject;

public class SAMLWriterSupercoreInterceptEvent extends EventObject {
    public int opId;
    public String id;
    public Object obj;

    public SAMLWriterSupercoreInterceptEvent(Object source) {
        super(source);
    }
}
