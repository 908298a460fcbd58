/*
 * Holds beforeRekeyKeyPair data; the pair is named by oldPrivateKeyId alone, beside connection id
 * and action.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeRekeyKeyPairEvent extends EventObject{

	
	public KMIPServerBeforeRekeyKeyPairEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String oldPrivateKeyId;
	
	public int action;
	
}
