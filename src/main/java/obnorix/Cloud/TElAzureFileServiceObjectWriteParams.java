/*
 * Carries the arguments of a write request: the base account, key and path plus the content type,
 * encoding, language, MD5 and disposition values and metadata, all set once by the full
 * constructor and exposed through getters without setters.
 */
package obnorix.Cloud;

class TElAzureFileServiceObjectWriteParams extends TElAzureFileServiceBaseParams {
    public TElAzureFileServiceObjectWriteParams(String AAccount, String AKey, String APath, String AContentType, String AContentEncoding, String AContentLanguage, String AContentMD5, String AContentDisposition, TElAzureFileServiceMetadata AMetadata) {
        super(AAccount, AKey, APath);
        FContentType = AContentType;
        FContentEncoding = AContentEncoding;
        FContentLanguage = AContentLanguage;
        FContentMD5 = AContentMD5;
        FContentDisposition = AContentDisposition;
        // The metadata is kept by reference, not copied, so later changes to AMetadata show
        // through getMetadata.
        FMetadata = AMetadata;
    }
    /**
     * The shorter constructors leave every content field and the metadata null.
     */
    public TElAzureFileServiceObjectWriteParams(String AAccount, String AKey, String APath) {
        super(AAccount, AKey, APath);
    }
    public TElAzureFileServiceObjectWriteParams() {
        super();
    }
    public String getContentDisposition() {
        return FContentDisposition;
    }
    public String getContentEncoding() {
        return FContentEncoding;
    }
    public String getContentLanguage() {
        return FContentLanguage;
    }
    public String getContentMD5() {
        return FContentMD5;
    }
    public String getContentType() {
        return FContentType;
    }
    public TElAzureFileServiceMetadata getMetadata() {
        return FMetadata;
    }
    protected String FContentType;
    protected String FContentEncoding;
    protected String FContentLanguage;
    protected String FContentMD5;
    protected String FContentDisposition;
    protected TElAzureFileServiceMetadata FMetadata;
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
