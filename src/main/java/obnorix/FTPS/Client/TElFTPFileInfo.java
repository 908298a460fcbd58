package obnorix.FTPS.Client;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

/**
 * <p>Dedicated object for storing data about a file or folder on the FTP server.</p>
 */
public class TElFTPFileInfo extends TSBBaseObject {
	protected String FPath;
	protected Date FCreationDate;
	protected Date FModificationDate;
	protected Date FAccessDate;
	protected short FFileType;
	protected String FName;
	protected long FSize;
	protected short FEntryFormat;
	protected String FRawData;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * FPath is not set here, so it stays null until setPath or assign is called. The other strings
	 * start empty, and the dates start at emptyDateTime.
	 */
	public TElFTPFileInfo() {
		FCreationDate = SBDateUtils.emptyDateTime();
		FModificationDate = SBDateUtils.emptyDateTime();
		FAccessDate = SBDateUtils.emptyDateTime();
		FFileType = 0;
		String emptyString = SBStrUtils.EmptyString;
		FName = emptyString;
		FSize = 0;
		FEntryFormat = 0;
		FRawData = emptyString;
	}

	public static void fpc_init_typed_consts_helper() {
	}
/**
 * Copies references: afterwards both objects share the same mutable Date instances, so changing a
 * Date through one changes the other. A null info throws NullPointerException.
 */
public final void assign(TElFTPFileInfo info)
{
	FName = info.getName();
	FPath = info.getPath();
	FSize = info.getSize();
	FFileType = info.getFileType();
	FCreationDate = info.getCreationDate();
	FModificationDate = info.getModificationDate();
	FAccessDate = info.getAccessDate();
	// EntryFormat and RawData are read from the fields, while the rest go through overridable
	// getters; an override in a subclass changes only those getter-based copies.
	FEntryFormat = info.FEntryFormat;
	FRawData = info.FRawData;
}
public Date getAccessDate()
{
	return FAccessDate;
}
public Date getCreationDate()
{
	return FCreationDate;
}
public short getEntryFormat()
{
	return FEntryFormat;
}
public short getFileType()
{
	return FFileType;
}
public Date getModificationDate()
{
	return FModificationDate;
}
/**
 * <p>Specifies name of the file/folder represented by the object.</p>
 */
public String getName()
{
	return FName;
}
/**
 * <p>Specifies directory path for the file/folder represented by the object.</p>
 */
public String getPath()
{
	return FPath;
}
public String getRawData()
{
	return FRawData;
}
/**
 * <p>Specifies file size in bytes.</p>
 */
public long getSize()
{
	return FSize;
}
public void setAccessDate(Date newAD)
{
	FAccessDate = newAD;
}
public void setCreationDate(Date newCD)
{
	FCreationDate = newCD;
}
public void setEntryFormat(short newEF)
{
	FEntryFormat = newEF;
}
/**
 * <p>Denotes the type of the file.</p>
 */
public void setFileType(short newFT)
{
	FFileType = newFT;
}
public void setModificationDate(Date newMD)
{
	FModificationDate = newMD;
}
/**
 * <p>Specifies name of the file/folder represented by the object.</p>
 */
public void setName(String newName)
{
	FName = newName;
}
/**
 * <p>Specifies directory path for the file/folder represented by the object.</p>
 */
public void setPath(String newP)
{
	FPath = newP;
}
public void setRawData(String newRD)
{
	FRawData = newRD;
}
/**
 * <p>Specifies file size in bytes.</p>
 */
public void setSize(long newS)
{
	FSize = newS;
}
}
