/*
 * Carries an error code and description to the listener's error method.
 */
package obnorix;

import java.util.EventObject;

public class XMLEncryptorErrorEvent extends EventObject {
public int errorCode = 0;
public String description = null;

public XMLEncryptorErrorEvent(Object source) {
super(source);
}

}
