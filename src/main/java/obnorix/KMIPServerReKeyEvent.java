/*
 * ReKey event, shaped like reCertify's but with oldKeyId and newKeyId, plus offset, group and
 * operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerReKeyEvent extends EventObject{

	
	public KMIPServerReKeyEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String oldKeyId;
	
	public int offset;
	
	public String group;
	
	public String newKeyId;
	
	public int operationStatus;
	
}
