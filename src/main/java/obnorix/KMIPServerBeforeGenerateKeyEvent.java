/*
 * Event object passed to beforeGenerateKey, holding connection id, key algorithm, key length and
 * an int action.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeGenerateKeyEvent extends EventObject{

	
	/**
	 * EventObject throws IllegalArgumentException for a null source, so each event needs a
	 * non-null origin.
	 */
	public KMIPServerBeforeGenerateKeyEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String keyAlgorithm;
	
	public int keyLength;
	
	public int action;
	
}
