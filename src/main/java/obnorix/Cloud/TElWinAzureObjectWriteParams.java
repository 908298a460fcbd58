/*
 * Holds the inputs for a write of a storage object: account, container, optional blob and headers
 * in the base class, plus content type, encoding, language, MD5, a metadata list, an initial size
 * and a lease ID. No field has a setter, so every value is fixed at construction. Which of them
 * get filled depends on the constructor used: the shorter forms leave the rest at "" or at Java
 * defaults.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElWinAzureObjectWriteParams extends TElWinAzureBaseParams {
    /**
     * Blob form that takes an MD5 but no lease, so the lease ID is always "" here.
     */
    public TElWinAzureObjectWriteParams(String AAccount, String AContainer, String ABlob, String AContentType, String AContentEncoding, String AContentLanguage,
        String AContentMD5, TElStringList AMetadata, TElStringList AHeaders, long AInitialSize)
    {
        super(AAccount, AContainer, ABlob, AHeaders);
        FLeaseID = "";


        FContentType = AContentType;
        FContentEncoding = AContentEncoding;
        FContentLanguage = AContentLanguage;
        FContentMD5 = AContentMD5;
        FMetadata = AMetadata;

        FInitialSize = AInitialSize;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    protected String FContentType;
    protected String FContentEncoding;
    protected String FContentLanguage;
    protected String FContentMD5;
    protected TElStringList FMetadata;
    /**
     * Kept exactly as passed; there is no range check, so 0 or a negative value is stored as
     * given.
     */
    protected long FInitialSize;
    protected String FLeaseID;

    public String getContentType()
    {
        return FContentType;
    }

    public String getContentEncoding()
    {
        return FContentEncoding;
    }

    public String getContentLanguage()
    {
        return FContentLanguage;
    }

    public String getContentMD5()
    {
        return FContentMD5;
    }

    public TElStringList getMetadata()
    {
        return FMetadata;
    }

    public long getInitialSize()
    {
        return FInitialSize;
    }

    public String getLeaseID()
    {
        return FLeaseID;
    }

    public TElWinAzureObjectWriteParams(String AAccount, String AContainer, String AContentType, String AContentEncoding, String AContentLanguage,
        TElStringList AMetadata, TElStringList AHeaders, long AInitialSize, String ALeaseID)
    {
        // Container form with a lease and no MD5. The lease ID is first set to "" and then
        // overwritten by ALeaseID, so the final value is whatever the caller passed, including
        // null.
        super(AAccount, AContainer, AHeaders);
        FContentMD5 = "";
        FLeaseID = "";


        FContentType = AContentType;
        FContentEncoding = AContentEncoding;
        FContentLanguage = AContentLanguage;
        FMetadata = AMetadata;
        FInitialSize = AInitialSize;
        FLeaseID = ALeaseID;
    }

    /**
     * Blob form without an MD5 or a lease. Both of those fields become "".
     */
    public TElWinAzureObjectWriteParams(String AAccount, String AContainer, String ABlob, String AContentType,
        String AContentEncoding, String AContentLanguage, TElStringList AMetadata, TElStringList AHeaders, long AInitialSize)
    {
        super(AAccount, AContainer, ABlob, AHeaders);
        FContentMD5 = "";
        FLeaseID = "";


        FContentType = AContentType;
        FContentEncoding = AContentEncoding;
        FContentLanguage = AContentLanguage;
        FMetadata = AMetadata;
        FInitialSize = AInitialSize;
    }

    /**
     * Leaves every field of this class at its Java default: strings and metadata null, initial
     * size 0.
     */
    public TElWinAzureObjectWriteParams(String AAccount, String AContainer, String ABlob, TElStringList AHeaders)
    {
        super(AAccount, AContainer, ABlob, AHeaders);
    }

    public TElWinAzureObjectWriteParams(String AAccount, String AContainer, TElStringList AHeaders)
    {
        super(AAccount, AContainer, AHeaders);
    }

    public TElWinAzureObjectWriteParams()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
