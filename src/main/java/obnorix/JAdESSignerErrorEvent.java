/*
 * Carries an error as a public errorCode and description.
 */
package obnorix;

import java.util.EventObject;

public class JAdESSignerErrorEvent extends EventObject {
	public int errorCode = 0;
	public String description = null;

	public JAdESSignerErrorEvent(Object source) {
	    super(source);
	}

}
