/*
 * Reads and writes the home-directory SFTP extension, whose payload is one length-prefixed SSH
 * string holding a user name. Encoding and decoding use the inherited UTF-8 flag and
 * remote-encoding converters as they stand when loadFromBuffer or saveToBuffer runs.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSH.SBSSHCommon;
import obnorix.SSH.SBSSHUtils;

public class TElSftpHomeDirectoryExtension extends obnorix.SFTP.TSBSftpExtendedAttribute
{
	String FUsername;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSftpHomeDirectoryExtension()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		String[] ss = new String[1];
		ArrayHelper.initStrings(ss, 0);
		ss[0] = FUsername;
		SBUtils.releaseString(ss);
		FUsername = ss[0];
		super.Destroy();
	}

	@Override
	public void assign(obnorix.SFTP.TSBSftpExtendedAttribute source)
	{
		super.assign(source);
		if (!(source instanceof TElSftpHomeDirectoryExtension))
		{
			throw new EElSFTPError("Invalid parameter");
		}
		FUsername = ((TElSftpHomeDirectoryExtension) source).FUsername;
	}

	public String getUsername()
	{
		return FUsername;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;
		if (!SBBufferUtils.compareContent(FExtType, obnorix.SFTP.SBSftpCommon.SSH_EXT_HOME_DIRECTORY))
		{
			return result;
		}
		try
		{
			byte[] buffer = null;
			// A null FExtData is passed with length 0 instead of being dereferenced.
			buffer = SBSSHUtils.readBuffer(FExtData, 0, FExtData != null ? FExtData.length : 0);
			FUsername = SBSSHCommon.sshDecodeString(buffer, FUseUTF8, FRemoteEncodingToLocal);
			byte[][] bs = new byte[1][];
			ArrayHelper.initByteArrays(bs, 0);
			bs[0] = buffer;
			// The intermediate decoded buffer is released once the name has been extracted.
			SBUtils.releaseArray(bs);
			result = true;
		}
		catch (Exception ee)
		{
			// Errors from reading or decoding go to defaultExceptionHandler. If it returns false
			// the exception is swallowed and the method returns false.
			if (SBBaseClasses.defaultExceptionHandler(ee, ""))
			{
				throw ee;
			}
		}
		return result;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.toByteArray(obnorix.SFTP.SBSftpCommon.SSH_EXT_HOME_DIRECTORY);
		byte[] fn = null;
		fn = SBSSHCommon.sshEncodeString(FUsername, FUseUTF8, FRemoteEncodingFromLocal);
		// The encoded bytes are wrapped as an SSH string, and the intermediate array is released
		// afterwards.
		FExtData = SBSSHUtils.writeString(fn, false);
		byte[][] bs = new byte[1][];
		ArrayHelper.initByteArrays(bs, 0);
		bs[0] = fn;
		SBUtils.releaseArray(bs);
	}

	public void setUsername(String Value)
	{
		FUsername = Value;
	}
}
