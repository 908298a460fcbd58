/*
 * Holds a mutable record for one file entry: size, name, Unix permission bits, type, two dates,
 * owner, group, and an int bitmask of included attributes. The mask is changed and tested bit-wise
 * through includeAttribute, excludeAttribute and attributeIncluded, and is meant to hold fsa flags
 * from SBFTPSServer. The getters return the stored fields directly.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;

import java.util.Date;

public class TElFTPSServerFileInfo extends DestructibleObject
{
	public long FSize = 0;
	public String FName = "";
	public int FUnixPermissions = 0;
	public TSBFTPSServerFileType FFileType = TSBFTPSServerFileType.fstFile;
	/**
	 * Both dates start at the time of construction.
	 */
	public Date FModificationDate = new Date();
	public Date FCreationDate = new Date();
	public String FOwner = "";
	public String FGroup = "";
	/**
	 * Starts at 0, so no attribute counts as included until one is added.
	 */
	public int FIncludedAttributes = 0;




	public TElFTPSServerFileInfo()
	{
		super();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * True if any bit of aAttr is in the mask. With mask 1, passing 3 (fsaSize|fsaName) returns
	 * true even though 2 is absent.
	 */
	final public boolean attributeIncluded(int aAttr)
	{
		return (aAttr &FIncludedAttributes) != 0;
	}

	final public void excludeAttribute(int aAttr)
	{
		// Clears only the bits of aAttr and keeps the rest: mask 7 with aAttr 2 becomes 5.
		FIncludedAttributes = ~aAttr & FIncludedAttributes;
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

	final public void includeAttribute(int aAttr)
	{
		// Sets the bits of aAttr; adding a bit already present changes nothing.
		FIncludedAttributes = aAttr | FIncludedAttributes;
	}

	public void setCreationDate(Date value)
	{
		// Stores the caller's Date reference without copying it, so later changes to that Date
		// show through getCreationDate.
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
}
