/*
 * GenerateKeyPair event: the before-stage fields plus group, separate privateKeyId and publicKeyId
 * strings, and operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerGenerateKeyPairEvent extends EventObject{

	
	public KMIPServerGenerateKeyPairEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String keyAlgorithm;
	
	public int keyLength;
	
	public String scheme;
	
	public String schemeParams;
	
	public String group;
	
	public String privateKeyId;
	
	public String publicKeyId;
	
	public int operationStatus;
	
}
