/*
 * Carries beforeReKey data: connection id, the oldKeyId string and an int action.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeReKeyEvent extends EventObject{

	
	public KMIPServerBeforeReKeyEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String oldKeyId;
	
	public int action;
	
}
