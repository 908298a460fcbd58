/*
 * Carries one intercept callback's operation number, identifier string and an arbitrary payload
 * object in public mutable fields.
 */
package obnorix;

import java.util.EventObject;

public class XMLSignerSupercoreInterceptEvent extends EventObject  {

    public int opId;

    public String id;

    public Object obj;


    public XMLSignerSupercoreInterceptEvent(Object aSource) { super(aSource); }

}
