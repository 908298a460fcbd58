/*
 * Holds a fail-info object identifier and a fail-info value as two byte arrays on top of the
 * body-part reference it extends. Setters store the result of SBBufferUtils.cloneArray, getters
 * return the stored arrays, and Destroy releases both before the parent cleanup.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElExtendedFailInfo extends TElBodyPartReference 
{
	byte[] FFailInfoOID;
	byte[] FFailInfoValue;
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	@Override
	public void Destroy() {
		// Each array is passed in a one-element holder so releaseArrays can replace it, and the
		// field takes back whatever the holder contains afterward.
		byte[][] oidRef = new byte [1][];
		ArrayHelper.initBytesRef(oidRef, 0);
		oidRef[0] = FFailInfoOID;
		byte[][] valueRef = new byte [1][];
		ArrayHelper.initBytesRef(valueRef, 0);
		valueRef[0] = FFailInfoValue;
		SBUtils.releaseArrays(oidRef, valueRef);
		FFailInfoOID = oidRef[0];
		FFailInfoValue = valueRef[0];
		super.Destroy();
	}
	
	public final byte[] getFailInfoOID() {
		return FFailInfoOID;
	}
	
	public final byte[] getFailInfoValue() {
		return FFailInfoValue;
	}
	
	public final void setFailInfoOID(byte[] Value) {
		FFailInfoOID = SBBufferUtils.cloneArray(Value);
	}
	
	public final void setFailInfoValue(byte[] Value) {
		FFailInfoValue = SBBufferUtils.cloneArray(Value);
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
