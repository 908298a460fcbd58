/*
 * Encrypt event; it has the decrypt fields plus a randomIV flag next to the String IV, and data is
 * a mutable byte array.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerEncryptEvent extends EventObject{

	
	public KMIPServerEncryptEvent(Object source) {
		super(source);
	}

	public long connectionId;
	
	public String objectId;
	
	public byte[] data;
	
	public boolean initIndicator;
	
	public boolean finalIndicator;
	
	public String blockCipherMode;
	
	public int tagLength;
	
	public String paddingMethod;
	
	public boolean randomIV;
	
	public String IV;
	
	public String correlationValue;
	
	public int operationStatus;
	
}
