/*
 * Base for files and folders in an Azure file share. It holds the owner storage, the share name,
 * the parent directory, the ETag, the modification time, an encryption flag and a metadata object
 * that it owns. delete, exists, refresh and release go to the storage with this object as the
 * target, and getFullName joins the parent directory and the name into the object's path.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElAzureFileServiceDataStorageObject extends TElCustomDataStorageObject
{
    public TElAzureFileServiceDataStorageObject()
    {
    }

    /**
     * The metadata object is created here and freed in Destroy, so each instance has its own
     * metadata.
     */
    public TElAzureFileServiceDataStorageObject(TElAzureFileServiceDataStorage AStorage, String shareName)
    {
        super();
        FStorage = AStorage;
        FMetadata = new TElAzureFileServiceMetadata();
        FShareName = shareName;
        FObjectType = TSBAzureFileServiceDataStorageObjectType.otUnknown;
        FName = FParentDir = FETag = SBStrUtils.EmptyString;
        FLastModified = new java.util.Date();
        FEncrypted = false;
    }

    @Override
    public void Destroy() 
    {
        // freeAndNil takes its target through a one-element array; reading the slot back copies
        // whatever freeAndNil left there into FMetadata.
        Object[] metadataRef = new Object[] { FMetadata };
        SBUtils.freeAndNil(metadataRef);
        FMetadata = (TElAzureFileServiceMetadata) metadataRef[0];
		super.Destroy();
    }

    /**
     * Metadata entries are copied into this object's own metadata instead of sharing the source's,
     * so FMetadata must be non-null, as the two-argument constructor makes it. The storage
     * reference is not copied, and the date is shared by reference.
     */
    @Override
    public void assign(TElCustomDataStorageObject AObject)
    {
        super.assign(AObject);
        if (AObject instanceof TElAzureFileServiceDataStorageObject)
        {
            TElAzureFileServiceDataStorageObject storageObject = (TElAzureFileServiceDataStorageObject) AObject;
            FShareName = storageObject.getShareName();
            FName = storageObject.getName();
            FParentDir = storageObject.getParentDir();
            FETag = storageObject.getETag();
            FLastModified = storageObject.getLastModified();
            FEncrypted = storageObject.getEncrypted();
            FMetadata.assign(storageObject.getMetadata());
        }
    }

    public final void delete()
    {
        getStorage().deleteObject(this);
    }

    public final void delete(String path)
    {
        getStorage().deleteObject(this, path);
    }

    public final boolean exists()
    {
        boolean result;
        result = getStorage().objectExists(this);
        return result;
    }

    public final boolean exists(String path)
    {
        boolean result;
        result = getStorage().objectExists(this, path);
        return result;
    }

    public final void refresh()
    {
        getStorage().refreshObject(this);
    }

    public final void release()
    {
        getStorage().releaseObject(this);
    }

    protected TElAzureFileServiceDataStorage FStorage;

    protected TElAzureFileServiceMetadata FMetadata;

    protected String FShareName;

    protected TSBAzureFileServiceDataStorageObjectType FObjectType;

    protected String FParentDir;

    protected String FETag;

    protected java.util.Date FLastModified;

    protected boolean FEncrypted;

    public String getETag()
    {
        return FETag;
    }

    public boolean getEncrypted()
    {
        return FEncrypted;
    }

    /**
     * Example: parent "docs" and name "a.txt" give "docs/a.txt"; with an empty parent, the name
     * "a.txt" is returned as is.
     */
    public final String getFullName()
    {
        String result;
        if (!SBStrUtils.stringIsEmpty(FParentDir))
        {
			String[] tempStr = new String[1];
			ArrayHelper.initStrings(tempStr, 0);
			tempStr[0] = "";
			String[] parts = new String[3];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = FParentDir;
			parts[1] = "/";
			parts[2] = FName;
            // ArrayHelper.concat joins the three parts into tempStr[0], which starts as an empty
            // string.
            ArrayHelper.concat(tempStr, parts);
			result = tempStr[0];

        }
        else
            result = FName;
        return result;
    }

    public java.util.Date getLastModified()
    {
        return FLastModified;
    }

    public TElAzureFileServiceMetadata getMetadata()
    {
        return FMetadata;
    }

    public TSBAzureFileServiceDataStorageObjectType getObjectType()
    {
        return FObjectType;
    }

    public String getParentDir()
    {
        return FParentDir;
    }

    public String getShareName()
    {
        return FShareName;
    }

    /**
     * Every storage-backed call in this hierarchy goes through here, so an object without an owner
     * fails with error 129043 rather than a null pointer.
     */
    public final TElAzureFileServiceDataStorage getStorage()
    {
        if (FStorage == null)
            throw new EElAzureFileServiceDataStorageError(129043, "No owner storage assigned");
        return FStorage;
    }

    static {
        fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}
}
