package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;

/**
 * Microsoft OneDrive file object.
 */
public class TElOneDriveFile extends TElOneDriveDataStorageObject {
    /**
     * load resets this on every call, even with update set, so a download URL from an earlier
     * response is never kept.
     */
    protected String FDownloadUrl;

    protected String FUploadSessionUrl;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates an instance of TElOneDriveFile.
     *
     * @param storage The data storage object.
     * @param drive   The drive ID.
     */
    public TElOneDriveFile(TElOneDriveDataStorage storage, String drive) {
        super(storage, drive);
        // Both URLs start empty; clear() and Destroy release them again.
        FUploadSessionUrl = FDownloadUrl = SBStrUtils.EmptyString;
    }

    /**
     * Saves the cloud storage object to a stream.
     *
     * @param stream The stream to save to.
     * @see obnorix.Cloud.TElOneDriveFile.read
     */
    public final void write(TElStream stream) throws ClassNotFoundException {
        // The security handler is passed as null.
        this.write(stream, null);
    }

    /**
     * Saves the cloud storage object to a stream.
     *
     * @param stream   The stream to save to.
     * @param security The security handler.
     * @see obnorix.Cloud.TElOneDriveFile.read
     */
    public final void write(TElStream stream, TElCustomDataStorageSecurityHandler security) throws ClassNotFoundException {
        // The storage does the transfer. getStorage() throws if the file has no storage.
        this.getStorage().writeObject(this, stream, security);
    }

    /**
     * Creates an instance of TElOneDriveFile.
     */
    public TElOneDriveFile() {

    }

    /**
     * Creates an instance of TElOneDriveFile.
     *
     * @param storage The data storage object.
     * @param drive   The drive ID.
     */
    public static TElOneDriveFile create(Class clazz, TElOneDriveDataStorage storage, String drive) {
        // This uses the same invoker scheme as TElOneDriveDrive.create, with the drive id as an
        // extra argument.
        FileFactory factory = new FileFactory();
        new FileFactory(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElOneDriveDataStorage.class, String.class}).fpcDeepCopy(factory);
        return factory.invoke(storage, drive);
    }

    /**
     * Creates an instance of TElOneDriveFile.
     *
     * @param storage The data storage object.
     * @param drive   The drive ID.
     */
    public static TElOneDriveFile create__fpcvirtualclassmethod__(Class Self, TElOneDriveDataStorage storage, String drive) {
        // Self is ignored, so this always returns a plain TElOneDriveFile.
        return new TElOneDriveFile(storage, drive);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            String[] s = new String[1];
            ArrayHelper.initElement(s, 0);
            s[0] = this.FDownloadUrl;
            SBUtils.releaseString(s);
            this.FDownloadUrl = s[0];
        }
        {
            String[] s = new String[1];
            ArrayHelper.initElement(s, 0);
            s[0] = this.FUploadSessionUrl;
            SBUtils.releaseString(s);
            this.FUploadSessionUrl = s[0];
        }
        super.Destroy();
    }

    /**
     * Assigns the value of another instance to the object.
     *
     * @param source source the value should be copied from.
     */
    @Override
    public void assign(TElCustomDataStorageObject source) {
        if (!((source instanceof TElOneDriveFile))) {
            // The cast below requires source to be a TElOneDriveFile.
            this.assignError(source, this);
        }
        super.assign(source);
        // Only FDownloadUrl is copied here. This object's upload session URL is left as it was.
        FDownloadUrl = ((TElOneDriveFile) source).FDownloadUrl;
    }

    /**
     * Cancels the ongoing upload session.
     */
    public final void cancelUpload() {
        this.getStorage().cancelUpload(this);
    }

    /**
     * Resets the object fields to their default values.
     */
    @Override
    public void clear() {
        // The base fields are reset first, then the two URLs are released.
        super.clear();
        {
            String[] s = new String[1];
            ArrayHelper.initElement(s, 0);
            s[0] = this.FDownloadUrl;
            SBUtils.releaseString(s);
            this.FDownloadUrl = s[0];
        }
        {
            String[] s = new String[1];
            ArrayHelper.initElement(s, 0);
            s[0] = this.FUploadSessionUrl;
            SBUtils.releaseString(s);
            this.FUploadSessionUrl = s[0];
        }
    }

    /**
     * Clones the object storage object.
     *
     * @return The object clone.
     */
    @Override
    public TElCustomDataStorageObject clone() {
        // Storage and drive id go to the constructor; assign copies the rest.
        TElOneDriveFile result = new TElOneDriveFile(FStorage, FDriveId);
        result.assign(this);
        return result;
    }

    /**
     * Loads the object data from the JSON object.
     *
     * @param data   The data storage object metadata.
     * @param update Whether to keep the current values instead of clearing them first.
     */
    @Override
    public void load(TElJsonObject data, boolean update) {
        super.load(data, update);
        // The default is EmptyString, not the current value. A response without
        // "@microsoft.graph.downloadUrl" therefore leaves the URL empty.
        FDownloadUrl = data.getStringValue("@microsoft.graph.downloadUrl", SBStrUtils.EmptyString);
    }

    /**
     * Retrieves the cloud storage object from a stream.
     *
     * @param stream The stream to retrieve from.
     * @see obnorix.Cloud.TElOneDriveFile.write
     */
    public final void read(TElStream stream) throws ClassNotFoundException {
        // The storage fills this object from the stream; getStorage() throws if the file has no
        // storage.
        this.getStorage().readObject(this, stream);
    }

    public static final class FileFactory extends VirtualClassMethodInvoker {
        public FileFactory(MethodRecord record) {
            super(record);
        }

        public FileFactory(Object _neededVar, String methodName, Class[] argumentTypes) {
            super(_neededVar, methodName, argumentTypes);
        }

        public FileFactory() {
        }

        public final TElOneDriveFile invoke(TElOneDriveDataStorage storage, String drive) {
            return (TElOneDriveFile) this.invokeObjectFunc(new Object[]{storage, drive});
        }
    }
}
