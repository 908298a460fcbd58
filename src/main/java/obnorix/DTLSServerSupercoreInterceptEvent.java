/*
 * The fields have no initializers, so opId is 0 and obj and id are null at start.
 */
package obnorix;

public class DTLSServerSupercoreInterceptEvent extends java.util.EventObject {
public int opId;
public Object obj;
public String id;

    public DTLSServerSupercoreInterceptEvent(Object source) {
	super(source);
    }

}
