/*
 * Carries the beforeGenerateKeyPair data: the single-key fields plus scheme and schemeParams
 * strings, all public and mutable.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeGenerateKeyPairEvent extends EventObject{

	
	public KMIPServerBeforeGenerateKeyPairEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String keyAlgorithm;
	
	public int keyLength;
	
	public String scheme;
	
	public String schemeParams;
	
	public int action;
	
}
