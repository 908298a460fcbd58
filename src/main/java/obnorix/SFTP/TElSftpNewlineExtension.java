/*
 * Reads and writes the newline SFTP extension, keeping the newline sequence as raw bytes.
 * loadFromBuffer accepts the standard type name and a vendor variant, but saveToBuffer always
 * writes the standard name, so a value loaded from the variant is written back under the standard
 * name.
 */
package obnorix.SFTP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSH.SBSSHUtils;

public class TElSftpNewlineExtension extends obnorix.SFTP.TSBSftpExtendedAttribute
{
	byte[] FNewline;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSftpNewlineExtension()
	{
		super();
	}

	@Override
	public void assign(obnorix.SFTP.TSBSftpExtendedAttribute source)
	{
		super.assign(source);
		if (!(source instanceof TElSftpNewlineExtension))
		{
			throw new EElSFTPError("Invalid parameter");
		}
		// The byte array is shared with the source, not copied.
		FNewline = ((TElSftpNewlineExtension) source).FNewline;
	}

	public byte[] getNewline()
	{
		return FNewline;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;
		if (!SBBufferUtils.compareContent(FExtType, obnorix.SFTP.SBSftpCommon.SSH_EXT_NEWLINE))
		{
			if (!SBBufferUtils.compareContent(FExtType, obnorix.SFTP.SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE))
			{
				// An unknown type clears FNewline to an empty array and returns false.
				FNewline = SBUtils.emptyArray();
				return result;
			}
			// A leading zero byte means the value is a length-prefixed SSH string.
			if ((FExtData != null) && (FExtData.length > 0) && ((((FExtData[0] >= 0) ? FExtData[0] : (256 + FExtData[0])) == 0x00)))
			{
				FNewline = SBSSHUtils.readBuffer(FExtData, 0, FExtData.length);
			}
			else
			{
				// Null, empty or non-zero-leading data is kept exactly as received.
				FNewline = FExtData;
			}
		}
		else
		{
			FNewline = FExtData;
		}
		result = true;
		return result;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.toByteArray(obnorix.SFTP.SBSftpCommon.SSH_EXT_NEWLINE);
		FExtData = FNewline;
	}

	public void setNewline(byte[] Value)
	{
		FNewline = Value;
	}
}
