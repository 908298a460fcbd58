/*
 * Holds the inputs for a read of a storage object. The base class keeps the account, the
 * container, the blob (when given) and the extra headers. The two long constructors also store an
 * access condition, a date, an ETag, a sequence number and a metadata list, which can then only be
 * read back. Five "Obj" content strings can be both read and set through their own accessors.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.TElStringList;

class TElWinAzureObjectReadParams extends TElWinAzureBaseParams {
    public TElWinAzureObjectReadParams()
    {
    }

    public TElWinAzureObjectReadParams(String AAccount, String AContainer, String ABlob, TElStringList AHeaders)
    {
        super(AAccount, AContainer, ABlob, AHeaders);

    }

    /**
     * Full form with a blob. It also sets the five Obj strings to "", so their getters return an
     * empty string instead of null; the two short constructors leave them null.
     */
    public TElWinAzureObjectReadParams(String AAccount, String AContainer, String ABlob, TSBWinAzureObjectAccessCondition ACondition, java.util.Date ADateTime,
        String AETag, long ASeqNum, TElStringList AHeaders, TElStringList AMetadata)
    {
        super(AAccount, AContainer, ABlob, AHeaders);
        FCondition = ACondition;
        FDateTime = ADateTime;
        FETag = AETag;
        FSeqNum = ASeqNum;
        FMetadata = AMetadata;

        FObjContentType = "";
        FObjContentEncoding = "";
        FObjContentLanguage = "";
        FObjContentMD5 = "";
        FObjETag = "";
    }

    /**
     * Container-level form. It uses the two-name base constructor and leaves every field of this
     * class at its Java default (null, or 0 for the sequence number).
     */
    public TElWinAzureObjectReadParams(String AAccount, String AContainer, TElStringList AHeaders)
    {
        super(AAccount, AContainer, AHeaders);
    }

    public TElWinAzureObjectReadParams(String AAccount, String AContainer, TSBWinAzureObjectAccessCondition ACondition, java.util.Date ADateTime,
        String AETag, long ASeqNum, TElStringList AHeaders, TElStringList AMetadata)
    {
        super(AAccount, AContainer, AHeaders);
        FCondition = ACondition;
        FDateTime = ADateTime;
        FETag = AETag;
        FSeqNum = ASeqNum;
        FMetadata = AMetadata;

        FObjContentType = "";
        FObjContentEncoding = "";
        FObjContentLanguage = "";
        FObjContentMD5 = "";
        FObjETag = "";
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * FCondition through FMetadata are assigned only by the two long constructors and have no
     * setters, so their values are fixed once the object is built.
     */
    protected TSBWinAzureObjectAccessCondition FCondition;
    protected java.util.Date FDateTime;
    protected String FETag;
    protected long FSeqNum;
    protected TElStringList FMetadata;
    /**
     * These five fields are the only ones in this class that can change after construction,
     * through the setters below.
     */
    protected String FObjContentType;
    protected String FObjContentEncoding;
    protected String FObjContentLanguage;
    protected String FObjContentMD5;
    protected String FObjETag;

    public TSBWinAzureObjectAccessCondition getCondition()
    {
        // Returns the stored condition as is. It is null when one of the short constructors built
        // the object.
        if (true)
            return FCondition;
        else
            return TSBWinAzureObjectAccessCondition.msoaNone;
    }

    public java.util.Date getDateTime()
    {
        return FDateTime;
    }

    public String getETag()
    {
        return FETag;
    }

    public long getSeqNum()
    {
        return FSeqNum;
    }

    public TElStringList getMetadata()
    {
        return FMetadata;
    }

    public String getObjContentType()
    {
        return FObjContentType;
    }

    /**
     * The value is stored without any check, so null or "" is accepted.
     */
    public void setObjContentType(String value)
    {
        FObjContentType = value;
    }

    public String getObjContentEncoding()
    {
        return FObjContentEncoding;
    }

    public void setObjContentEncoding(String value)
    {
        FObjContentEncoding = value;
    }

    public String getObjContentLanguage()
    {
        return FObjContentLanguage;
    }

    public void setObjContentLanguage(String value)
    {
        FObjContentLanguage = value;
    }

    public String getObjContentMD5()
    {
        return FObjContentMD5;
    }

    public void setObjContentMD5(String value)
    {
        FObjContentMD5 = value;
    }

    public String getObjETag()
    {
        return FObjETag;
    }

    public void setObjETag(String value)
    {
        FObjETag = value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
