package obnorix.Cloud;

import runtime.ArrayHelper;
import java.util.Date;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
    protected int FOptions;
    protected boolean FUseVersion4Signatures;
    protected TElHTTPSClient FHTTPClient;

    /**
     * Parses one S3 bucket-listing page into objectList and prefixList, and returns the
     * continuation marker and entry count through their single-element array arguments. prefixList
     * may be null, in which case CommonPrefixes entries are ignored.
     */
    public final void processObjectList(String bucket, TElStream response, TElDataStorageObjectList objectList, TElStringList prefixList, String[] nextMarker, int[] keysReturned)
    {
        final TElDumper dmpr = SBDumper.Dumper;
        if ((dmpr != null) && (dmpr.getLevel().fpcOrdinal() != 0))
        {
            final String internalObjectID = getInternalObjectID();
            final String[] message = new String[1];
            ArrayHelper.initStringRef(message, 0);
            message[0] = "";
            ArrayHelper.concat("BucketName: ", bucket, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", message[0]);
            if (response != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", response);
            } 
        } 
        
        // The count is reset before parsing. If parsing throws, it holds however many entries were
        // counted up to that point.
        keysReturned[0] = 0;
        TElXMLDOMDocument document = new TElXMLDOMDocument();
        try 
        {
            document.loadFromStream(response, false, (short) 4, "utf-8", false);
            // The root element must be ListBucketResult; any other response is rejected with error
            // 129035 before anything is added to the lists.
            if (SBStrUtils.compareStr(document.getDocumentElement().getLocalName(), "ListBucketResult") != 0)
                throw new EElAWSS3Error(129035, "Unexpected message");
            
            final TElXMLDOMNodeList listEntries = document.getDocumentElement().getChildNodes();
            if (listEntries != null)
            {
                // The upper bound is fixed before the loop. An empty child list gives -1, and the
                // do-while body is never entered.
                final int index = listEntries.getLength() - 1;
                if (index >= 0)
                {
                    int i = -1;
                    do 
                    {
                        i++;
                        final TElXMLDOMNode node = listEntries.getItem(i);
                        if (SBStrUtils.compareStr(node.getLocalName(), "Contents") == 0)
                        {
                            final String name = SBAWSDataStorage.getNodeInnerXML(node.findNode("Key"));
                            final String lastModifiedXML = SBAWSDataStorage.getNodeInnerXML(node.findNode("LastModified"));
                            final String etagXML = SBAWSDataStorage.getNodeInnerXML(node.findNode("ETag"));
                            final String sizeXML = SBStrUtils.stringTrim(SBAWSDataStorage.getNodeInnerXML(node.findNode("Size")));
                            final String storageClassXML = SBAWSDataStorage.getNodeInnerXML(node.findNode("StorageClass"));
                            final TElXMLDOMNode ownerNode = node.findNode("Owner");
                            String ownerID = "";
                            String ownerDisplayName = "";
                            if (ownerNode != null)
                            {
                                ownerID = SBAWSDataStorage.getNodeInnerXML(ownerNode.findNode("ID"));
                                ownerDisplayName = SBAWSDataStorage.getNodeInnerXML(ownerNode.findNode("DisplayName"));
                            } 
                            
                            final int detailedList = SBAWSDataStorage.awsoptDetailedList;
                            TElAWSS3DataStorageObject cobj;
                            // With the detailed-list option bit set, the object comes from
                            // acquireObject; otherwise it is built directly from the listing. In
                            // both cases the fields parsed from the listing are then written over
                            // it.
                            if (detailedList == (FOptions & detailedList))
                                cobj = acquireObject(bucket, name);
                            else
                                cobj = new TElAWSS3DataStorageObject(this, bucket, name);
                            
                            cobj.FLastModified = SBXMLUtils.xmlStringToDateTime(lastModifiedXML);
                            cobj.FETag = etagXML;
                            // A missing or non-numeric Size gives -1 rather than raising, so -1
                            // means "size unknown".
                            cobj.FSize = SBStrUtils.strToInt64Def(sizeXML, -1L);
                            cobj.FStorageClass = storageClassXML;
                            cobj.FOwnerID = ownerID;
                            cobj.FOwnerDisplayName = ownerDisplayName;
                            cobj.FName = name;
                            cobj.addToList(objectList);
                        } 
                        else
                            if ((SBStrUtils.compareStr(node.getLocalName(), "CommonPrefixes") == 0) && (prefixList != null))
                            {
                                final String prefix = SBAWSDataStorage.getNodeInnerXML(node.findNode("Prefix"));
                                // Empty prefix entries are skipped, so prefixList only ever gains
                                // non-empty strings.
                                if ((prefix != null) && (prefix.length() > 0))
                                    prefixList.add(prefix);
                                
                            } 
                        
                        // The count covers every child of the root element, including entries that
                        // are neither Contents nor CommonPrefixes, so it can exceed the number of
                        // objects and prefixes added.
                        keysReturned[0] = keysReturned[0] + 1;
                    } while(index > i);
                } 
            } 
            
            // The marker is reset first, so an empty result means the listing is not truncated and
            // no further page is needed.
            nextMarker[0] = "";
            final TElXMLDOMNode truncatedNode = document.getDocumentElement().findNode("IsTruncated");
            // Only the exact text "true" marks the listing as truncated. Any other value, or a
            // missing IsTruncated node, leaves the marker empty.
            if ((truncatedNode != null) && SBAWSDataStorage.getNodeInnerXML(truncatedNode).equals("true"))
            {
                final TElXMLDOMNode nextMarkerNode = document.getDocumentElement().findNode("NextMarker");
                if (nextMarkerNode == null)
                {
                    // Without an explicit marker the last listed key continues the listing
                    if (objectList.getCount() > 0)
                        nextMarker[0] = objectList.getObject(objectList.getCount() - 1).getName();
                    
                } 
                else
                    nextMarker[0] = SBAWSDataStorage.getNodeInnerXML(nextMarkerNode);
            } 
            
        } 
        finally
        {
            {
                // The document is freed on both the normal and the exception path; the
                // single-element array lets freeAndNil clear the reference.
                final Object[] m = new Object[]{document};
                SBUtils.freeAndNil(m);
                document = (TElXMLDOMDocument) m[0];
            } 
        } 
        
        // The dumper is read again after parsing rather than reusing the earlier reference, so
        // logging reflects its state at this point.
        final TElDumper resultDumper = SBDumper.Dumper;
        if ((resultDumper != null) && (resultDumper.getLevel().fpcOrdinal() != 0))
        {
            if (objectList != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", "List:");
                final int lastObjectIndex = objectList.getCount() - 1;
                if (lastObjectIndex >= 0)
                {
                    int objectIndex = -1;
                    do 
                    {
                        objectIndex++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", objectList.getObject(objectIndex).getName());
                    } while(lastObjectIndex > objectIndex);
                } 
            } 
            
            if (prefixList != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", "PrefixList:");
                final int lastPrefixIndex = prefixList.getCount() - 1;
                if (lastPrefixIndex >= 0)
                {
                    int prefixIndex = -1;
                    do 
                    {
                        prefixIndex++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", prefixList.getString(prefixIndex));
                    } while(lastPrefixIndex > prefixIndex);
                } 
            } 
            
            final String internalObjectID = getInternalObjectID();
            final String[] markerMessage = new String[1];
            ArrayHelper.initStringRef(markerMessage, 0);
            markerMessage[0] = "";
            ArrayHelper.concat("NextMarker: ", nextMarker[0], markerMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", markerMessage[0]);
            final TElDumper keysDumper = SBDumper.Dumper;
            final String keysObjectID = getInternalObjectID();
            final String[] keysMessage = new String[1];
            ArrayHelper.initStringRef(keysMessage, 0);
            keysMessage[0] = "";
            ArrayHelper.concat("KeysReturned: ", SBStrUtils.intToStr(keysReturned[0]), keysMessage);
            keysDumper.writeString(TSBDumperDetailLevel.ddlDebug, keysObjectID, "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", keysMessage[0]);
        } 
        
    }

    public final void readBlock(String bucket, String objectName, TElStream data, long seek, long size, TSBLong actualSize)
    {
        final TSBString lastModifiedDate = new TSBString();
        final TSBString etag = new TSBString();
        final TSBString contentType = new TSBString();
        // No read condition is applied. The date, empty ETag and null lists are fillers for the
        // full overload, and the returned metadata is dropped.
        readBlock(bucket, objectName, data, seek, size, actualSize, TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", null, null, lastModifiedDate, etag, contentType);
    }

    public final void readObject(String bucket, String objectName, TElStream data) throws ClassNotFoundException
    {
        final TSBString etag = new TSBString();
        final TSBString lastModified = new TSBString();
        final TSBString contentType = new TSBString();
        // Reads the whole object without a condition. The ETag, last-modified and content-type
        // outputs are discarded.
        readObject(bucket, objectName, data, TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", null, null, etag, lastModified, contentType);
    }

    public final void refreshObject(TElAWSS3DataStorageObject object)
    {
        refreshObject(object, null);
    }

    public final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long done, long total)
    {
        // cancel is reset to false before each callback, so a cancellation set on an earlier call
        // does not carry over. The callback aborts the operation by setting it to true, which
        // raises error 129042.
        final TSBBoolean cancel = new TSBBoolean();
        final TSBDataStorageProgressFunc progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
        // With no callback assigned, progress is not reported and the operation can never be
        // cancelled from here.
        if (progressFuncCopy.method.code != null)
        {
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            progressFuncCopy.invoke(operation, done, total, null, cancel);
            if (TSBBoolean.assign(cancel)) 
                throw new EElAWSS3DataStorageError(129042, "Operation interrupted by user");
        } 
    }

    public final void setBucketACL(String bucketName, String acl)
    {
        setBucketACL(bucketName, acl, null);
    }

    public final void setBucketNotificationConfiguration(String bucketName, TElStringList topicConfigs, TElStringList queueConfigs)
    {
        setBucketNotificationConfiguration(bucketName, topicConfigs, queueConfigs, null);
    }

    public final void setBucketPaymentConfiguration(String bucketName, String payer)
    {
        setBucketPaymentConfiguration(bucketName, payer, null);
    }

    public final void setBucketPolicy(String bucketName, String policy)
    {
        setBucketPolicy(bucketName, policy, null);
    }

    public final void setBucketVersioning(String bucketName, TSBAWSS3BucketVersioning versioning)
    {
        setBucketVersioning(bucketName, versioning, null);
    }

    public final void setBucketWebSiteConfiguration(String bucketName, String indexDocument, String errorDocument)
    {
        setBucketWebSiteConfiguration(bucketName, indexDocument, errorDocument, null);
    }

    public final void setObjectACL(String bucketName, String objectName, String acl)
    {
        setObjectACL(bucketName, objectName, acl, null);
    }

    public final void writeObject(String bucketName, String objectName, TElStream stream, String contentType, String contentEncoding, String contentMD5, String cacheControl, TElStringList metadata, TElStringList grants, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
        // The output value filled in by the full overload is discarded by this convenience form.
        final String[] outputs = new String[1];
        ArrayHelper.initStringRef(outputs, 0);
        outputs[0] = "";
        writeObject(bucketName, objectName, stream, contentType, contentEncoding, contentMD5, cacheControl, metadata, grants, securityHandler, outputs);
    }

    public final TElAWSS3DataStorageObject acquireObject(String bucketName, String objectName, TElStringList headers)
    {
        TElAWSS3BaseParams params = new TElAWSS3BaseParams(bucketName, objectName, headers);
        try 
        {
            // params is freed in the finally block after dsAcquireObject returns, so the returned
            // object must not depend on it staying alive.
            return (TElAWSS3DataStorageObject) dsAcquireObject(params);
        } 
        finally
        {
            {
                final Object[] m = new Object[]{params};
                SBUtils.freeAndNil(m);
                params = (TElAWSS3BaseParams) m[0];
            } 
        } 
    }

    public final boolean bucketExists(String bucketName, TElStringList headers)
    {
        final TSBString marker = new TSBString();
        TSBString.assign("").fpcDeepCopy(marker);
        // A single-key listing with delimiter "/" serves as an existence probe. 200 means the
        // bucket exists, 404 means it does not, and any other status goes to raiseServerError.
        final int statusCode = internalList(bucketName, null, null, null, "", "/", 1, false, false, true, marker);
        boolean result;
        if (statusCode != 200)
        {
            result = false;
            if (statusCode != 404)
                raiseServerError(statusCode);
        } 
        else
            result = true;
        
        return result;
    }

    public final TElCustomDataStorageObject copyObject(String destBucketName, String destObjectName, String srcBucketName, String srcObjectName, TSBAWSS3ReadObjectCondition condition, Date date, String eTag, String versionId, boolean raw, TElStringList headers, TElStringList outputHeaders)
    {
        try 
        {
            TElAWSS3ObjectCopyParams params = new TElAWSS3ObjectCopyParams(srcBucketName, srcObjectName, destBucketName, destObjectName, condition, date, eTag, versionId, null, headers);
            TElCustomDataStorageObject result;
            try 
            {
                // A non-raw copy may hand back a security handler through the array. It is freed
                // here because the caller has no other way to reach it.
                if (!raw)
                {
                    final TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{null};
                    result = dsCopyObject(null, params, handlers, null);
                    if (handlers[0] != null)
                    {
                        final Object[] m = new Object[]{handlers[0]};
                        SBUtils.freeAndNil(m);
                        handlers[0] = (TElCustomDataStorageSecurityHandler) m[0];
                    } 
                } 
                else
                    // Raw copy: no passphrase, source object invalidated, no progress callback
                    result = dsRawCopyObject(null, params, SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc());
            } 
            finally
            {
                {
                    final Object[] m = new Object[]{params};
                    SBUtils.freeAndNil(m);
                    params = (TElAWSS3ObjectCopyParams) m[0];
                } 
            } 
            
            return result;
        } 
        catch (Throwable undeclared)
        {
            // Any Throwable, including checked exceptions this method does not declare, is
            // rethrown unchanged.
            throw sneakyThrow(undeclared);
        } 
    }

    public final TElAWSS3DataStorageBucket createBucket(String bucketName, String region)
    {
        return createBucket(bucketName, region, (TElStringList) null);
    }

    public final TElAWSS3DataStorageObject createObject(String bucketName, String objectName, String contentType, String contentEncoding, String contentMD5, String cacheControl, TElStringList metadata, TElStringList grants, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
        // Unless overwriting is enabled, an existing object is rejected before anything is
        // written.
        if (!FOverwrite && objectExists(bucketName, objectName))
            throw new EElAWSS3DataStorageError(129032, "Object already exists");
        
        TElMemoryStream ms = new TElMemoryStream();
        try 
        {
            // The object is created by uploading an empty memory stream, and it is then
            // re-acquired so the returned instance reflects the stored object.
            writeObject(bucketName, objectName, ms, contentType, contentEncoding, contentMD5, cacheControl, metadata, grants, securityHandler);
            return acquireObject(bucketName, objectName);
        } 
        finally
        {
            {
                final Object[] m = new Object[]{ms};
                SBUtils.freeAndNil(m);
                ms = (TElMemoryStream) m[0];
            } 
        } 
    }

    public final void deleteBucket(String bucketName, TElStringList headers)
    {
        // A DELETE has no body, so the version 4 signature is computed over the empty-payload
        // hash.
        prepareHTTPRequest("DELETE", bucketName, "/", "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
        final String prefix = getHTTPPrefix();
        int statusCode;
        try 
        {
            statusCode = FHTTPClient.delete(composeResourceURL(prefix, bucketName, "/", ""));
        } 
        finally
        {
            // The request is finalized even if the HTTP call throws, so per-request state does not
            // leak into the next request.
            finalizeHTTPRequest();
        } 
        
        // Only 204 counts as success for a bucket delete; any other status, including 200, is
        // passed to raiseServerError.
        if (statusCode != 204)
            raiseServerError(statusCode);
    }

    public final void deleteBucketPolicy(String bucketName, TElStringList headers)
    {
        prepareHTTPRequest("DELETE", bucketName, "/", "?policy", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
        final String prefix = getHTTPPrefix();
        int statusCode;
        try 
        {
            statusCode = FHTTPClient.delete(composeResourceURL(prefix, bucketName, "/", "?policy"));
        } 
        finally
        {
            finalizeHTTPRequest();
        } 
        
        // Both 200 and 204 are treated as a successful policy delete.
        if ((statusCode != 200) && (statusCode != 204))
            raiseServerError(statusCode);
    }

    public final void deleteBucketWebSiteConfiguration(String bucketName, TElStringList headers)
    {
        prepareHTTPRequest("DELETE", bucketName, "/", "?website", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
        final String prefix = getHTTPPrefix();
        int statusCode;
        try 
        {
            statusCode = FHTTPClient.delete(composeResourceURL(prefix, bucketName, "/", "?website"));
        } 
        finally
        {
            finalizeHTTPRequest();
        } 
        
        // Both 200 and 204 are treated as a successful website-configuration delete.
        if ((statusCode != 200) && (statusCode != 204))
            raiseServerError(statusCode);
    }

    public final void deleteObject(String bucketName, String objectName, TElStringList headers)
    {
        TElAWSS3BaseParams params = new TElAWSS3BaseParams(bucketName, objectName, headers);
        try 
        {
            // A one-element array holding null is passed as the object slot, so deletion is driven
            // only by the bucket and object names in params.
            dsDeleteObject(new TElCustomDataStorageObject[]{null}, params);
        } 
        finally
        {
            {
                final Object[] m = new Object[]{params};
                SBUtils.freeAndNil(m);
                params = (TElAWSS3BaseParams) m[0];
            } 
        } 
    }

}
