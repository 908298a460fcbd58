/*
 * Carries one file's listing data (name, size, type, dates, owner, group and Unix permissions)
 * plus an int mask recording which of these attributes are included. The public fields and the
 * accessors read and write the same storage. The mask changes through includeAttribute,
 * excludeAttribute or setIncludedAttributes.
 */
package obnorix.FTPSServer;

import java.util.Date;

import app.crypto.support.EventSender;

public class TElFTPSServerFileInfo extends EventSender
{
	/**
	 * The fields are public, so writes can bypass the setters, and the setters add no checks of
	 * their own.
	 */
	public int FUnixPermissions;
	public Date FCreationDate;
	public Date FModificationDate;
	public long FSize;
	public String FName;
	public TSBFTPSServerFileType FFileType;
	public String FOwner;
	public String FGroup;
	public int FIncludedAttributes;
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		;
	}
	
	/**
	 * True when any bit of attribute is set in the mask, not only when all are: with mask 8,
	 * attributeIncluded(9) is true.
	 */
	public final boolean attributeIncluded(int attribute)
	{
		return (attribute & FIncludedAttributes) != 0;
	}
	

	/**
	 * Clears only the given bits: mask 9 becomes 8 after excludeAttribute(1), and clearing bits
	 * that are not set changes nothing.
	 */
	public final void excludeAttribute(int attribute)
	{
		FIncludedAttributes = (~attribute & FIncludedAttributes);
	}
	

	public Date getCreationDate()
	{
		return FCreationDate;
	}
	

	public TSBFTPSServerFileType getFileType()
	{
		TSBFTPSServerFileType result = TSBFTPSServerFileType.fstFile;
		result = FFileType;
		return result;
	}
	

	public String getGroup()
	{
		return FGroup;
	}
	

	public int getIncludedAttributes()
	{
		return FIncludedAttributes;
	}
	

	public Date getModificationDate()
	{
		return FModificationDate;
	}
	

	public String getName()
	{
		return FName;
	}
	

	public String getOwner()
	{
		return FOwner;
	}
	

	public long getSize()
	{
		return FSize;
	}
	

	public int getUnixPermissions()
	{
		return FUnixPermissions;
	}
	

	/**
	 * Sets bits without touching the others, so repeated calls are harmless: including 1 and then
	 * 8 gives 9.
	 */
	public final void includeAttribute(int attribute)
	{
		FIncludedAttributes = (attribute | FIncludedAttributes);
	}
	

	public void setCreationDate(Date value)
	{
		FCreationDate = value;
	}
	

	public void setFileType(TSBFTPSServerFileType value)
	{
		FFileType = value;
	}
	

	public void setGroup(String value)
	{
		FGroup = value;
	}
	

	public void setIncludedAttributes(int value)
	{
		FIncludedAttributes = value;
	}
	

	public void setModificationDate(Date value)
	{
		FModificationDate = value;
	}
	

	public void setName(String value)
	{
		FName = value;
	}
	

	public void setOwner(String value)
	{
		FOwner = value;
	}
	

	public void setSize(long value)
	{
		FSize = value;
	}
	

	public void setUnixPermissions(int value)
	{
		FUnixPermissions = value;
	}
	
	
	/**
	 * Starts with no attributes included, empty strings rather than null, type fstFile, and both
	 * dates set to the moment of construction.
	 */
	public TElFTPSServerFileInfo()
	{
		super();
		FSize = 0;
		FName = "";
		FUnixPermissions = 0;
		FFileType = TSBFTPSServerFileType.fstFile;
		FModificationDate = new Date();
		FCreationDate = new Date();
		FOwner = "";
		FGroup = "";
		FIncludedAttributes = 0;
	}
}
