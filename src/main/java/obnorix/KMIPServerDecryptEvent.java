/*
 * Decrypt event holding data as a byte array, a String IV, mode, tag length, padding, init and
 * final flags, and operationStatus.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerDecryptEvent extends EventObject{

	
	public KMIPServerDecryptEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	/**
	 * A public array field, so anyone holding the event can change these bytes in place.
	 */
	public byte[] data;
	
	public String IV;
	
	public boolean initIndicator;
	
	public boolean finalIndicator;
	
	public String blockCipherMode;
	
	public int tagLength;
	
	public String paddingMethod;
	
	public String correlationValue;
	
	public int operationStatus;
	
}
