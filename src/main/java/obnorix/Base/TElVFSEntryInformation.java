/*
 * Holds the metadata of one virtual file system entry: names, owner, size, file type, access mode,
 * attributes and three timestamps. Values are set one at a time through setters, or all at once by
 * assign, which copies them from another entry; Destroy releases the three string fields before
 * the base teardown.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

public class TElVFSEntryInformation extends DestructibleObject
{
	
	protected int FAttributes;
	
	protected Date FDateCreated;
	
	protected int FAccessMode;
	
	protected Date FDateAccessed;
	
	protected String FOwnerName;
	
	protected String FFullName;
	
	protected Date FDateModified;
	
	/**
	 * Stored as a long, so sizes above 2147483647 fit.
	 */
	protected long FSize;
	
	protected TSBFileType FFileType;
	
	protected String FName;
	
	/**
	 * Copies every field from info. The Date objects are the references info's getters return, so
	 * both entries share them afterwards. The owner name goes through setOwnerName, so a subclass
	 * override of that setter takes effect here.
	 */
	public final void assign(TElVFSEntryInformation info)
	{
		FAccessMode = info.getAccessMode();
		FAttributes = info.getAttributes();
		FDateAccessed = info.getDateAccessed();
		FDateCreated = info.getDateCreated();
		FDateModified = info.getDateModified();
		FFileType = info.getFileType();
		FName = info.getName();
		FFullName = info.getFullName();
		setOwnerName(info.getOwnerName());
		FSize = info.getSize();
	}
	
	@Override
	public void Destroy()
	{
		String[] o0 = new String[1];
		ArrayHelper.initStringElements(o0, 0);
		o0[0] = FName;
		SBUtils.releaseString(o0);
		FName = o0[0];
		String[] o1 = new String[1];
		ArrayHelper.initStringElements(o1, 0);
		o1[0] = FFullName;
		SBUtils.releaseString(o1);
		FFullName = o1[0];
		String[] o2 = new String[1];
		ArrayHelper.initStringElements(o2, 0);
		o2[0] = FOwnerName;
		SBUtils.releaseString(o2);
		FOwnerName = o2[0];
		super.Destroy();
	}
	
	public int getAccessMode()
	{
		int result = 0;
		result = FAccessMode;
		return result;
	}
	
	public int getAttributes()
	{
		int result = 0;
		result = FAttributes;
		return result;
	}
	
	public Date getDateAccessed()
	{
		Date result = null;
		result = FDateAccessed;
		return result;
	}
	
	public Date getDateCreated()
	{
		Date result = null;
		result = FDateCreated;
		return result;
	}
	
	public Date getDateModified()
	{
		Date result = null;
		result = FDateModified;
		return result;
	}
	
	public TSBFileType getFileType()
	{
		TSBFileType result;
		// The sftUnknown default is overwritten on the next line, so a null FFileType comes back
		// as null.
		result = TSBFileType.sftUnknown;
		result = FFileType;
		return result;
	}
	
	public String getFullName()
	{
		String result = null;
		result = FFullName;
		return result;
	}
	
	public String getName()
	{
		String result = null;
		result = FName;
		return result;
	}
	
	public String getOwnerName()
	{
		String result = null;
		result = FOwnerName;
		return result;
	}
	
	public long getSize()
	{
		long result = 0L;
		result = FSize;
		return result;
	}
	
	public void setAccessMode(int value)
	{
		FAccessMode = value;
	}
	
	public void setAttributes(int value)
	{
		FAttributes = value;
	}
	
	public void setDateAccessed(Date value)
	{
		FDateAccessed = value;
	}
	
	public void setDateCreated(Date value)
	{
		FDateCreated = value;
	}
	
	public void setDateModified(Date value)
	{
		FDateModified = value;
	}
	
	public void setFileType(TSBFileType value)
	{
		FFileType = value;
	}
	
	public void setFullName(String value)
	{
		FFullName = value;
	}
	
	public void setName(String value)
	{
		FName = value;
	}
	
	public void setOwnerName(String value)
	{
		FOwnerName = value;
	}
	
	public void setSize(long value)
	{
		FSize = value;
	}
	
	public TElVFSEntryInformation()
	{
		super();
	}
}
