/*
 * Connect event giving remote address and port; its id field is spelled connectionID, not
 * connectionId.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerConnectEvent extends EventObject{

	
	public KMIPServerConnectEvent(Object source) {
		super(source);
	}

	
	public long connectionID;
	
	public String remoteAddress;
	
	public int remotePort;
	
}
