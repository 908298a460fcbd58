/*
 * Event with three public fields, a string, an int and an arbitrary object, left at Java defaults.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerSupercoreInterceptEvent extends EventObject {

	public String id;
	public int opId;
	public Object obj;

	public ASiCSignerSupercoreInterceptEvent(Object source) {
		super(source);

	}
}
