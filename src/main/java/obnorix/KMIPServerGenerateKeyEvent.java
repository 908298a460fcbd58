/*
 * GenerateKey event with algorithm and length as in the before stage, plus group, keyId and
 * operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerGenerateKeyEvent extends EventObject{

	
	public KMIPServerGenerateKeyEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String keyAlgorithm;
	
	public int keyLength;
	
	public String group;
	
	public String keyId;
	
	public int operationStatus;
	
}
