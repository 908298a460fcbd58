/*
 * Carries the path argument of a statvfs extension and converts it to and from the extension
 * bytes. saveToBuffer sets FExtType to SSH_EXT_STATVFS and encodes the path using FUseUTF8 and
 * FRemoteEncodingFromLocal. loadFromBuffer decodes it with FRemoteEncodingToLocal, and only does
 * so when the type matches.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpStatvfsExtension extends TSBSftpExtendedAttribute
{
    
	String FPath;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
    
	/**
	 * The path string is released before the base class is destroyed.
	 */
	public void Destroy()
	{
		String[] tempVar = new String[1];
		ArrayHelper.initStrings(tempVar, 0);
		tempVar[0] = this.FPath;
		SBUtils.releaseString(tempVar);
		this.FPath = tempVar[0];
		super.Destroy();
	}
    
    
	public void assign(TSBSftpExtendedAttribute Attribute)
	{
		// The base part is copied before the type check, so a wrong argument type has already
		// changed this object's base fields by the time EElSFTPError is raised.
		super.assign(Attribute);
		if (Attribute instanceof TElSftpStatvfsExtension)
		{
			FPath = ((TElSftpStatvfsExtension)Attribute).FPath;
		}
		else
			throw new EElSFTPError("Invalid parameter");
	}
    
	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;

		// Any other extension type returns false without reading FExtData or touching FPath.
		if (SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_STATVFS)))
		{
			try
			{
				int ExtDataCount = FExtData != null? FExtData.length : 0;
				byte[] Str = SBSSHUtils.readBuffer(FExtData, 0, ExtDataCount);
				FPath = SBSSHCommon.sshDecodeString(Str, FUseUTF8, FRemoteEncodingToLocal);

				byte[][] tempVar = new byte[1][];
				ArrayHelper.init(tempVar, 0);
				tempVar[0] = Str;
				// Only the raw bytes are released; FPath keeps the decoded string.
				SBUtils.releaseArray(tempVar);
				result = true;
			}
			catch (Exception E)
			{
				if (SBBaseClasses.defaultExceptionHandler(E))
					throw E;
			}
		}
		return result;
	}
	
	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_STATVFS);
		        
		FExtData = SBSSHUtils.writeString(SBSSHCommon.sshEncodeString(FPath, FUseUTF8, FRemoteEncodingFromLocal), false);
	}
    
	public String getPath()
	{
		return FPath;
	}

	public void setPath(String Value)
	{
		FPath = Value;
	}

}
