/*
 * Carries an id, an int opId and any object, left at the Java defaults of null and zero.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerSupercoreInterceptEvent extends EventObject {

    public String id;
    public int opId;
    public Object obj;

    public OfficeSignerSupercoreInterceptEvent(Object source) {
        super(source);
    }
}
