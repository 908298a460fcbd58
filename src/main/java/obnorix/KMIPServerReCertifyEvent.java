/*
 * ReCertify event: oldCertId, int offset, group, newCertId and operationStatus; it has the same
 * shape as the reKey event.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerReCertifyEvent extends EventObject{

	
	public KMIPServerReCertifyEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String oldCertId;
	
	public int offset;
	
	public String group;
	
	public String newCertId;
	
	public int operationStatus;
	
}
