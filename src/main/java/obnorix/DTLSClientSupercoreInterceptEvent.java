/*
 * The fields have no initializers, so opId starts at 0 and obj and id start at null.
 */
package obnorix;

public class DTLSClientSupercoreInterceptEvent extends java.util.EventObject {
public int opId;
public Object obj;
public String id;

    public DTLSClientSupercoreInterceptEvent(Object source) {
	super(source);
    }

}
