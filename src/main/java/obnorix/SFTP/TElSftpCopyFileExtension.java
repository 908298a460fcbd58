/*
 * Models the SFTP copy-file extended request: a source path, a destination path and an overwrite
 * flag. saveToBuffer encodes both paths with the configured UTF-8 flag and remote encoding,
 * length-prefixes them and appends a boolean. loadFromBuffer decodes the same layout, but only
 * when FExtType is the copy-file type. assign copies the three fields, and Destroy releases both
 * path strings before the base teardown.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSH.SBSSHCommon;
import obnorix.SSH.SBSSHUtils;

public class TElSftpCopyFileExtension extends TSBSftpExtendedAttribute 
{
	String FDestination;
	boolean FOverwrite;
	String FSource;

    public static void fpc_init_typed_consts_helper()
    {
    }

	@Override
	public void Destroy() 
	{
		// Each path goes in a one-element array so the release helper can replace the reference,
		// and the slot is written back to the field.
		String[] Src = new String[1];
		ArrayHelper.initStrings(Src, 0);
		Src[0] = FSource;
		SBUtils.releaseString(Src);
		FSource = Src[0];
		String[] Dest = new String[1];
		ArrayHelper.initStrings(Dest, 0);
		Dest[0] = FDestination;
		SBUtils.releaseString(Dest);
		FDestination = Dest[0];
		super.Destroy();
	}

	@Override
    public void assign(TSBSftpExtendedAttribute Source)
	{
		// The base fields are copied before the type check, so a source of another type still
		// overwrites them before the exception.
		super.assign(Source);
		if (!(Source instanceof TElSftpCopyFileExtension))
	  		throw new EElSFTPError("Invalid parameter");
		TElSftpCopyFileExtension s = ((TElSftpCopyFileExtension)Source);
		FSource = s.FSource;
		FDestination = s.FDestination;
		FOverwrite = s.FOverwrite;
	}

    public String getDestination()
	{
	  	return FDestination;
	}

	public boolean getOverwrite()
	{
	  	return FOverwrite;
	}

	public String getSource()
	{
	  	return FSource;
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
		if (!SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_COPY_FILE))
		  return result;
		if (FExtData != null)
		  Length = FExtData.length;
		try 
		{
		  // Paths are decoded with the inherited UTF-8 flag and remote-to-local encoding, and the
		  // raw bytes are released once the string is built.
		  byte[] utf = SBSSHUtils.readBuffer(FExtData, 0, Length);
		  FSource = SBSSHCommon.sshDecodeString(utf, FUseUTF8, FRemoteEncodingToLocal);
		  byte[][] Tmp = new byte[1][];
		  ArrayHelper.initByteArrays(Tmp, 0);
		  Tmp[0] = utf;
		  SBUtils.releaseArray(Tmp);
		  // The source's 4-byte prefix and body are skipped, so a 9-byte source puts the
		  // destination at offset 13.
		  Offset = SBSSHUtils.readLength(FExtData, 0, Length) + 4;
		  utf = SBSSHUtils.readBuffer(FExtData, Offset, Length);
		  FDestination = SBSSHCommon.sshDecodeString(utf, FUseUTF8, FRemoteEncodingToLocal);
		  byte[][] Tmp1 = new byte[1][];
		  ArrayHelper.initByteArrays(Tmp1, 0);
		  Tmp1[0] = utf;
		  SBUtils.releaseArray(Tmp1);
		  // The boolean follows the destination string; with a 9-byte source and a 5-byte
		  // destination it sits at 13 + 5 + 4 = 22.
		  Offset = Offset + SBSSHUtils.readLength(FExtData, Offset, Length) + 4;
		  FOverwrite = SBSSHUtils.readBoolean(FExtData, Offset, Length);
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
		FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_COPY_FILE);

		// Even slots hold the encoded paths and odd slots their length-prefixed forms; only B[1],
		// B[3] and B[4] go into the payload, but all five are released.
		B[0] = SBSSHCommon.sshEncodeString(FSource, FUseUTF8, FRemoteEncodingFromLocal);
		B[1] = SBSSHUtils.writeString(B[0],false);
		B[2] = SBSSHCommon.sshEncodeString(FDestination, FUseUTF8, FRemoteEncodingFromLocal);
		B[3] = SBSSHUtils.writeString(B[2],false);
		B[4] = SBSSHUtils.writeBoolean(FOverwrite);
		FExtData = SBBufferUtils.sbConcatArrays(B[1], B[3], B[4]);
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

	public void setDestination(String value)
	{
		FDestination = value;
	}

	public void setOverwrite(boolean value)
	{
		FOverwrite = value;
	}

	public void setSource(String value)
	{
		FSource = value;
	}
  
	static 
	{
	    fpc_init_typed_consts_helper();
    }

}
