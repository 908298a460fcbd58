/*
 * Holds beforeSign data: connection, object, signing and hash algorithms, an inputIsHash flag,
 * correlation value and int action.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeSignEvent extends EventObject{

	
	public KMIPServerBeforeSignEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public String algorithm;
	
	public String hashAlgorithm;
	
	public boolean inputIsHash;
	
	public String correlationValue;
	
	public int action;
	
}
