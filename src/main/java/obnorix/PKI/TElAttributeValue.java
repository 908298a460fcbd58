/*
 * Holds one attribute value as a byte array. setValue stores the result of
 * SBBufferUtils.cloneArray, while the array constructor keeps the caller's reference as given;
 * Destroy releases whatever array is held.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElAttributeValue extends DestructibleObject 
{
	byte[] FValue;

	public byte[] getValue() 
	{
		return FValue;
	}

	/**
	 * Starts from SBUtils.emptyArray() rather than null, so getValue returns a non-null array
	 * here.
	 */
	public TElAttributeValue()
	{
		super();
		FValue = SBUtils.emptyArray();
	}

	public TElAttributeValue(byte[] value)
	{
		super();
		FValue = value;
	}

	public final void setValue(byte[] value)
	{
		FValue = SBBufferUtils.cloneArray(value);
	}

	@Override
	public void Destroy() 
	{
		byte[][] valueHolder = new byte[1][];
		ArrayHelper.reset(valueHolder, 0);
		valueHolder[0] = FValue;
		SBUtils.releaseArray(valueHolder);
		FValue = valueHolder[0];
		super.Destroy();
	}
}
