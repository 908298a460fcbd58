/*
 * Represents one object in a Swift container and forwards its actions to the storage reached
 * through that container. Its fields come from loadFromJSON or assign, and init resets them. FInfo
 * is owned by the object: assign copies the pairs into it, and Destroy releases it.
 */
package obnorix.Cloud;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBLong;

public class TElOpenStackSwiftDataStorageObject extends TElCustomDataStorageObject
{
	protected String FContentType;
	protected String FHash;
	protected java.util.Date FLastModified;
	protected boolean FMetadataRetrieved;
	protected long FSize;
	protected TElOpenStackSwiftDataStorageContainer FContainer;
	protected TElOpenStackSwiftInfo FInfo;

	public TElOpenStackSwiftDataStorageObject(TElOpenStackSwiftDataStorageContainer container)
	{
		FContainer = container;
		// FInfo must exist before init runs, because init clears it.
		FInfo = new TElOpenStackSwiftInfo();
		init();
	}

	public TElOpenStackSwiftDataStorageObject()
	{
	}

	@Override
	public void Destroy()
	{
		Object[] refs = new Object[] { FInfo };
		SBUtils.freeAndNil(refs);
		FInfo = (TElOpenStackSwiftInfo) refs[0];
		super.Destroy();
	}

	@Override
	public void assign(TElCustomDataStorageObject obj)
	{
		// Only another Swift object is accepted, because the fields copied below exist only on
		// this type.
		if (!(obj instanceof TElOpenStackSwiftDataStorageObject))
		{
			throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
		}
		 
		super.assign(obj);
		// The container is not copied here; it comes from the constructor, which is how clone
		// keeps the source's container.
		FName = ((TElOpenStackSwiftDataStorageObject) obj).getName();
		FHash = ((TElOpenStackSwiftDataStorageObject) obj).getHash();
		FSize = ((TElOpenStackSwiftDataStorageObject) obj).getSize();
		FLastModified = ((TElOpenStackSwiftDataStorageObject) obj).getLastModified();
		FContentType = ((TElOpenStackSwiftDataStorageObject) obj).getContentType();
		// The pairs are copied into this object's own FInfo, so later changes to the source's info
		// do not show up here.
		FInfo.assign(((TElOpenStackSwiftDataStorageObject) obj).getInfo());
		FMetadataRetrieved = ((TElOpenStackSwiftDataStorageObject) obj).getMetadataRetrieved();
	}

	@Override
	public TElCustomDataStorageObject clone()
	{
		TElCustomDataStorageObject result;
		// Built with the same container, then filled by assign, so the copy refers to the same
		// storage.
		result = new TElOpenStackSwiftDataStorageObject(FContainer);
		result.assign(this);
		return result;
	}

	public final void delete()
	{
		// The object is deleted by container and name, so FName must be set before this call.
		getStorage().deleteObject(FContainer, FName);
	}

	public final boolean exists()
	{
		return getStorage().objectExists(this);
	}

	public TElOpenStackSwiftDataStorageContainer getContainer()
	{
		return FContainer;
	}

	public String getContentType()
	{
		return FContentType;
	}

	public String getHash()
	{
		return FHash;
	}

	public TElOpenStackSwiftInfo getInfo()
	{
		return FInfo;
	}

	public java.util.Date getLastModified()
	{
		return FLastModified;
	}

	public boolean getMetadataRetrieved()
	{
		return FMetadataRetrieved;
	}

	public final String getObjectUrl()
	{
		return getStorage().composeObjectUrl(FContainer, FName);
	}

	public long getSize()
	{
		return FSize;
	}

	public final TElOpenStackSwiftDataStorage getStorage()
	{
		// Every storage action goes through this check, so a container without a storage makes
		// each of them throw error 129043.
		if (FContainer.getStorage() == null)
		{
			throw new EElOpenStackSwiftDataStorageError(129043, "OpenStackSwift data storage component not found");
		}
		 
		return FContainer.getStorage();
	}

	public final void init()
	{
		FHash = SBStrUtils.EmptyString;
		FName = SBStrUtils.EmptyString;
		FSize = 0;
		// Every field returns to its empty value, and FMetadataRetrieved is cleared so metadata
		// counts as not yet read.
		FLastModified = SBDateUtils.emptyDateTime();
		FContentType = SBStrUtils.EmptyString;
		FInfo.clear();
		FMetadataRetrieved = false;
	}

	public final void loadFromJSON(TElJsonObject json)
	{
		// Missing keys fall back to empty strings and a size of 0; FInfo and FMetadataRetrieved
		// are left as they were.
		FName = json.getStringValue("name", SBStrUtils.EmptyString);
		FHash = json.getStringValue("hash", SBStrUtils.EmptyString);
		FSize = json.getIntegerValue("bytes", 0L);
		// The last_modified text is turned into a date by the storage's parser; a missing key
		// passes an empty string to it.
		FLastModified = SBOpenStackSwiftDataStorage.parseOpenStackDateTime(json.getStringValue("last_modified", SBStrUtils.EmptyString));
		FContentType = json.getStringValue("content_type", SBStrUtils.EmptyString);
	}

	public final void read(TElStream stream) throws ClassNotFoundException
	{
		getStorage().readObject(this, stream);
	}

	public final void readBlock(TElStream stream, long startOffset, long size, TSBLong actualSize)
	{
		getStorage().readBlock(this, stream, startOffset, size, actualSize);
	}

	public final void refresh()
	{
		getStorage().refreshObject(this);
	}

	public final void write(TElStream stream, String contentType, String contentDisposition, TElOpenStackSwiftInfo info, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		getStorage().writeObject(this, stream, contentType, contentDisposition, info, handler);
	}
}
