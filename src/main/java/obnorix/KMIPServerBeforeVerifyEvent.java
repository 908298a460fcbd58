package obnorix;

import java.util.EventObject;

/**
 * Holds beforeVerify data; it has the beforeSign fields without algorithm, keeping hash algorithm,
 * inputIsHash and correlation value.
 */
public class KMIPServerBeforeVerifyEvent extends EventObject{

	
	public KMIPServerBeforeVerifyEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public String hashAlgorithm;
	
	public boolean inputIsHash;
	
	public String correlationValue;
	
	public int action;
	
}
