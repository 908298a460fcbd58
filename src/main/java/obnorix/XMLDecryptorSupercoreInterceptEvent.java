/*
 * Event carrying the operation id, identifier and object passed to fireSupercoreIntercept.
 */
package obnorix;

import java.util.EventObject;

public class XMLDecryptorSupercoreInterceptEvent extends EventObject {
	
	public int opId;
	public String id;
	public Object obj;
	
    public XMLDecryptorSupercoreInterceptEvent(Object pObject) {
    super(pObject);
    }
}
