/*
 * Represents one file in an Azure file share and keeps its size, content headers and security
 * metadata. Every read, block read, write and copy is sent to the owning storage with this file
 * passed as the target. assign and clone copy the properties between instances, and the base class
 * handles the common object fields first.
 */
package obnorix.Cloud;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStream;

public class TElAzureFileServiceDataStorageFile extends TElAzureFileServiceDataStorageObject
{
    /**
     * The content headers start as empty strings and the security metadata as an empty array, so
     * none of them is null after this constructor; size starts at -1.
     */
    public TElAzureFileServiceDataStorageFile(TElAzureFileServiceDataStorage AStorage, String shareName)
    {
        super(AStorage, shareName);
        FObjectType = TSBAzureFileServiceDataStorageObjectType.otFile;
        FSize = -1;
        FContentType = FContentMD5 = FContentEncoding = FContentLanguage = FContentDisposition = SBStrUtils.EmptyString;
        FSecMetadata = new byte[0];
    }

    /**
     * Leaves the storage null, so every delegating method here fails in getStorage with error
     * 129043.
     */
    public TElAzureFileServiceDataStorageFile()
    {
    }

    /**
     * Both signatures, the metadata and the security handler are passed to the storage unchanged,
     * and the object it returns is handed back.
     */
    public final TElCustomDataStorageObject copy(String destShareName, String destPath, String sharedAccessSignature, String destSharedAccessSignature, TElAzureFileServiceMetadata metadata, TElCustomDataStorageSecurityHandler secHandler)
    {
        return getStorage().copyObject(this, destShareName, destPath, sharedAccessSignature, destSharedAccessSignature, metadata, secHandler);
    }

    public final TElCustomDataStorageObject copy(String destShareName, String destPath, TElAzureFileServiceMetadata metadata, TElCustomDataStorageSecurityHandler secHandler)
    {
        return getStorage().copyObject(this, destShareName, destPath, metadata, secHandler);
    }

    public final void read(String sharedAccessSignature, TElStream destStream) throws ClassNotFoundException
    {
        getStorage().readObject(this, sharedAccessSignature, destStream);
    }

    public final void read(TElStream destStream) throws ClassNotFoundException
    {
        getStorage().readObject(this, destStream);
    }

    /**
     * bytesRead must hold at least one element; its first slot carries the count into and out of
     * the storage call.
     */
    public final void readBlock(String sharedAccessSignature, TElStream destStream, long position, long size, long[] bytesRead)
    {
        TElAzureFileServiceDataStorage storage = getStorage();
        // the storage works on a copy of the in/out value, which is written back afterwards
        long[] bytesReadRef = new long[] { bytesRead[0] };
        storage.readBlock(this, sharedAccessSignature, destStream, position, size, bytesReadRef);
        // If the storage call throws, this line is skipped and the caller's bytesRead keeps its
        // old value.
        bytesRead[0] = bytesReadRef[0];
    }

    public final void readBlock(TElStream destStream, long position, long size, long[] bytesRead)
    {
        TElAzureFileServiceDataStorage storage = getStorage();
        long[] bytesReadRef = new long[] { bytesRead[0] };
        storage.readBlock(this, destStream, position, size, bytesReadRef);
        bytesRead[0] = bytesReadRef[0];
    }

    public final void write(TElStream srcStream, String sharedAccessSignature, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException
    {
        getStorage().writeObject(this, srcStream, sharedAccessSignature, secHandler);
    }

    public final void write(TElStream srcStream, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException
    {
        getStorage().writeObject(this, srcStream, secHandler);
    }

    /**
     * The base class copies the common fields first. The file-only fields are copied only when the
     * source is also a file, so assigning from a folder leaves size and headers unchanged.
     */
    @Override
    public void assign(TElCustomDataStorageObject source)
    {
        super.assign(source);
        if (source instanceof TElAzureFileServiceDataStorageFile)
        {
            TElAzureFileServiceDataStorageFile fileSource = (TElAzureFileServiceDataStorageFile) source;
            FSize = fileSource.getSize();
            FContentType = fileSource.getContentType();
            FContentMD5 = fileSource.getContentMD5();
            FContentEncoding = fileSource.getContentEncoding();
            FContentLanguage = fileSource.getContentLanguage();
            FContentDisposition = fileSource.getContentDisposition();
            FSecMetadata = SBBufferUtils.cloneArray(fileSource.FSecMetadata);
        }
    }

    /**
     * The new file gets the same storage and share from the constructor, and assign then
     * overwrites the rest, including the share name a second time.
     */
    @Override
    public TElCustomDataStorageObject clone()
    {
        TElAzureFileServiceDataStorageFile result = new TElAzureFileServiceDataStorageFile(FStorage, FShareName);
        result.assign(this);
        return result;
    }

    /**
     * Is -1 after the two-argument constructor; assign replaces it with the source file's size.
     */
    protected long FSize;

    protected String FContentType;

    protected String FContentMD5;

    protected String FContentEncoding;

    protected String FContentLanguage;

    protected String FContentDisposition;

    protected byte[] FSecMetadata;

    public long getSize()
    {
        return FSize;
    }

    public String getContentType()
    {
        return FContentType;
    }

    public String getContentMD5()
    {
        return FContentMD5;
    }

    public String getContentEncoding()
    {
        return FContentEncoding;
    }

    public String getContentLanguage()
    {
        return FContentLanguage;
    }

    public String getContentDisposition()
    {
        return FContentDisposition;
    }

    static {
        fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}
}
