/*
 * Holds a remote file's path, name, long name and a TElSftpFileAttributes object that each
 * instance creates in its constructor and frees in Destroy.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TElSftpFileInfo extends DestructibleObject
{
	String FPath;
	String FName;
	String FLongName;
	obnorix.SFTP.TElSftpFileAttributes FAttributes;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * FPath is not set here, so it stays null until setPath or copyTo assigns it.
	 */
	public TElSftpFileInfo()
	{
		FName = "";
		FLongName = "";
		FAttributes = new obnorix.SFTP.TElSftpFileAttributes();
	}

	@Override
	public void Destroy()
	{
		// The attributes are freed through a one-element array so SBUtils.freeAndNil can replace
		// the reference, which is then stored back.
		Object[] os = {FAttributes};
		SBUtils.freeAndNil(os);
		FAttributes = (obnorix.SFTP.TElSftpFileAttributes) os[0];
		String[] ss = new String[1];
		ArrayHelper.initStrings(ss, 0);
		ss[0] = FName;
		SBUtils.releaseString(ss);
		FName = ss[0];
		String[] ss1 = new String[1];
		ArrayHelper.initStrings(ss1, 0);
		ss1[0] = FLongName;
		SBUtils.releaseString(ss1);
		FLongName = ss1[0];
		super.Destroy();
	}

	public final void copyTo(obnorix.SFTP.TElSftpFileInfo dest)
	{
		// Strings are copied by reference, but the attributes are copied into the attributes
		// object dest already owns, so dest keeps its own instance.
		dest.FName = FName;
		dest.FLongName = FLongName;
		dest.FPath = FPath;
		FAttributes.copyTo(dest.getAttributes());
	}

	public obnorix.SFTP.TElSftpFileAttributes getAttributes()
	{
		return FAttributes;
	}

	public String getLongName()
	{
		return FLongName;
	}

	public String getName()
	{
		return FName;
	}

	public String getPath()
	{
		return FPath;
	}

	public void setLongName(String Value)
	{
		FLongName = Value;
	}

	public void setName(String Value)
	{
		FName = Value;
	}

	public void setPath(String Value)
	{
		FPath = Value;
	}
}
