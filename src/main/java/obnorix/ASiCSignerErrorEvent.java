/*
 * Event carrying an error code and its text description.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerErrorEvent extends EventObject {

	public int errorCode = 0;
	public String description = null;

	public ASiCSignerErrorEvent(Object source) {
		super(source);

	}

}
