/*
 * Event holding only a cancel flag, which is false by default.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerContainerLoadedEvent extends EventObject {

	public boolean cancel = false;

	public ASiCSignerContainerLoadedEvent(Object source) {
		super(source);

	}

}
