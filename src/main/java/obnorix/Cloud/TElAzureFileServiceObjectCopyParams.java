/*
 * Carries the arguments of a copy request: the source account, key and path from the base class
 * plus the destination share, destination path, a shared access signature for the destination and
 * metadata for the copy.
 */
package obnorix.Cloud;

class TElAzureFileServiceObjectCopyParams extends TElAzureFileServiceBaseParams {
    public TElAzureFileServiceObjectCopyParams(String AAccount, String AKey, String APath, String ADestShareName, String ADestPath, String ADestSharedAccessSignature, TElAzureFileServiceMetadata ANewMetadata) {
        super(AAccount, AKey, APath);
        FDestShareName = ADestShareName;
        FDestPath = ADestPath;
        FDestSharedAccessSignature = ADestSharedAccessSignature;
        // Only the reference is stored, so later changes the caller makes to ANewMetadata show
        // through getNewMetadata.
        FNewMetadata = ANewMetadata;
    }
    /**
     * These constructors leave the destination fields and the metadata null.
     */
    public TElAzureFileServiceObjectCopyParams(String AAccount, String AKey, String APath) {
        super(AAccount, AKey, APath);
    }
    public TElAzureFileServiceObjectCopyParams() {
        super();
    }
    public String getDestPath() {
        return FDestPath;
    }
    public String getDestShareName() {
        return FDestShareName;
    }
    public String getDestSharedAccessSignature() {
        return FDestSharedAccessSignature;
    }
    public TElAzureFileServiceMetadata getNewMetadata() {
        return FNewMetadata;
    }
    protected String FDestShareName;
    protected String FDestPath;
    protected String FDestSharedAccessSignature;
    protected TElAzureFileServiceMetadata FNewMetadata;
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
