/*
 * Reads and writes the filename-charset SFTP extension. Its data is the charset name, stored as
 * the entire extension payload with no length prefix.
 */
package obnorix.SFTP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElSftpFilenameCharsetExtension extends obnorix.SFTP.TSBSftpExtendedAttribute
{
	String FCharset;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSftpFilenameCharsetExtension()
	{
		super();
	}

	@Override
	public void assign(obnorix.SFTP.TSBSftpExtendedAttribute source)
	{
		// Base fields are copied before the type check, so a source of another extension type
		// still overwrites them before EElSFTPError is raised.
		super.assign(source);
		if (!(source instanceof TElSftpFilenameCharsetExtension))
		{
			throw new EElSFTPError("Invalid parameter");
		}
		FCharset = ((TElSftpFilenameCharsetExtension) source).FCharset;
	}

	public String getCharset()
	{
		return FCharset;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;
		// A different extension type returns false and leaves FCharset unchanged.
		if (!SBBufferUtils.compareContent(FExtType, obnorix.SFTP.SBSftpCommon.SSH_EXT_FILENAME_CHARSET))
		{
			return result;
		}
		FCharset = SBUtils.stringOfBytes(FExtData);
		result = true;
		return result;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.toByteArray(obnorix.SFTP.SBSftpCommon.SSH_EXT_FILENAME_CHARSET);
		FExtData = SBUtils.bytesOfString(FCharset);
	}

	public void setCharset(String Value)
	{
		FCharset = Value;
	}
}
