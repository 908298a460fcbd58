package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBObject;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import app.crypto.support.DestructibleObject;

/**
 * S3 data storage over FHTTPClient. Every request goes through prepareHTTPRequest, which resets
 * the client's custom headers, authorization and output target, so nothing carries over from the
 * previous request.
 */
public class TElAWSS3DataStorage extends TElCustomDataStorage {
    protected TElHTTPSClient FHTTPClient;

    protected String FSecurityToken;

    protected TSBAWSS3BeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBAWSS3BeforeRequestSigningEvent();

    protected TSBHTTPHeadersEvent FOriginalPreparedHeaders = new TSBHTTPHeadersEvent();

    protected String FKeyID;

    protected TElMemoryStream FOutputStream;

    protected TElStringList FAWSHeaders;

    protected boolean FUseVersion4Signatures;

    protected int FVersion4SignatureHashAlgorithm;

    protected byte[] FLastV4SigHash;

    /**
     * Requests the "?acl" subresource with the empty-payload V4 hash. Any status other than 200
     * raises a server error.
     */
    public final void internalGetObjectACL(String bucket,String key
            , TElStringList headers) {
        String resourceUrl, scheme;
        int status;
        // The key is encoded once, so signing and the URL see the same form.
        key = encodeKey(key);
        prepareHTTPRequest("GET", bucket, key, "?acl", "", "", 
                getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
        scheme = getHTTPPrefix();
        try {
            resourceUrl = composeResourceURL(scheme, bucket, key, "?acl");
            status = FHTTPClient.get(resourceUrl);
        } finally {
            // Runs even if get throws. The status is checked only after cleanup.
            finalizeHTTPRequest();
        }
        if (status != 200) {
            raiseServerError(status);
        }
    }

    public final void listFinal(TSBObject list) {
        Object[] tmpVar = new Object[1];
        tmpVar[0] = list;
        SBUtils.freeAndNil(tmpVar);
        ((TSBObject) tmpVar[0]).fpcDeepCopy(list);
    }

    public final String performIAMRequest(String payload, TElStringList requestHeaders, TElStringList responseHeaders) {
        String result = "";
        return result;
    }

    /**
     * FHTTPClient must be set, or EElAWSS3Error 129039 is thrown. FAWSHeaders and FOutputStream
     * are used without null checks. A null requestHeaders adds no caller headers.
     */
    public final void prepareHTTPRequest(String method,String bucket
            , String resourceId,String subResource,String contentType
            , String contentMD5,byte[] contentV4SigHash, TElStringList requestHeaders
            , boolean useV4Signature, TElStream outputStream) {
        TElDumper dumper;
        String signature;
        String authorization;
        int i;
        dumper = SBDumper.Dumper;
        // Logging runs only when a dumper exists and its level is nonzero.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", 
                    "TElAWSS3DataStorage", "PrepareHTTPRequest", "Meth: " + method);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", 
                    "TElAWSS3DataStorage", "PrepareHTTPRequest", "Bucket: " + bucket);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", 
                    "TElAWSS3DataStorage", "PrepareHTTPRequest", "ResourceID: " + resourceId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", 
                    "TElAWSS3DataStorage", "PrepareHTTPRequest", "SubResource: " + subResource);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", 
                    "TElAWSS3DataStorage", "PrepareHTTPRequest", "ContentType: " + contentType);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", 
                    "TElAWSS3DataStorage", "PrepareHTTPRequest", "ContentMD5: " + contentMD5);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", 
                    "TElAWSS3DataStorage", "PrepareHTTPRequest", "ContentV4SigHash:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", 
                    "TElAWSS3DataStorage", "PrepareHTTPRequest", contentV4SigHash, 0, (contentV4SigHash != null)? (contentV4SigHash.length) : (0));
            if (requestHeaders != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", 
                        "TElAWSS3DataStorage", "PrepareHTTPRequest", "Headers:");
                for (i = 0; i <= requestHeaders.getCount() - 1; i++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", 
                            "TElAWSS3DataStorage", "PrepareHTTPRequest", requestHeaders.getString(i));
                }
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", 
                    "TElAWSS3DataStorage", "PrepareHTTPRequest", "UseV4Signature: " + 
                            SBUtils.sbBoolToStr(useV4Signature));
        }
        if (FHTTPClient == null) {
            throw new EElAWSS3Error(129039, "HTTP client not found");
        }
        // At most 3 redirects are followed, over HTTP/1.1.
        FHTTPClient.setMaxRedirections(3);
        FHTTPClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
        FAWSHeaders.clear();
        // The date is set once and read back for x-amz-date, so the request date and x-amz-date
        // hold the same instant.
        FHTTPClient.getRequestParameters().setDate(SBDateUtils.utcNow());
        FHTTPClient.getRequestParameters().setContentType(contentType);
        // Cleared here so headers from the previous request are not sent again.
        FHTTPClient.getRequestParameters().getCustomHeaders().clear();
        if (!useV4Signature) {
            // An empty array marks that no V4 payload hash applies to this request.
            FLastV4SigHash = new byte[(0)];
        }
        else {
            // Version 4 signing sends the request date and the payload hash as headers
            String contentHash = SBStrUtils.stringToLower(SBBufferUtils.binaryToString(contentV4SigHash));
            FHTTPClient.getRequestParameters().getCustomHeaders().add("x-amz-date: " + 
                    SBDateUtils.dateTimeToGeneralizedTime(FHTTPClient.getRequestParameters().getDate(), "T"));
            FHTTPClient.getRequestParameters().getCustomHeaders().add(getV4SigHashAlgName(FVersion4SignatureHashAlgorithm) + ": " + contentHash);
            // FLastV4SigHash keeps this hash after the call returns.
            FLastV4SigHash = SBBufferUtils.cloneArray(contentV4SigHash);
        }
        // Caller headers come after the date and payload-hash headers and before the security
        // token.
        if (requestHeaders != null) {
            for (i = 0; i <= requestHeaders.getCount() - 1; i++) {
                FHTTPClient.getRequestParameters().getCustomHeaders().add(requestHeaders.getString(i));
            }
        }
        // The token header is sent only when the token is non-empty.
        if ((FSecurityToken != null) && (FSecurityToken.length()) > 0) {
            FHTTPClient.getRequestParameters().getCustomHeaders().add("x-amz-security-token: " + 
                    FSecurityToken);
        }
        if (!useV4Signature) {
            // The hook runs before calculateSignature, so client changes it makes are in place
            // when the signature is computed.
            if (FOnBeforeRequestSigning.method.handler != null) {
                FOnBeforeRequestSigning.invoke(this, FHTTPClient);
            }
            signature = calculateSignature(method, bucket, resourceId, subResource, contentMD5);
            // Example: key ID "K" and signature "S" give "AWS K:S".
            authorization = "AWS " + FKeyID + ":" + signature;
            FHTTPClient.getRequestParameters().setAuthorization(authorization);
            // The client's current prepared-headers handler is saved into FOriginalPreparedHeaders
            // before it is replaced.
            FHTTPClient.getOnPreparedHeaders().fpcDeepCopy(FOriginalPreparedHeaders);
            FHTTPClient.setOnPreparedHeaders(new TSBHTTPHeadersEvent(this,"handleHTTPClientPreparedHeadersDummy"
                    , new Class[] { DestructibleObject.class, TElStringList.class }));
        }
        else {
            // The authorization header is computed later, once the final headers are known
            FHTTPClient.getRequestParameters().setAuthorization("");
            FHTTPClient.getOnPreparedHeaders().fpcDeepCopy(FOriginalPreparedHeaders);
            FHTTPClient.setOnPreparedHeaders(new TSBHTTPHeadersEvent(this,"handleHTTPClientPrepareHeadersForV4Signing"
                    , new Class[] { DestructibleObject.class, TElStringList.class }));
            // Keep-alive is preferred only on the V4 path.
            FHTTPClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
        }
        // The internal buffer is emptied every call. When the caller passes a stream, the response
        // goes there and FOutputStream stays empty.
        FOutputStream.setLength(0L);
        if (outputStream != null) {
            FHTTPClient.setOutputStream(outputStream);
        }
        else {
            FHTTPClient.setOutputStream(FOutputStream);
        }
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            if (outputStream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", 
                        "SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest", "OutputStream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", 
                        "SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest", outputStream);
            }
        }
    }

    /**
     * The root must be ListAllMyBucketsResult, or 129035 is thrown. Owner and Buckets are
     * optional. Only children named Bucket are added, and other nodes are skipped.
     */
    public final void processBucketList(TElStream stream, TElAWSS3DataStorageBucketList result) {
        TElXMLDOMDocument doc;
        TElXMLDOMNode node;
        TElXMLDOMNodeList nodes;
        int i;
        String name;
        String tmp;
        Date creationDate;
        TElDumper dumper;
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            if (stream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", 
                        "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketList", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", 
                        "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketList", stream);
            }
        }
        doc = new TElXMLDOMDocument();
        try {
            doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
            if (SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "ListAllMyBucketsResult") != 0) {
                throw new EElAWSS3Error(129035, "Unexpected message");
            }
            node = doc.getDocumentElement().findNode("Owner");
            if (node != null) {
                result.FOwnerID = SBAWSDataStorage.getNodeInnerXML(node.findNode("ID"));
                result.FOwnerDisplayName = SBAWSDataStorage.getNodeInnerXML(node.findNode("DisplayName"));
            }
            node = doc.getDocumentElement().findNode("Buckets");
            if (node != null) {
                nodes = node.getChildNodes();
                if (nodes != null) {
                    for (i = 0; i <= nodes.getLength() - 1; i++) {
                        node = nodes.getItem(i);
                        if (SBStrUtils.compareStr(node.getNodeName(), "Bucket") == 0) {
                            name = SBAWSDataStorage.getNodeInnerXML(node.findNode("Name"));
                            tmp = SBAWSDataStorage.getNodeInnerXML(node.findNode("CreationDate"));
                            // A missing or empty CreationDate uses the current local time instead
                            // of failing.
                            if ((tmp == null) || (tmp.length() <= 0)) {
                                creationDate = new java.util.Date();
                            }
                            else {
                                creationDate = SBXMLUtils.xmlStringToDateTime(tmp);
                            }
                            result.addBucket(name, creationDate);
                        }
                    }
                }
            }
        } finally {
            // The document is freed even when parsing or validation throws.
            Object[] tmpVar = new Object[1];
            tmpVar[0] = doc;
            SBUtils.freeAndNil(tmpVar);
            doc = (TElXMLDOMDocument) (tmpVar[0]);
        }
    }

    /**
     * The root must be LocationConstraint, or 129035 is thrown. Its inner XML is returned as-is,
     * so an empty element yields an empty string.
     */
    public final String processBucketLocation(TElStream stream) {
        String result;
        TElXMLDOMDocument doc;
        TElDumper dumper;
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            if (stream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", 
                        "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketLocation", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", 
                        "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketLocation", stream);
            }
        }
        doc = new TElXMLDOMDocument();
        try {
            doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
            if (SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "LocationConstraint") != 0) {
                throw new EElAWSS3Error(129035, "Unexpected message");
            }
            result = SBAWSDataStorage.getNodeInnerXML(doc.getDocumentElement());
        } finally {
            Object[] tmpVar = new Object[1];
            tmpVar[0] = doc;
            SBUtils.freeAndNil(tmpVar);
            doc = (TElXMLDOMDocument) (tmpVar[0]);
        }
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
                    "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketLocation", "Result: " + result);
        }
        return result;
    }

    /**
     * Output parameters are one-element arrays. An Error root fills them from Code, Message,
     * RequestId and HostId and throws 129038 carrying those values. A root other than Error or
     * CopyObjectResult throws 129035. On success they keep their defaults.
     */
    public final void processCopyResponse(TElStream stream, int[] code, String[] message
            , String[] requestID, String[] hostID) {
        TElXMLDOMDocument doc;
        TElXMLDOMNode node;
        TElDumper dumper;
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            if (stream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", 
                        "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", 
                        "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", stream);
            }
        }
        doc = new TElXMLDOMDocument();
        try {
            // Defaults are set before loading, so a failed parse leaves -1 and empty strings
            // rather than the caller's earlier values.
            code[0] = -1;
            message[0] = "";
            requestID[0] = "";
            hostID[0] = "";
            doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
            if (SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "Error") == 0) {
                node = doc.getDocumentElement().findNode("Code");
                if (node != null) {
                    // A missing or non-numeric Code leaves -1.
                    code[0] = SBStrUtils.strToIntDef(SBAWSDataStorage.getNodeInnerXML(node), -1);
                }
                node = doc.getDocumentElement().findNode("Message");
                if (node != null) {
                    message[0] = SBAWSDataStorage.getNodeInnerXML(node);
                }
                node = doc.getDocumentElement().findNode("RequestId");
                if (node != null) {
                    requestID[0] = SBAWSDataStorage.getNodeInnerXML(node);
                }
                node = doc.getDocumentElement().findNode("HostId");
                if (node != null) {
                    hostID[0] = SBAWSDataStorage.getNodeInnerXML(node);
                }
                throw new EElAWSS3DataStorageError(129038, SBStrUtils.format("Operation failed. Error code: %d, message: %s, request id: %s, host id: %s."
                        , new Object[] { code[0], message[0], requestID[0], hostID[0] }));
            }
            if (SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "CopyObjectResult") != 0) {
                throw new EElAWSS3DataStorageError(129035, "Unexpected message");
            }
        } finally {
            Object[] tmpVar = new Object[1];
            tmpVar[0] = doc;
            SBUtils.freeAndNil(tmpVar);
            doc = (TElXMLDOMDocument) (tmpVar[0]);
        }
        // Reached only on success, so this logs the defaults: -1 and empty strings.
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
                    "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", "Code: " + SBStrUtils.intToStr(code[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
                    "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", "Msg: " + message[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
                    "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", "RequestID: " + requestID[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
                    "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", "HostID: " + hostID[0]);
        }
    }
}
