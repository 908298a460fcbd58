/*
 * Event that carries an operation code, a string identifier and an arbitrary object in public
 * mutable fields.
 */
package obnorix;

import java.util.EventObject;

public class PGPReaderSupercoreInterceptEvent extends EventObject {
    public PGPReaderSupercoreInterceptEvent(Object source) {
        super(source);
    }
    public int opId;
    public String id;
    public Object obj;
}
