/*
 * Passes an engine operation ID, identifier and object to the listener's supercoreIntercept
 * method.
 */
package obnorix;

import java.util.EventObject;

public class XMLEncryptorSupercoreInterceptEvent extends EventObject {
public int opId;
public String id;
public Object obj;

public XMLEncryptorSupercoreInterceptEvent(Object source) {
super(source);
}

}
