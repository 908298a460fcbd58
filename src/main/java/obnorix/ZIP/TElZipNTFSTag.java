/*
 * Base class for tags in the NTFS extra field. It carries a tag type and an owning extension and
 * defines the load, save and size hooks, which do nothing here. createByType chooses the class to
 * create for a type number.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

public class TElZipNTFSTag extends DestructibleObject
{
	protected int FTagType;
	protected TElZipEntityNTFSExtension FOwner;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElZipNTFSTag()
	{
		super();
		FTagType = 0;
		FOwner = null;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public void Destroy()
	{
		// Drops the owner link only; the owner is not destroyed.
		FOwner = null;
		super.Destroy();
	}
	
	public void assign(TElZipNTFSTag tag)
	{
		// Only checks the type; copying state is left to subclasses.
		if (!(tag instanceof TElZipNTFSTag))
			throw new EElZipError("Invalid type cast");

	}
	
	public void assignTo(TElZipNTFSTag tag)
	{
		tag.assign(this);
	}
	
	public int getBodySize()
	{
		return 0;
	}
	
	public static TElZipNTFSTag createByType(Class cls, int tagType)
	{
		TElZipNTFSTag result;
		// Both sides have the sign bit flipped, so this is an unsigned comparison: it is true for
		// any type from 1 up, including values above 0x7FFFFFFF. Type 1 gets a TElZipNTFSTag1,
		// while 0 and every other type get a custom tag that holds the type.
		if ((tagType ^ 0x80000000) >= (0x00000001 ^ 0x80000000))
		{
			if (tagType == 0x00000001)
				result = new TElZipNTFSTag1();
			else
			{
				result = new TElZipNTFSCustomTag();
				result.setTagType(tagType);
			}

		}
		else
		{
			result = new TElZipNTFSCustomTag();
			result.setTagType(tagType);
		}

		return result;
	}
	
	public TElZipEntityNTFSExtension getOwner()
	{
		return FOwner;
	}
	
	public int getTagType()
	{
		return FTagType;
	}
	
	public void loadFromBuffer(byte [] buffer, int offset, int length)
	{
	}
	
	/**
	 * Reports an empty body and returns false, so this base tag writes nothing.
	 */
	public boolean saveToBuffer(byte [][] buffer, int offset, int [] size)
	{
		boolean result;
		result = false;
		size[0] = 0;
		return result;
	}
	
	public void setOwner(TElZipEntityNTFSExtension value)
	{
		FOwner = value;
	}
	
	/**
	 * Ignores the value; createByType relies on TElZipNTFSCustomTag overriding it to store the
	 * type.
	 */
	public void setTagType(int value)
	{
	}
	
}
