package obnorix.Cloud;

import helpers.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TSBHTTPHeadersEvent;

/**
 * This component represents a storage implemented as Amazon S3 storage.
 */
public class TElAWSS3DataStorage extends TElCustomDataStorage
{
    /**
     * Returns True if the data storage supports a feature, and False otherwise.
     *
     * @param feature Feature ID (a constant prefixed with "dsf")
     */
    @Override
    public boolean dsIsFeatureSupported(TSBDSDataStorageFeature feature)
    {
        // features with ordinals 0..2, 4, 6 and 7 are supported
        int ordinal = feature.fpcOrdinal();
        // Unsigned comparison makes ordinal - 6 wrap to a large value for ordinals below 6. Only 6
        // and 7 give a value under 2, and ordinals from 8 up are also rejected.
        if (Integer.compareUnsigned(ordinal, 3) >= 0 && ordinal != 4)
        {
            if (Integer.compareUnsigned(ordinal - 6, 2) >= 0)
                return false;
        }
        return true;
    }

    /**
     * FOriginalPreparedHeaders holds the client's handler to be restored in finalizeHTTPRequest.
     */
    protected TElHTTPSClient FHTTPClient;
    protected String FSecurityToken;
    protected TSBAWSS3BeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBAWSS3BeforeRequestSigningEvent();
    protected TSBHTTPHeadersEvent FOriginalPreparedHeaders = new TSBHTTPHeadersEvent();
    protected TSBAWSProtocol FProtocol = TSBAWSProtocol.awspREST;
    protected TSBAWSAuthType FAuthType;
    protected String FKeyID;
    protected String FAccessKey;
    protected boolean FUseSSL;
    protected TElMemoryStream FOutputStream; 
    protected TElStringList FAWSHeaders;
    protected boolean FUseCRCCheck;
    protected boolean FUseDelayedPut;
    protected boolean FUseURLEncoding;
    protected boolean FUseVersion4Signatures;
    protected int FVersion4SignatureHashAlgorithm;
    protected String FSecMetadataID;
    protected int FOptions;
    protected long FMultipartUploadPartSize;
    protected long FMultipartUploadThreshold;
    protected int FRetryCount;
    protected TSBAWSS3BucketAccessType FBucketAccessType;
    protected String FBaseURL;
    protected String FRegionID;
    protected TSBAWSS3Region FRegion;

    // SHA-256 digest of empty data
    static byte[] emptySha256Hash;

    public final String encodeKey(String key) {
        String result;
        result = "/";
        // A null or empty key gives "/".
        if (key == null)
            return result;
        if (key.length() == 0)
            return result; 
        // 2 is one past the leading '/'. The key is shortened there so '/' is not doubled when the
        // prefix is added.
        if (key.charAt(0) == '/') 
            key = SBStrUtils.stringSubstring(key, 2);
        // The result is always "/" followed by the key, raw or URL-encoded depending on
        // FUseURLEncoding. For example, "/docs/a.txt" becomes "/docs/a.txt" without encoding.
        if (!FUseURLEncoding)
        {
            String[] encoded = new String[1];
            ArrayHelper.initStrings(encoded, 0);
            encoded[0] = result;
            ArrayHelper.concat(result, key, encoded);
            result = encoded[0];
        } 
        else 
        {
            String[] encoded = new String[1];
            ArrayHelper.initStrings(encoded, 0);
            encoded[0] = result;
            ArrayHelper.concat(result, SBEncoding.urlEncode(key), encoded);
            result = encoded[0];
        }
        return result;
    }
    
