/*
 * Holds only a public cancel flag, false until a handler sets it.
 */
package obnorix;

import java.util.EventObject;

public class JAdESSignerLoadedEvent extends EventObject {
	public boolean cancel = false;

	public JAdESSignerLoadedEvent(Object source) {
	    super(source);
	}

}
