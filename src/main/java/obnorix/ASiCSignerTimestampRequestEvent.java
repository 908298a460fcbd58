/*
 * Mutable event around a timestamp request, holding the TSA, the request and the response as
 * strings and a suppressDefault flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerTimestampRequestEvent extends EventObject {

	public String TSA = null;
	public String timestampRequest = null;
	public String timestampResponse = null;
	public boolean suppressDefault = false;

	public ASiCSignerTimestampRequestEvent(Object source) {
		super(source);

	}

}
