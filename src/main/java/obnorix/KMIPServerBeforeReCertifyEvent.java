/*
 * Carries beforeReCertify data: connection id, the oldCertId string and an int action.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeReCertifyEvent extends EventObject{

	
	public KMIPServerBeforeReCertifyEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String oldCertId;
	
	public int action;
	
}