    public final void finalizeHTTPRequest()
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "FinalizeHTTPRequest", "Finalize HTTPRequest");
        }
        // Puts back the client's own OnPreparedHeaders handler, which is saved in
        // FOriginalPreparedHeaders.
        FHTTPClient.setOnPreparedHeaders(FOriginalPreparedHeaders);
        // Copies an empty event over the saved handler once it has been given back to the client.
        // Reversing these two lines would hand the client the emptied handler.
        new TSBHTTPHeadersEvent().fpcDeepCopy(FOriginalPreparedHeaders);
        if (FHTTPClient.getOutputStream() != null)
            FHTTPClient.getOutputStream().setPosition(0);
        {
            // tmp is the last index, so the do-while runs only when the list is non-empty and
            // visits indices 0..tmp. The same loop shape is used for every list in this class.
            int tmp = FHTTPClient.getResponseHeaders().getCount() - 1;
            int fpcVar = -1;
			if (tmp >= 0)
            do
            {
                fpcVar++;
                // Appends every response header starting with "x-amz-" to FAWSHeaders. This method
                // never clears the list, so entries from earlier requests stay.
                if (SBStrUtils.stringStartsWith(FHTTPClient.getResponseHeaders().getString(fpcVar), "x-amz-"))
                    FAWSHeaders.add(FHTTPClient.getResponseHeaders().getString(fpcVar));
            }
            while (!(tmp <= fpcVar));
        }
        try
        {
            // A failure while closing is rethrown only when defaultExceptionHandler returns true.
            // Otherwise it is dropped, and the method completes normally.
            FHTTPClient.close(true);
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
        }
    }
    
    public TElStringList getAWSHeaders() {
        return FAWSHeaders;
    }

    /**
     * Specifies the AWS Access Key ID for the storage.
     *
     */
    public String getAccessKey()
    {
        return FAccessKey;
    }
    
    /**
     * Specifies the authentication type to be used with the storage.
     *
     */
    public TSBAWSAuthType getAuthType()
    {
        return FAuthType;
    }
    
    /**
     * The URL prefix to be used on the server side.
     *
     */
    public String getBaseURL()
    {
        return FBaseURL;
    }
    
    /**
     * Defines how the S3 component accesses buckets.
     *
     */
    public TSBAWSS3BucketAccessType getBucketAccessType()
    {
        return FBucketAccessType;
    }

    @Override
    public boolean getEmbeddedMetadataMode()
    {
        return super.getEmbeddedMetadataMode();
    }

    public final byte[] getEmptyDataV4SigHash() {
        byte[] Result;
        // 28932 is the ID that getV4SigHashAlgName maps to "x-amz-content-sha256". For it, the
        // cached digest is returned. Any other ID is hashed live with no input.
        if (FVersion4SignatureHashAlgorithm != 28932)
        {
            TElHashFunction hf = new TElHashFunction(FVersion4SignatureHashAlgorithm, (TElCustomCryptoProvider) null);
            try
            {
                Result = hf.finish();
            }
            finally
            {
                Object[] tempObjects1 = new Object[]{hf};
                SBUtils.freeAndNil(tempObjects1);
                TElHashFunction tmp = (TElHashFunction) tempObjects1[0];
            }
        }
        else
        Result = SBBufferUtils.cloneArray(emptySha256Hash, 0, 32);
        return Result;
    }

    /**
     * The HTTP client to be used for communications with the server.
     *
     */
    public TElHTTPSClient getHTTPClient()
    {
        return FHTTPClient;
    }

    public final String getHTTPPrefix()
    {
        return !FUseSSL ? "http://" : "https://";
    }

    /**
     * Defines the AWS Key ID for the storage.
     *
     */
    public String getKeyID()
    {
        return FKeyID;
    }

    /**
     * Specifies how large each part of a multi-part PUT operation should be.
     *
     */
    public long getMultipartUploadPartSize()
    {
        return FMultipartUploadPartSize;
    }
    
    /**
     * Defines when the storage should switch to multi-part upload operation mode (when the object size exceeds this value).
     *
     */
    public long getMultipartUploadThreshold()
    {
        return FMultipartUploadThreshold;
    }

    public final void getObjectInfo(String bucketName, String objectKey, TElStringList requestHeaders, TElStringList metadata, String[] contentType, String[] contentDisposition, String[] contentEncoding, String[] eTag, Date[] lastModified, long[] size, byte[][] plainSecMetadata) {
        try
        {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            String[] bucketLine = new String[1];
            ArrayHelper.initStrings(bucketLine, 0);
            bucketLine[0] = "";
            ArrayHelper.concat("BucketName: ", bucketName, bucketLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", bucketLine[0]);
            String[] keyLine = new String[1];
            ArrayHelper.initStrings(keyLine, 0);
            keyLine[0] = "";
            ArrayHelper.concat("Key: ", objectKey, keyLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", keyLine[0]);
            if (requestHeaders != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "Headers:");
                {
                    int tmp = requestHeaders.getCount() - 1;
                    int fpcVar = -1;
                    if (tmp >= 0)
                    do
                    {
                        fpcVar++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", requestHeaders.getString(fpcVar));
                    }
                    while (!(tmp <= fpcVar));
                }
            }
        }
        
        // The metadata output starts empty. Only the embedded-metadata path can fill it, and then
        // only when non-empty bytes were returned.
        plainSecMetadata[0] = SBUtils.emptyArray();
        String resourceKey = encodeKey(objectKey);
        if (!FEmbeddedMetadataMode)
        {
            // Copies the caller's headers into a local list so the added Range header never
            // appears in the caller's requestHeaders.
            TElStringList headers = new TElStringList();
            try
            {
                if (requestHeaders != null)
                {
                    {
                        int tmp2 = requestHeaders.getCount() - 1;
                        int fpcVar2 = -1;
                        if (tmp2 >= 0)
                        do
                        {
                            fpcVar2++;
                            headers.add(requestHeaders.getString(fpcVar2));
                        }
                        while (!(tmp2 <= fpcVar2));
                    }
                }
                if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
                {
                    String[] rangeHeader = new String[1];
                    ArrayHelper.initStrings(rangeHeader, 0);
                    rangeHeader[0] = "";
                    // Without awsoptUseHeadRequests, a GET for the single byte 0-0 is used so the
                    // response carries the object headers while transferring at most one byte.
                    ArrayHelper.concat("Range: ", "bytes=0-0", rangeHeader);
                    headers.add(rangeHeader[0]); 
                    prepareHTTPRequest("GET", bucketName, resourceKey, "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null); 
                }
                else
                prepareHTTPRequest("HEAD", bucketName, resourceKey, "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null); 
            }
            finally
            {
                // The header list is freed here, before get or head runs, so prepareHTTPRequest
                // must not need it once it returns.
                Object[] tempObjects2 = new Object[]{headers};
                SBUtils.freeAndNil(tempObjects2);
                TElStringList tmp2 = (TElStringList) tempObjects2[0];
            }
            
            String httpPrefix = getHTTPPrefix();
            int statusCode;
            try
            {
                if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
                    statusCode = FHTTPClient.get(composeResourceURL(httpPrefix, bucketName, resourceKey, ""));
                else
                statusCode = FHTTPClient.head(composeResourceURL(httpPrefix, bucketName, resourceKey, ""));
            }
            finally
            {
                finalizeHTTPRequest();
            }
            
            // 206 is the partial answer to the one-byte range. 416 is the HTTP answer when that
            // range cannot be served, for example for a zero-length object. 200 covers HEAD and
            // servers that ignore Range. Any other status raises.
            if ((statusCode != 200) && (statusCode != 206) && (statusCode != 416))
                raiseServerError(statusCode);
        }
        else
        {
            byte[] tmpMetadata = SBUtils.emptyArray();
            TElAWSS3ObjectReadParams param = new TElAWSS3ObjectReadParams(bucketName, objectKey, TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", requestHeaders, null);
            try
            {
                byte[][] metadataHolder = new byte[1][];
                ArrayHelper.initByteArrays(metadataHolder, 0);
                metadataHolder[0] = tmpMetadata;
                dsGetEmbSecMetadata(null, param, metadataHolder);
                tmpMetadata = metadataHolder[0];
                // A null or empty result leaves plainSecMetadata[0] as the empty array set above.
                if ((tmpMetadata != null) && (tmpMetadata.length > 0))
                    plainSecMetadata[0] = SBBufferUtils.cloneArray(tmpMetadata);
            }
            finally
            {
                Object[] tempObjects3 = new Object[]{param};
                SBUtils.freeAndNil(tempObjects3);
                TElAWSS3ObjectReadParams tmp3 = (TElAWSS3ObjectReadParams) tempObjects3[0];
            }
        }
        
        // metadata must be non-null. It is rebuilt only from x-amz-meta- entries collected in
        // FAWSHeaders.
        metadata.clear();
        {
            int tmp3 = FAWSHeaders.getCount() - 1;
            int fpcVar3 = -1;
            if (tmp3 >= 0)
            do
            {
                fpcVar3++;
                if (SBStrUtils.stringStartsWith(FAWSHeaders.getString(fpcVar3), "x-amz-meta-"))
                {
                    // 12 is one past the length of the 11-character prefix "x-amz-meta-". For
                    // example, "x-amz-meta-color: red" is stored as "color=red" after trimming.
                    // Entries with no ':' are dropped.
                    String tmp = SBStrUtils.stringSubstring(FAWSHeaders.getString(fpcVar3), 12);
                    String[] nameHolder = new String[1];
                    ArrayHelper.initStrings(nameHolder, 0);
                    String[] valueHolder = new String[1];
                    ArrayHelper.initStrings(valueHolder, 0);
                    boolean split = SBStrUtils.stringSplitPV(tmp, nameHolder, valueHolder, ':');
                    String s = nameHolder[0];
                    String v = valueHolder[0];
                    if (split)
                    {
                        s = SBStrUtils.stringTrim(s);
                        v = SBStrUtils.stringTrim(v);
                        String[] entry = new String[1];
                        ArrayHelper.initStrings(entry, 0);
                        entry[0] = "";
                        ArrayHelper.concatAll(entry, new String[] {s, "=", v});
                        metadata.add(entry[0]);
                    }
                }
            }
            while (!(tmp3 <= fpcVar3));
        }
        
        contentType[0] = "";
        contentDisposition[0] = "";
        contentEncoding[0] = "";
        // Defaults apply when a header is absent. The current time is used for lastModified, -1
        // for size, and "" for the text fields. An unparsable Content-Length also gives -1.
        lastModified[0] = new java.util.Date();
        eTag[0] = "";
        size[0] = -1;
        {
            // The response headers are read from the client after finalizeHTTPRequest. On the
            // embedded-metadata path they are whatever the client last received.
            int tmp4 = FHTTPClient.getResponseHeaders().getCount() - 1;
            int fpcVar4 = -1;
			if (tmp4 >= 0)
            do
            {
                fpcVar4++;
                String header = FHTTPClient.getResponseHeaders().getString(fpcVar4);
                String[] nameHolder = new String[1];
                ArrayHelper.initStrings(nameHolder, 0);
                String[] valueHolder = new String[1];
                ArrayHelper.initStrings(valueHolder, 0);
                boolean split = SBStrUtils.stringSplitPV(header, nameHolder, valueHolder, ':');
                String s = nameHolder[0];
                String v = valueHolder[0];
                // Headers without ':' are skipped. If a name appears more than once, the last
                // value wins.
                if (split)
                {
                    s = SBStrUtils.stringTrim(s);
                    v = SBStrUtils.stringTrim(v);
                    if (SBStrUtils.compareStr(s, "Content-Type") == 0)
                        contentType[0] = v;
                    else if (SBStrUtils.compareStr(s, "Content-Disposition") == 0)
                        contentDisposition[0] = v;
                    else if (SBStrUtils.compareStr(s, "Content-Encoding") == 0)
                        contentEncoding[0] = v;
                    else if (SBStrUtils.compareStr(s, "Content-Length") == 0)
                        size[0] = SBStrUtils.strToInt64Def(v, -1);
                    else if (SBStrUtils.compareStr(s, "ETag") == 0)
                        eTag[0] = v;
                    else if (SBStrUtils.compareStr(s, "Last-Modified") == 0)
                        lastModified[0] = TElHTTPUtils.httpTimeToDateTime(v);
                }
            }
            while (!(tmp4 <= fpcVar4));
        }
        
        // A ranged GET answers with the length of the returned range, not of the whole object, so
        // Content-Length is only trusted when a HEAD request was sent. Otherwise size is -1 even
        // if a length header was parsed.
        if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
            size[0] = -1; 
        
        // Diagnostic dump only. It runs when a dumper exists and its level is not the lowest one.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "Metadata:");
            {
                int tmp4 = metadata.getCount() - 1;
                int fpcVar4 = -1;
				if (tmp4 >= 0)
                do
                {
                    fpcVar4++;
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", metadata.getString(fpcVar4));
                }
                while (!(tmp4 <= fpcVar4));
            }
            
            String[] contentTypeLine = new String[1];
            ArrayHelper.initStrings(contentTypeLine, 0);
            contentTypeLine[0] = "";
            ArrayHelper.concat("ContentType: ", contentType[0], contentTypeLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", contentTypeLine[0]);
            String[] contentDispositionLine = new String[1];
            ArrayHelper.initStrings(contentDispositionLine, 0);
            contentDispositionLine[0] = "";
            ArrayHelper.concat("ContentDisposition: ", contentDisposition[0], contentDispositionLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", contentDispositionLine[0]);
            String[] contentEncodingLine = new String[1];
            ArrayHelper.initStrings(contentEncodingLine, 0);
            contentEncodingLine[0] = "";
            ArrayHelper.concat("ContentEncoding: ", contentEncoding[0], contentEncodingLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", contentEncodingLine[0]);
            String[] eTagLine = new String[1];
            ArrayHelper.initStrings(eTagLine, 0);
            eTagLine[0] = "";
            ArrayHelper.concat("ETag: ", eTag[0], eTagLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", eTagLine[0]);
            String[] lastModifiedLine = new String[1];
            ArrayHelper.initStrings(lastModifiedLine, 0);
            lastModifiedLine[0] = "";
            ArrayHelper.concat("LastModified: ", SBDateUtils.dateTimeToString(lastModified[0]), lastModifiedLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", lastModifiedLine[0]);
            String[] sizeLine = new String[1];
            ArrayHelper.initStrings(sizeLine, 0);
            sizeLine[0] = "";
            ArrayHelper.concat("Size: ", SBStrUtils.intToStr(size[0]), sizeLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", sizeLine[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "PlainSecMetadata:");
            
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", plainSecMetadata[0], (int) 0, (plainSecMetadata[0] != null) ? plainSecMetadata[0].length : (int)0);
        }
        }
        catch (Throwable error)
        {
            throw rethrow$(error);
        }
    }

    /**
     * Returns a copy of the handler of the event fired before a request to the AWS service is signed.
     *
     */
    public TSBAWSS3BeforeRequestSigningEvent getOnBeforeRequestSigning()
    {
        TSBAWSS3BeforeRequestSigningEvent event = new TSBAWSS3BeforeRequestSigningEvent();
        FOnBeforeRequestSigning.fpcDeepCopy(event);
        return event;
    }

    /**
     * Component's options
     *
     */
    public int getOptions()
    {
        return FOptions;
    }
    
    /**
     * The output stream buffer.
     *
     */
    public TElMemoryStream getOutputStream()
    {
        return FOutputStream;
    }

    /**
     * Defines the communication protocol to be used with the AWS service.
     *
     */
    public TSBAWSProtocol getProtocol()
    {
        return FProtocol;
    }
    
    /**
     * Actual region of Amazon S3 Web services.
     *
     */
    public TSBAWSS3Region getRegion()
    {
        return FRegion;
    }
    
    /**
     * Defines the Region ID of the AWS service used.
     *
     */
    public String getRegionID()
    {
        return FRegionID;
    }
    
    /**
     * Defines how many times the class should retry after a server fault.
     *
     */
    public int getRetryCount()
    {
        return FRetryCount;
    }
    
    /**
     * Defines the ID of security metadata.
     *
     */
    public String getSecMetadataID()
    {
        return FSecMetadataID;
    }
    
    /**
     * Provides a security token to be used during the authentication process.
     *
     */
    public String getSecurityToken()
    {
        return FSecurityToken;
    }
    
    /**
     * Used to enable/disable the Content Integrity Check in S3 storage.
     *
     */
    public boolean getUseCRCCheck()
    {
        return FUseCRCCheck;
    }
    
    /**
     * Enables or disables delayed put in S3 storage.
     *
     */
    public boolean getUseDelayedPut()
    {
        return FUseDelayedPut;
    }
    
    /**
     * Enables or disables SSL for communications with S3 storage.
     *
     */
    public boolean getUseSSL()
    {
        return FUseSSL;
    }
    
    /**
     * Whether the component should encode object keys using URL encoding.
     *
     */
    public boolean getUseURLEncoding()
    {
        return FUseURLEncoding;
    }
    
    /**
     * Enables or disables Version 4 Signatures.
     *
     */
    public boolean getUseVersion4Signatures()
    {
        return FUseVersion4Signatures;
    }
    
    public final String getV4SigHashAlgName(int hashAlgID)
    {
        // Maps IDs by offset from 28929. 28929 gives sha1, 28932 (offset 3) gives sha256, and
        // 28934 (28932 + 2) gives sha512. Every other value, including those below 28929, gives
        // "x-amz-content-unknown".
        if (hashAlgID >= 28929)
        {
            int tmp = hashAlgID - 28929;
            if (hashAlgID == 28929)
                return "x-amz-content-sha1";
            else
            {
                int tmp2 = hashAlgID - 28932;
                if (tmp == 3)
                    return "x-amz-content-sha256";
                else
                {
                    if (tmp2 == 2)
                        return "x-amz-content-sha512";
                }
            }
        }
        
        return "x-amz-content-unknown";
    }

    /**
     * Specifies the hash algorithm to be used with Version 4 Signatures.
     *
     */
    public int getVersion4SignatureHashAlgorithm()
    {
        return FVersion4SignatureHashAlgorithm;
    }

    public final void internalGetBucketACL(String bucketName, TElStringList headers) {
        // The same "/" resource and "?acl" query go to both signing and the URL. The signature
        // covers them, so they must stay identical.
        prepareHTTPRequest("GET", bucketName, "/", "?acl", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null); 
        String httpPrefix = getHTTPPrefix();
        int statusCode;
        try
        {
            statusCode = FHTTPClient.get(composeResourceURL(httpPrefix, bucketName, "/", "?acl"));
        }
        finally
        {
            finalizeHTTPRequest();
        }
        
        // Only 200 counts as success for the ACL request.
        if (statusCode != 200)
            raiseServerError(statusCode);
    }
}
