/*
 * Models the SFTP copy-data extended request, which names a source handle and offset, a
 * destination handle and offset, and a byte count. saveToBuffer writes these into FExtType and
 * FExtData as two length-prefixed handles, each followed by a big-endian 64-bit offset, then a
 * 64-bit length. loadFromBuffer reads the same layout back, but only when FExtType is the
 * copy-data type. assign copies another instance and clones both handles.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSH.SBSSHUtils;

public class TElSftpCopyDataExtension extends TSBSftpExtendedAttribute 
{
	long FDataLength;
	byte[] FReadHandle;
	long FReadOffset;
	byte[] FWriteHandle;
	long FWriteOffset;
  
    static public void fpc_init_typed_consts_helper()
    {
    }

	@Override
	public void assign(TSBSftpExtendedAttribute Source)
	{
		// The base fields are copied before the type check, so a source of another type still
		// overwrites them before the exception.
		super.assign(Source);
		if (!(Source instanceof TElSftpCopyDataExtension))
		  	throw new EElSFTPError("Invalid parameter");
		 TElSftpCopyDataExtension s = (TElSftpCopyDataExtension) Source;
		FReadHandle = SBBufferUtils.cloneArray(s.FReadHandle);
		FReadOffset = s.FReadOffset;
		FWriteHandle = SBBufferUtils.cloneArray(s.FWriteHandle);
		FWriteOffset = s.FWriteOffset;
		FDataLength = s.FDataLength;
	}

    public long getDataLength()
	{
		return FDataLength;
	}

    public byte[] getReadHandle()
	{
		return FReadHandle;
	}

	public long getReadOffset()
	{
		return FReadOffset;
	}

	public byte[] getWriteHandle()
	{
		return FWriteHandle;
	}

	public long getWriteOffset()
	{
	  	return FWriteOffset;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result;
		int Length;
		int Offset;

		Length = 0;
		result = false;
		// Any other extension type returns false without reading FExtData.
		if (!SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_COPY_DATA))
		  	return result;
		// There is no minimum-length check; a short buffer is left to the read helpers and the
		// exception handler below.
		if (FExtData != null)
			Length = FExtData.length;
		try 
		{
		  	FReadHandle = SBSSHUtils.readBuffer(FExtData, 0, Length);
		  	// Offset is the read handle's body length, so the read offset sits at Offset+4 and the
		  	// write handle at Offset+12: a 4-byte handle puts them at 8 and 16.
		  	Offset = SBSSHUtils.readLength(FExtData, 0, Length);
		  	FReadOffset = SBSSHUtils.readUINT64(FExtData, Offset + 4, Length);
		  	Offset = Offset + 12;
		  	FWriteHandle = SBSSHUtils.readBuffer(FExtData, Offset, Length);
		  	// The write handle's prefix and body are skipped; the write offset and the data length
		  	// are the two 64-bit values that follow.
		  	Offset = Offset + SBSSHUtils.readLength(FExtData, Offset, Length) + 4;
		  	FWriteOffset = SBSSHUtils.readUINT64(FExtData, Offset, Length);
		  	FDataLength = SBSSHUtils.readUINT64(FExtData, Offset + 8, Length);
		  	result = true;
		} 
		catch (Exception __ex) 
		{
			// The shared handler decides whether to rethrow; if it does not, false is returned and
			// some fields may already be set.
			if (SBBaseClasses.defaultExceptionHandler(__ex, ""))
		  		throw __ex;
		}
	  	return result;
	}

	@Override
	public void saveToBuffer()
	{
		byte[][] B = new byte[5][];
		ArrayHelper.initByteArrays(B, 0);
		FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_COPY_DATA);

	  	// The order of B matches the field order that loadFromBuffer reads.
	  	B[0] = SBSSHUtils.writeString(FReadHandle,false);
	  	B[1] = SBBufferUtils.getByteArrayFromInt64BE(FReadOffset);
	  	B[2] = SBSSHUtils.writeString(FWriteHandle,false);
	  	B[3] = SBBufferUtils.getByteArrayFromInt64BE(FWriteOffset);
	  	B[4] = SBBufferUtils.getByteArrayFromInt64BE(FDataLength);
	  	FExtData = SBBufferUtils.sbConcatArrays(B[0], B[1], B[2], B[3], B[4]);
 
	  	// The pieces are released only after concatenation has built FExtData from them.
	  	for (int i = 0; i < 5; i++) 
	  	{
	  		byte[][] Tmp = new byte[1][];
	  		ArrayHelper.initByteArrays(Tmp, 0);
	  		Tmp[0] = B[i];
	  		SBUtils.releaseArray(Tmp);
	  		B[i] = Tmp[0];
	  	}
	}

	public void setDataLength(long value)
	{
		FDataLength = value;
	}

	public void setReadHandle(byte[] value)
	{
		FReadHandle = value;
	}

	public void setReadOffset(long value)
	{
		FReadOffset = value;
	}

	public void setWriteHandle(byte[] value)
	{
		FWriteHandle = value;
	}

	public void setWriteOffset(long value) 
	{
	  	FWriteOffset = value;
	}

	
	static {
	    fpc_init_typed_consts_helper();
	}
}
