/*
 * Holds one DTLS record item in one of three shapes: a handshake fragment, a ChangeCipherSpec
 * marker, or a record of any content type built by joining two buffers. Each constructor sets only
 * the fields for its shape, and the rest keep their Java defaults. Every field is read-only after
 * construction and is exposed through getters. Destroy releases FData.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElDTLSFlightItem extends DestructibleObject {

	protected byte[] FData;
	protected int FEpoch;
	protected int FFragmentLength;
	protected int FFragmentOffset;
	protected int FHandshakeType;
	protected int FLength;
	protected int FMessageSeq;
	protected TSSL3ContentType FContentType;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElDTLSFlightItem()
	{
	}
	
	/**
	 * FLength is the whole message length, while FFragmentLength is the number of bytes held here.
	 * For example, length 1000, fragmentOffset 600 and fragmentLength 400 store 400 bytes taken
	 * from buffer at bufferOffset.
	 */
	public TElDTLSFlightItem(int hsType, int length, int messageSeq, int fragmentOffset, int fragmentLength, byte[] buffer, int bufferOffset, int epoch)
	{
		FLength = length;
		FMessageSeq = messageSeq;
		FFragmentOffset = fragmentOffset;
		FFragmentLength = fragmentLength;
		FData = (byte[]) ArrayHelper.setLength(FData, new byte[fragmentLength], false, true);
		SBBufferUtils.sbMove(buffer, bufferOffset, FData, 0, FFragmentLength);
		FHandshakeType = hsType;
		FContentType = TSSL3ContentType.ctHandshake;
		FEpoch = epoch;
		
	}
	
	public TElDTLSFlightItem(TSSL3ContentType contentType)
	{
		// Any ordinal other than 0 throws an exception. FData is left unset and FEpoch stays 0.
		if (contentType.fpcOrdinal() != 0) throw new EObnoRixError("Internal error");
		FLength = 0;
		FMessageSeq = 0;
		FFragmentOffset = 0;
		FFragmentLength = 0;
		FContentType = TSSL3ContentType.ctChangeCipherSpec;
		
	}
	
	public TElDTLSFlightItem(TSSL3ContentType contentType, byte[] data1, int offset1, int length1, byte[] data2, int offset2, int length2, int epoch)
	{
		FContentType = contentType;
		FEpoch = epoch;
		// FData is sized to hold both parts, with data2 placed after data1. For example, lengths 5
		// and 3 give 8 bytes, with data2 at indexes 5 to 7. The handshake fields stay 0.
		FData = (byte[]) ArrayHelper.setLength(FData, new byte[length1 + length2], false, true);
		SBBufferUtils.sbMove(data1, offset1, FData, 0, length1);
		SBBufferUtils.sbMove(data2, offset2, FData, length1, length2);
		
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// Same holder pattern as the base extension: releaseArray may replace the reference, so
		// FData takes back its result.
		byte[][] holder = new byte[1][];
		ArrayHelper.initArrayRef(holder, 0);
		holder[0] = FData;
		SBUtils.releaseArray(holder);
		FData = holder[0];
		super.Destroy();
	}
	
	/**
	* Returns the content type of this item.
	*/
	public TSSL3ContentType getContentType()
	{
		TSSL3ContentType changeCipherSpec = TSSL3ContentType.ctChangeCipherSpec;
		return FContentType;
		
	}
	
	/**
	* Returns the item data.
	*/
	public byte[] getData()
	{
		// Returns the internal array, not a copy.
		return FData;
		
	}
	
	public int getEpoch()
	{
		return FEpoch;
		
	}
	
	public int getFragmentLength()
	{
		return FFragmentLength;
		
	}
	
	public int getFragmentOffset()
	{
		return FFragmentOffset;
		
	}

	/**
	* Returns the type of message the DTLS handshake message carries.
	*/
	public int getHandshakeType()
	{
		return FHandshakeType;
		
	}

	public int getLength()
	{
		return FLength;
		
	}

	public int getMessageSeq()
	{
		return FMessageSeq;
		
	}

}
