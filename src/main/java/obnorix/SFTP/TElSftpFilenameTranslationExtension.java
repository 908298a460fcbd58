/*
 * Reads and writes the filename-translation-control SFTP extension, whose payload is a single SSH
 * boolean held in FDoTranslate.
 */
package obnorix.SFTP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSH.SBSSHUtils;

public class TElSftpFilenameTranslationExtension extends obnorix.SFTP.TSBSftpExtendedAttribute
{
	boolean FDoTranslate;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSftpFilenameTranslationExtension()
	{
		super();
	}

	@Override
	public void assign(obnorix.SFTP.TSBSftpExtendedAttribute source)
	{
		// Base fields are copied before the type check, so a mismatched source still changes them
		// before the exception.
		super.assign(source);
		if (!(source instanceof TElSftpFilenameTranslationExtension))
		{
			throw new EElSFTPError("Invalid parameter");
		}
		FDoTranslate = ((TElSftpFilenameTranslationExtension) source).FDoTranslate;
	}

	public boolean getDoTranslate()
	{
		return FDoTranslate;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;
		// The type must match and the data must hold at least one byte; otherwise the method
		// returns false and FDoTranslate keeps its previous value. The boolean is read starting at
		// offset 0.
		if (SBBufferUtils.compareContent(FExtType, obnorix.SFTP.SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL))
		{
			if ((FExtData != null) && (FExtData.length > 0))
			{
				FDoTranslate = SBSSHUtils.readBoolean(FExtData, 0, FExtData.length);
				result = true;
				return result;
			}
		}
		return result;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.toByteArray(obnorix.SFTP.SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL);
		FExtData = SBSSHUtils.writeBoolean(FDoTranslate);
	}

	public void setDoTranslate(boolean Value)
	{
		FDoTranslate = Value;
	}
}
