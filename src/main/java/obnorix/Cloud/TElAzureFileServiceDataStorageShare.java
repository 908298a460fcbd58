/*
 * Represents one Azure file share and serves as a front for its owning storage. Most methods pass
 * the share's name, FName, as the first argument of the matching storage call, so objects,
 * folders, listings, reads, writes, copies and deletions are all scoped to this share. The ACL
 * methods and release pass the share object itself instead. The share owns a metadata object,
 * which is created in the constructor and freed in Destroy. assign and clone_2 copy properties
 * between share objects that use the same storage.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;

public class TElAzureFileServiceDataStorageShare extends TSBBaseObject
{
    /**
     * Starts with an empty name, so calls made before a name is assigned pass an empty share name
     * to the storage.
     */
    public TElAzureFileServiceDataStorageShare(TElAzureFileServiceDataStorage Storage)

    {
        super();
        FName = SBStrUtils.EmptyString;
        FLastModified = new java.util.Date();
        FETag = SBStrUtils.EmptyString;
        FMetadata = new TElAzureFileServiceMetadata();
        FStorage = Storage;
    }

    /**
     * Leaves storage and metadata null: getStorage then throws error 129043, and assign fails on
     * the null metadata.
     */
    public TElAzureFileServiceDataStorageShare()
    {
    }

    @Override
    public void Destroy() 
    {
        // freeAndNil receives the metadata through a one-element array, and the slot is read back
        // into FMetadata afterwards.
        Object[] metadataRef = new Object[] { FMetadata };
        SBUtils.freeAndNil(metadataRef);
        FMetadata = (TElAzureFileServiceMetadata) metadataRef[0];
		super.Destroy();
    }

    /**
     * Copies the name, modification time, ETag and metadata entries. FQuota and FStorage are left
     * as they were, and the date object is shared by reference.
     */
    public final void assign(TElAzureFileServiceDataStorageShare AShare)
    {
        FName = AShare.getName();
        FLastModified = AShare.getLastModified();
        FETag = AShare.getETag();
        // Requires this share's own metadata to exist, which the one-argument constructor
        // provides.
        FMetadata.assign(AShare.getMetadata());
    }

    /**
     * The copy is built on the same storage, so it forwards to the same owner; its quota is not
     * copied and stays at its default of 0.
     */
    public final TElAzureFileServiceDataStorageShare clone_2()
    {
        TElAzureFileServiceDataStorageShare result;
        result = new TElAzureFileServiceDataStorageShare(FStorage);
        result.assign(this);
        return result;
    }

    /**
     * The share name is supplied from FName, so ObjectPath is a path inside this share.
     */
    public final TElAzureFileServiceDataStorageObject acquireObject(String ObjectPath)
    {
        TElAzureFileServiceDataStorageObject result;
        result = getStorage().acquireObject(FName, ObjectPath);
        return result;
    }

    public final TElAzureFileServiceDataStorageObject acquireObject(String ObjectPath, String sharedAccessSignature)
    {
        TElAzureFileServiceDataStorageObject result;
        result = getStorage().acquireObject(FName, ObjectPath, sharedAccessSignature);
        return result;
    }

    /**
     * acquireFile and acquireFolder differ from acquireObject only in the storage call they make
     * and the type they return.
     */
    public final TElAzureFileServiceDataStorageFile acquireFile(String ObjectPath)
    {
        TElAzureFileServiceDataStorageFile result;
        result = getStorage().acquireFile(FName, ObjectPath);
        return result;
    }

    public final TElAzureFileServiceDataStorageFile acquireFile(String ObjectPath, String sharedAccessSignature)
    {
        TElAzureFileServiceDataStorageFile result;
        result = getStorage().acquireFile(FName, ObjectPath, sharedAccessSignature);
        return result;
    }

    public final TElAzureFileServiceDataStorageFolder acquireFolder(String ObjectPath)
    {
        TElAzureFileServiceDataStorageFolder result;
        result = getStorage().acquireFolder(FName, ObjectPath);
        return result;
    }

    public final TElAzureFileServiceDataStorageFolder acquireFolder(String ObjectPath, String sharedAccessSignature)
    {
        TElAzureFileServiceDataStorageFolder result;
        result = getStorage().acquireFolder(FName, ObjectPath, sharedAccessSignature);
        return result;
    }

    public final void deleteFolder(String dirPath)
    {
        getStorage().deleteFolder(FName, dirPath);
    }

    /**
     * Fills objectList with entries of this share in one call; filter, maxResults and prevMarker,
     * where given, go to the storage unchanged.
     */
    public final void list(TElDataStorageObjectList objectList)
    {
        getStorage().list(FName, objectList);
    }

    public final void list(TElDataStorageObjectList objectList, String filter, int maxResults)
    {
        getStorage().list(FName, objectList, filter, maxResults);
    }

    public final void list(TElDataStorageObjectList objectList, String filter, int maxResults, String prevMarker)
    {
        getStorage().list(FName, objectList, filter, maxResults, prevMarker);
    }

    /**
     * The empty array made first is always replaced by the storage result, so the caller gets
     * exactly what the storage returns.
     */
    public final String[] list()
    {
        String[] result = new String[0];
        ArrayHelper.initStrings(result, 0);
        result = getStorage().list(FName);
        return result;
    }

    public final String[] list(String filter, int maxResults)
    {
        String[] result = new String[0];
        ArrayHelper.initStrings(result, 0);
        result = getStorage().list(FName, filter, maxResults);
        return result;
    }

    public final String[] list(String filter, int maxResults, String prevMarker)
    {
        String[] result = new String[0];
        ArrayHelper.initStrings(result, 0);
        result = getStorage().list(FName, filter, maxResults, prevMarker);
        return result;
    }

    /**
     * For paged listing, take a state here, pass it to listNext for each batch until its
     * completed() returns true, then hand it to listFinal.
     */
    public final TElAzureFileServiceDataStorageListState listInit()
    {
        return getStorage().listInit(FName);
    }

    public final TElAzureFileServiceDataStorageListState listInit(String filter)
    {
        return getStorage().listInit(FName, filter);
    }

    public final TElAzureFileServiceDataStorageListState listInit(String filter, String prevMarker)
    {
        return getStorage().listInit(FName, filter, prevMarker);
    }

    /**
     * The state already carries the share, so these listNext overloads do not pass FName.
     */
    public final void listNext(TElAzureFileServiceDataStorageListState listState, TElDataStorageObjectList objectList)
    {
        getStorage().listNext(listState, objectList);
    }

    public final void listNext(TElAzureFileServiceDataStorageListState listState, TElDataStorageObjectList objectList, int maxResults)
    {
        getStorage().listNext(listState, objectList, maxResults);
    }

    public final String[] listNext(TElAzureFileServiceDataStorageListState listState)
    {
        String[] result = new String[0];
        ArrayHelper.initStrings(result, 0);
        result = getStorage().listNext(listState);
        return result;
    }

    public final String[] listNext(TElAzureFileServiceDataStorageListState listState, int maxResults)
    {
        String[] result = new String[0];
        ArrayHelper.initStrings(result, 0);
        result = getStorage().listNext(listState, maxResults);
        return result;
    }

    /**
     * Accepts any TSBObject, so the state from listInit can be passed back once listing is over.
     */
    public final void listFinal(TSBObject listState)
    {
        getStorage().listFinal(listState);
    }

    public final boolean objectExists(String objectPath)
    {
        boolean result;
        result = getStorage().objectExists(FName, objectPath);
        return result;
    }

    /**
     * isFolder is passed to the storage to say which kind of object to check; the one-argument
     * overload leaves that choice to the storage.
     */
    public final boolean objectExists(String objectPath, boolean isFolder)
    {
        boolean result;
        result = getStorage().objectExists(FName, objectPath, isFolder);
        return result;
    }

    public final boolean objectExists(String objectPath, boolean isFolder, String sharedAccessSignature)
    {
        boolean result;
        result = getStorage().objectExists(FName, objectPath, isFolder, sharedAccessSignature);
        return result;
    }

    /**
     * folderExists uses a separate storage call from objectExists with isFolder set to true.
     */
    public final boolean folderExists(String dirPath)
    {
        boolean result;
        result = getStorage().folderExists(FName, dirPath);
        return result;
    }

    public final void deleteObject(String objectPath)
    {
        getStorage().deleteObject(FName, objectPath);
    }

    public final void readObject(String objectPath, TElStream destStream) throws ClassNotFoundException
    {
        getStorage().readObject(FName, objectPath, destStream);
    }

    /**
     * The second argument names a security handler type as a string, while writeObject takes a
     * handler object.
     */
    public final void readObject(String objectPath, String secHandlerType, TElStream destStream) throws ClassNotFoundException
    {
        getStorage().readObject(FName, objectPath, secHandlerType, destStream);
    }

    public final void writeObject(String objectPath, TElStream srcStream, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException
    {
        getStorage().writeObject(FName, objectPath, srcStream, secHandler);
    }

    /**
     * The content headers and metadata are passed through unchanged; the longer overload adds a
     * signature before the security handler.
     */
    public final void writeObject(String objectPath, TElStream srcStream, String contentType, String contentMD5, String contentEncoding, String contentLanguage, String contentDisposition, TElAzureFileServiceMetadata metadata, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException
    {
        getStorage().writeObject(FName, objectPath, srcStream, contentType, contentMD5, contentEncoding, contentLanguage, contentDisposition, metadata, secHandler);
    }

    public final void writeObject(String objectPath, TElStream srcStream, String contentType, String contentMD5, String contentEncoding, String contentLanguage, String contentDisposition, TElAzureFileServiceMetadata metadata, String sharedAccessSignature, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException
    {
        getStorage().writeObject(FName, objectPath, srcStream, contentType, contentMD5, contentEncoding, contentLanguage, contentDisposition, metadata, sharedAccessSignature, secHandler);
    }

    /**
     * The source is objectPath in this share, and destShareName and destPath name the target.
     */
    public final TElCustomDataStorageObject copyObject(String objectPath, String destShareName, String destPath, TElAzureFileServiceMetadata targetMetadata, TElCustomDataStorageSecurityHandler secHandler)
    {
        TElCustomDataStorageObject result;
        result = getStorage().copyObject(FName, objectPath, destShareName, destPath, targetMetadata, secHandler);
        return result;
    }

    /**
     * Passes FName ahead of all the other arguments, including the source share and its
     * signatures; what each position means is decided by the storage's copyObject.
     */
    public final TElCustomDataStorageObject copyObject(String sourceObject, String sourceShare, String sourceSignature, String sourceCommonSignature, String targetObject, TElAzureFileServiceMetadata targetMetadata, TElCustomDataStorageSecurityHandler secHandler)
    {
        TElCustomDataStorageObject result;
        result = getStorage().copyObject(FName, sourceObject, sourceShare, sourceSignature, sourceCommonSignature, targetObject, targetMetadata, secHandler);
        return result;
    }

    /**
     * bytesRead must have at least one element. Its first slot is copied in before the call and
     * written back only if the storage call returns normally.
     */
    public final void readBlock(String objectPath, TElStream destStream, long position, long size, long[] bytesRead)
    {
        TElAzureFileServiceDataStorage storage = getStorage();
        // the storage works on a copy of the in/out value, which is written back afterwards
        long[] bytesReadRef = new long[] { bytesRead[0] };
        storage.readBlock(FName, objectPath, destStream, position, size, bytesReadRef);
        bytesRead[0] = bytesReadRef[0];
    }

    public final void readBlock(String objectPath, String sharedAccessSignature, TElStream destStream, long position, long size, long[] bytesRead)
    {
        TElAzureFileServiceDataStorage storage = getStorage();
        long[] bytesReadRef = new long[] { bytesRead[0] };
        storage.readBlock(FName, objectPath, sharedAccessSignature, destStream, position, size, bytesReadRef);
        bytesRead[0] = bytesReadRef[0];
    }

    /**
     * The ACL calls pass this share object to the storage rather than FName.
     */
    public final TElAzureFileServiceAccessPolicy getACL()
    {
        TElAzureFileServiceAccessPolicy result;
        result = getStorage().getShareACL(this);
        return result;
    }

    public final TElAzureFileServiceAccessPolicy getACL(String sharedAccessSignature)
    {
        TElAzureFileServiceAccessPolicy result;
        result = getStorage().getShareACL(this, sharedAccessSignature);
        return result;
    }

    /**
     * The access policy is handed to the storage's setShareACL; the signature overload places the
     * signature before the policy.
     */
    public final void setACL(TElAzureFileServiceAccessPolicy AcessPolicy)
    {
        getStorage().setShareACL(this, AcessPolicy);
    }

    public final void setACL(String sharedAccessSignature, TElAzureFileServiceAccessPolicy AcessPolicy)
    {
        getStorage().setShareACL(this, sharedAccessSignature, AcessPolicy);
    }

    /**
     * The createObject overloads may throw ClassNotFoundException from the storage, so callers
     * must handle it.
     */
    public final TElAzureFileServiceDataStorageObject createObject(String objectPath) throws ClassNotFoundException
    {
        TElAzureFileServiceDataStorageObject result;
        result = getStorage().createObject(FName, objectPath);
        return result;
    }

    public final TElAzureFileServiceDataStorageObject createObject(String objectPath, boolean encrypted) throws ClassNotFoundException
    {
        TElAzureFileServiceDataStorageObject result;
        result = getStorage().createObject(FName, objectPath, encrypted);
        return result;
    }

    public final TElAzureFileServiceDataStorageObject createObject(String objectPath, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException
    {
        TElAzureFileServiceDataStorageObject result;
        result = getStorage().createObject(FName, objectPath, secHandler);
        return result;
    }

    public final TElAzureFileServiceDataStorageObject createObject(String objectPath, String contentType, String contentMD5, String contentEncoding, String contentLanguage, String contentDisposition, TElAzureFileServiceMetadata Metadata, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException
    {
        TElAzureFileServiceDataStorageObject result;
        result = getStorage().createObject(FName, objectPath, contentType, contentMD5, contentEncoding, contentLanguage, contentDisposition, Metadata, secHandler);
        return result;
    }

    public final TElAzureFileServiceDataStorageObject createObject(String objectPath, String contentType, String contentMD5, String contentEncoding, String contentLanguage, String contentDisposition, TElAzureFileServiceMetadata Metadata, String sharedAccessSignature, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException
    {
        TElAzureFileServiceDataStorageObject result;
        result = getStorage().createObject(FName, objectPath, contentType, contentMD5, contentEncoding, contentLanguage, contentDisposition, Metadata, sharedAccessSignature, secHandler);
        return result;
    }

    /**
     * Creates a folder at objectPath in this share; the longer overloads add metadata and then a
     * signature.
     */
    public final TElAzureFileServiceDataStorageFolder createFolder(String objectPath)
    {
        TElAzureFileServiceDataStorageFolder result;
        result = getStorage().createFolder(FName, objectPath);
        return result;
    }

    public final TElAzureFileServiceDataStorageFolder createFolder(String objectPath, TElAzureFileServiceMetadata Metadata)
    {
        TElAzureFileServiceDataStorageFolder result;
        result = getStorage().createFolder(FName, objectPath, Metadata);
        return result;
    }

    public final TElAzureFileServiceDataStorageFolder createFolder(String objectPath, TElAzureFileServiceMetadata Metadata, String sharedAccessSignature)
    {
        TElAzureFileServiceDataStorageFolder result;
        result = getStorage().createFolder(FName, objectPath, Metadata, sharedAccessSignature);
        return result;
    }

    /**
     * recursive is handed to the storage along with the name; the single-argument deleteObject
     * above takes no such flag.
     */
    public final void deleteObject(String objectName, boolean recursive)
    {
        getStorage().deleteObject(FName, objectName, recursive);
    }

    public final void deleteObject(String objectName, boolean recursive, String sharedAccessSignature)
    {
        getStorage().deleteObject(FName, objectName, recursive, sharedAccessSignature);
    }

    /**
     * Hands this share object, not its name, to the storage's releaseShare.
     */
    public final void release()
    {
        getStorage().releaseShare(this);
    }

    public String getETag()
    {
        return FETag;
    }

    public java.util.Date getLastModified()
    {
        return FLastModified;
    }

    public TElAzureFileServiceMetadata getMetadata()
    {
        return FMetadata;
    }

    public String getName()
    {
        return FName;
    }

    /**
     * No method of this class assigns FQuota, so a share built here reads 0 until other code sets
     * the field.
     */
    public int getQuota()
    {
        return FQuota;
    }

    /**
     * Every storage call of this class goes through here, so a share without an owner fails with
     * error 129043.
     */
    public final TElAzureFileServiceDataStorage getStorage()
    {
        if (FStorage == null)
            throw new EElAzureFileServiceDataStorageError(129043, "No owner storage assigned");
        return FStorage;
    }

    protected java.util.Date FLastModified;

    protected String FETag; 

    protected String FName;

    protected int FQuota;

    protected TElAzureFileServiceMetadata FMetadata;

    protected TElAzureFileServiceDataStorage FStorage;


    static {
        fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

}
