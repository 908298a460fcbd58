/*
 * Pairs a requested header fieldName with fieldValues; both are public strings.
 */
package obnorix;

import java.util.EventObject;

public class JAdESSignerHTTPHeaderFieldNeededEvent extends EventObject {
	public String fieldName = null;
	public String fieldValues = null;

	public JAdESSignerHTTPHeaderFieldNeededEvent(Object source) {
	    super(source);
	}

}
