/*
 * Holds three encoded byte values for a PKCS#7 timestamp-and-CRL entry: the CRL, the timestamp,
 * and the whole value.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElPKCS7TimestampAndCRL extends DestructibleObject
{

	public byte[] FEncodedCRL;
	public byte[] FEncodedTimestamp;
	public byte[] FEncodedValue;

	public TElPKCS7TimestampAndCRL()
	{
		super();
		// All three start as empty arrays, not null.
		this.FEncodedCRL = SBUtils.emptyArray();
		this.FEncodedTimestamp = SBUtils.emptyArray();
		this.FEncodedValue = SBUtils.emptyArray();
	}

	@Override
	public void Destroy()
	{
		byte[][] localEncodedCRL = new byte[][]{ FEncodedCRL };
		byte[][] localEncodedTimestamp = new byte[][]{ FEncodedTimestamp };
		byte[][] localEncodedValue = new byte[][]{ FEncodedValue };
		// Releases the arrays through one-element holders, copies back whatever each holder
		// contains, and then runs the base Destroy.
		SBUtils.releaseArrays(localEncodedCRL, localEncodedTimestamp, localEncodedValue);
		FEncodedCRL = localEncodedCRL[0];
		FEncodedTimestamp = localEncodedTimestamp[0];
		FEncodedValue = localEncodedValue[0];
		super.Destroy();
	}

	public byte[] getEncodedCRL()
	{
		return FEncodedCRL;
	}

	public byte[] getEncodedTimestamp()
	{
		return FEncodedTimestamp;
	}

	public byte[] getEncodedValue()
	{
		return FEncodedValue;
	}

	public final void setEncodedCRL(byte[] value)
	{
		// Setters store clones; getters return the stored arrays directly.
		FEncodedCRL = SBBufferUtils.cloneArray(value);
	}

	public final void setEncodedTimestamp(byte[] value)
	{
		FEncodedTimestamp = SBBufferUtils.cloneArray(value);
	}

	public final void setEncodedValue(byte[] value)
	{
		FEncodedValue = SBBufferUtils.cloneArray(value);
	}

}
