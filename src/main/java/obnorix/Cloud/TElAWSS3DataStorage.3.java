package obnorix.Cloud;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

/**
 * Data storage backed by Amazon S3. Objects are written with a single PUT or with a multipart
 * upload.
 */
public class TElAWSS3DataStorage extends TElCustomDataStorage
{
    protected TElHTTPSClient FHTTPClient;
    protected TElMemoryStream FOutputStream;
    protected boolean FUseCRCCheck;
    protected boolean FUseVersion4Signatures;
    protected int FVersion4SignatureHashAlgorithm;
    protected String FSecMetadataID;
    protected long FMultipartUploadPartSize;
    protected long FMultipartUploadThreshold;
    protected int FRetryCount;

    /**
     * Writes count bytes of stream as one object. A single PUT is used when the size is known and
     * below FMultipartUploadThreshold, and a multipart upload otherwise. Any new ETag is recorded
     * on params or storageObject.
     */
    @Override
    public void dsRawWriteObject(TElStream stream, long count, byte[] secMetaData, TElCustomDataStorageObject storageObject, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) 
    {
        try
        {
            TSBDataStorageProgressFunc localProgressFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
            byte[] emptyBuffer = new byte[0];
            byte[] dataHash = new byte[0];
            // This check runs before dsStartOperation, so rejecting external metadata in embedded
            // mode leaves no operation started.
            if ((FEmbeddedMetadataMode) && (secMetaData != null) && ((secMetaData.length > 0)))
                throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
            byte[] emptyHash = SBUtils.emptyArray();
            dsStartOperation(TSBDataStorageOperation.dsoWrite);
            // CRC checking is only allowed in passthrough mode. This check runs after
            // dsStartOperation.
            if ((!FPassthroughMode) && (FUseCRCCheck))
                throw new EElAWSS3DataStorageError(129028, "CRC check can be only used in passthrough mode");
            TElDumper dumper = SBDumper.Dumper;
            if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
            {
                if (stream != null) 
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Stream:");
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", stream);
                }
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Count: " + SBStrUtils.intToStr(count));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "SecMetadata:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", secMetaData, 0, (secMetaData != null ? secMetaData.length : 0));
            }

            String objectKey = "";
            String objectBucketName = "";
            String objectContentType = "";

            // params must be null or a TElAWSS3ObjectWriteParams. When it is null, the key, bucket
            // and content type come from storageObject, which must then be a
            // TElAWSS3DataStorageObject.
            TElAWSS3ObjectWriteParams paramsO = (TElAWSS3ObjectWriteParams)params;
            if (paramsO == null)
            {
                if (!(storageObject instanceof TElAWSS3DataStorageObject))
                    throw new EElAWSS3DataStorageError(129030, "Bad parameters");
                dumper = SBDumper.Dumper;
                if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Key: " + ((TElAWSS3DataStorageObject)storageObject).getKey());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "BucketName: " + ((TElAWSS3DataStorageObject)storageObject).getBucketName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "ContentType: " + ((TElAWSS3DataStorageObject)storageObject).getContentType());
                }
                objectKey = encodeKey(((TElAWSS3DataStorageObject)storageObject).getKey());
                objectBucketName = ((TElAWSS3DataStorageObject)storageObject).getBucketName();
                objectContentType = ((TElAWSS3DataStorageObject)storageObject).getContentType();
            }
            else
            {
                dumper = SBDumper.Dumper;
                if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Key: " + paramsO.getKey());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "BucketName: " + paramsO.getBucketName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "ContentType: " + paramsO.getContentType());
                }
                // Only keys supplied through params are validated here. Keys taken from
                // storageObject are only encoded.
                validateKeyName(paramsO.getKey());
                objectKey = encodeKey(paramsO.getKey());
                objectBucketName = paramsO.getBucketName();
                objectContentType = paramsO.getContentType();
            }

            // A count of zero or less is treated as unknown, and the stream is asked for its size.
            // If the size is still negative, the upload goes multipart.
            if (count <= 0)
                count = tryGetStreamSize(stream);
            boolean smallFile = true;
            // A count equal to the threshold already goes multipart. With a 100 MiB threshold, an
            // object of exactly 100 MiB is split into parts.
            if ((count < 0) || (count >= FMultipartUploadThreshold))
                smallFile = false;

            TElStringList headers = new TElStringList();
            try
            {
                String contentMD5 = "";
                if (paramsO == null)
                {
                    if (storageObject != null)
                    {
                        if ((((TElAWSS3DataStorageObject)storageObject).getContentDisposition() != null) && (((TElAWSS3DataStorageObject)storageObject).getContentDisposition().length() > 0))
                            headers.add("Content-Disposition: " + ((TElAWSS3DataStorageObject)storageObject).getContentDisposition());
                        if ((((TElAWSS3DataStorageObject)storageObject).getContentEncoding() != null) && (((TElAWSS3DataStorageObject)storageObject).getContentEncoding().length() > 0))
                            headers.add("Content-Encoding: " + ((TElAWSS3DataStorageObject)storageObject).getContentEncoding());
                    }
                }
                else
                {
                    // Caller-supplied headers are copied verbatim ahead of the headers built from
                    // the individual properties.
                    if (paramsO.getHeaders() != null)
                        for (int i = 0; i <= paramsO.getHeaders().getCount() - 1; i++)
                            headers.add(paramsO.getHeaders().getString(i));

                    if ((paramsO.getContentDisposition() != null) && (paramsO.getContentDisposition().length() > 0))
                        headers.add("Content-Disposition: " + paramsO.getContentDisposition());
                    if ((paramsO.getContentEncoding() != null) && (paramsO.getContentEncoding().length() > 0))
                        headers.add("Content-Encoding: " + paramsO.getContentEncoding());
                    if ((paramsO.getStorageClass() != null) && (paramsO.getStorageClass().length() > 0))
                        headers.add("x-amz-storage-class: " + paramsO.getStorageClass());
                }

                String encodedSecMetadata = "";
                // Security metadata travels as a single base64 header named after FSecMetadataID.
                // It is added only when non-empty.
                if ((secMetaData != null) && (secMetaData.length > 0))
                {
                    String secMetadataID = FSecMetadataID;
                    encodedSecMetadata = SBEncoding.base64EncodeArray(secMetaData, false);
                    encodedSecMetadata = "x-amz-meta-" + secMetadataID + ": " + encodedSecMetadata;

                    headers.add(encodedSecMetadata);
                }

                TElStringList objectMetadata = (paramsO == null) ? ((storageObject == null) ? null: ((TElAWSS3DataStorageObject)storageObject).getMetadata()): paramsO.getMetadata();
                if (objectMetadata != null)
                {
                    for (int i = 0; i <= objectMetadata.getCount() - 1; i++)
                    {
                        String metadataItem = objectMetadata.getString(i);

                        // split item key and value
                        String[] metadataItemKey = new String[] {""};
                        String[] metadataItemValue = new String[] {""};
                        // Metadata items that stringSplitPV cannot split are dropped without
                        // error.
                        if (SBStrUtils.stringSplitPV(metadataItem, metadataItemKey, metadataItemValue))
                        {
                            encodedSecMetadata = "x-amz-meta-" + metadataItemKey[0] + ": " + metadataItemValue[0];
                            headers.add(encodedSecMetadata);
                        }
                    }
                }

                String newETag = "";
                if (smallFile)
                {
                    // The small-file path copies the data to a temporary stream first. This lets
                    // the MD5 and signature payload hashes be known before the request is signed,
                    // and the copy is then sent. tempStream reports whether streamCopy is owned
                    // here and must be freed.
                    TSBBoolean tempStream = new TSBBoolean();
                    TElStream streamCopy = createTemporaryStream(tempStream);
                    try
                    {
                        byte[][] md5Hashes = new byte[1][];
                        ArrayHelper.initArrays(md5Hashes, 0);
                        md5Hashes[0] = emptyHash;

                        byte[][] v4Hashes = new byte[1][];
                        ArrayHelper.initArrays(v4Hashes, 0);
                        v4Hashes[0] = dataHash;

                        // The hashes come back through the single-element arrays, which act as out
                        // parameters.
                        SBAWSDataStorage.copyStreamAndCalculateHashes(stream, count, streamCopy, 28930, FVersion4SignatureHashAlgorithm, md5Hashes, v4Hashes);
                        byte[] md5hash = md5Hashes[0];
                        byte[] v4hash = v4Hashes[0];

                        streamCopy.setPosition(0);
                        // Content-MD5 is sent only with CRC checking on. Otherwise contentMD5
                        // stays empty in the signed request as well.
                        if (getUseCRCCheck())
                        {
                            contentMD5 = SBEncoding.base64EncodeArray(md5hash, false);
                            headers.add("Content-MD5: " + contentMD5);
                        }
                        prepareHTTPRequest("PUT", objectBucketName, objectKey, "", objectContentType, contentMD5, v4hash, headers, FUseVersion4Signatures, null);
                        TElStream proxyStream = createProxyStream(streamCopy, count, true, localProgressFunc);
                        try
                        {
                            int putResult;
                            try
                            {
                                putResult = FHTTPClient.put(composeResourceURL(getHTTPPrefix(), objectBucketName, objectKey, ""), proxyStream, false);
                            }
                            finally
                            {
                                // finalizeHTTPRequest must run even when put throws, so every
                                // prepareHTTPRequest is paired with it in a finally block.
                                finalizeHTTPRequest();
                            }

                            // Only status 200 counts as success.
                            if (putResult != 200)
                                raiseServerError(putResult);
                            newETag = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "ETag");
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[] {proxyStream});
                        }
                    }
                    finally
                    {
                        if (TSBBoolean.assign(tempStream))
                            SBUtils.freeAndNil(new Object[] {streamCopy});
                    }
                }
                else
                {
                    // initiate multipart upload
                    prepareHTTPRequest("POST", objectBucketName, objectKey, "?uploads", objectContentType,
                        "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
                    // The multipart path reads the caller's stream once through the proxy, without
                    // a temporary copy. Only the in-memory part can be resent.
                    TElStream proxyStream = createProxyStream(stream, count, true, localProgressFunc);
                    try
                    {
                        int postResult;
                        try
                        {
                            // The initiate request has an empty body, so it is signed with the
                            // empty-data hash.
                            postResult = FHTTPClient.post(composeResourceURL(getHTTPPrefix(), objectBucketName, objectKey, "?uploads"), "");
                        }
                        finally
                        {
                            finalizeHTTPRequest();
                        }

                        if (postResult != 200)
                            raiseServerError(postResult);

                        // The upload ID needed by every part and by the completion request is
                        // parsed from the response held in FOutputStream.
                        String uploadID = processMultipartUploadInitiateResult(FOutputStream);
                        TElStringList uploadETags = new TElStringList();
                        try
                        {
                            try
                            {
                                // Parts are never smaller than 5 MiB (5,242,880 bytes), which is
                                // the S3 minimum for every part but the last. A configured size of
                                // 1 MiB still yields 5 MiB parts.
                                long partSizeLimit = SBUtils.max(FMultipartUploadPartSize, 5 * 1024 * 1024);

                                boolean EOF = false;
                                byte[] buffer = (byte[])ArrayHelper.resizeArray(emptyBuffer, new byte[65536], false, true);
                                int partNumber = 1;
                                // One memory stream is reused for every part. Each part is held
                                // wholly in memory, which is what allows a failed part to be
                                // resent.
                                TElMemoryStream partStream = new TElMemoryStream();
                                try
                                {
                                    while (!EOF)
                                    {
                                        partStream.setLength(0);
                                        TElHashFunction partHashing = null;
                                        // A per-part payload hash is computed only for version 4
                                        // signatures. Otherwise dataHash stays the empty array it
                                        // started as.
                                        if (FUseVersion4Signatures)
                                            partHashing = new TElHashFunction(FVersion4SignatureHashAlgorithm, (TElCustomCryptoProvider) null);
                                        try
                                        {
                                            // The read size is capped so a part never exceeds
                                            // partSizeLimit. A 5,242,880-byte limit is filled by
                                            // exactly 80 reads of 65,536 bytes.
                                            while ((!EOF) && (SBStreams.streamSize(partStream) < partSizeLimit))
                                            {
                                                int read = proxyStream.read(buffer, 0, (int)SBUtils.min(65536L, partSizeLimit - SBStreams.streamSize(partStream)));
                                                if (read <= 0)
                                                    EOF = true;
                                                else
                                                {
                                                    partStream.write(buffer, 0, read);
                                                    if (partHashing != null)
                                                        partHashing.update(buffer, 0, read);
                                                }
                                            }

                                            if (partHashing != null)
                                                dataHash = partHashing.finish();
                                        }
                                        finally
                                        {
                                            SBUtils.freeAndNil(new Object[] {partHashing});
                                        }

                                        // upload the part, retrying up to FRetryCount more times on a non-200 status
                                        for (int i = 0; i < FRetryCount + 1; i++)
                                        {
                                            // The previous attempt consumed partStream, so it is
                                            // rewound before every try. Only a non-200 status is
                                            // retried. An exception from put ends the loop at
                                            // once.
                                            partStream.setPosition(0);
                                            String resourceURL = "?partNumber=" + SBStrUtils.intToStr(partNumber) + "&uploadId=" + uploadID;

                                            prepareHTTPRequest("PUT", objectBucketName, objectKey, resourceURL,
                                                "", "", dataHash, null, FUseVersion4Signatures, null);
                                            try
                                            {
                                                postResult = FHTTPClient.put(composeResourceURL(getHTTPPrefix(), objectBucketName, objectKey, resourceURL), partStream, false);
                                            }
                                            finally
                                            {
                                                finalizeHTTPRequest();
                                            }

                                            if (postResult == 200)
                                                break;
                                        }
                                        // Reached after FRetryCount + 1 attempts all failed, or
                                        // after one succeeded.
                                        if (postResult != 200)
                                            raiseServerError(postResult);

                                        String ETag = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "ETag");
                                        // ETags are trimmed before being stored for the completion
                                        // body.
                                        uploadETags.add(SBStrUtils.stringTrim(ETag));

                                        partNumber++;
                                    }
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] {partStream});
                                }
                            }
                            finally
                            {
                                // finalize multipart upload
                                try
                                {
                                    String completeBody = "<CompleteMultipartUpload>";
                                    for (int i = 0; i <= uploadETags.getCount() - 1; i++)
                                        completeBody = completeBody + "<Part><PartNumber>" + SBStrUtils.intToStr(i + 1) + "</PartNumber><ETag>" + uploadETags.getString(i) + "</ETag></Part>";
                                    completeBody = completeBody + "</CompleteMultipartUpload>";

                                    String resourceURL = "?uploadId=" + uploadID;
                                    // The completion body is hashed so a version 4 signature can
                                    // cover it.
                                    byte[] bodyHash = SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, completeBody);
                                    prepareHTTPRequest("POST", objectBucketName, objectKey, resourceURL, "", "", bodyHash, null, FUseVersion4Signatures, null);
                                    try
                                    {
                                        postResult = FHTTPClient.post(composeResourceURL(getHTTPPrefix(), objectBucketName, objectKey, resourceURL), completeBody);
                                    }
                                    finally
                                    {
                                        finalizeHTTPRequest();
                                    }
                                    newETag = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "ETag");
                                }
                                catch (Exception E)
                                {
                                    if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                                        throw E;
                                }
                            }
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[] {uploadETags});
                            // postResult now holds the status of the last request sent, which is
                            // normally the completion POST. Any status other than 200 is raised
                            // after the ETag list has been freed.
                            if (postResult != 200)
                                raiseServerError(postResult);
                        }
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {proxyStream});
                    }
                }

                // The new ETag is propagated only when the response carried a non-empty one. It is
                // stored on both params and storageObject when each is present.
                if ((newETag != null) && (newETag.length() > 0))
                {
                    if (paramsO != null)
                        paramsO.setNewETag(newETag);
                    if (storageObject instanceof TElAWSS3DataStorageObject)
                        ((TElAWSS3DataStorageObject)storageObject).FETag = newETag;
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {headers});
            }

            // The final progress report gives count as both the done and the total amount.
            reportProgress(localProgressFunc, TSBDataStorageOperation.dsoWrite, count, count);
            // Reached only when no exception was thrown.
            dsFinishOperation(TSBDataStorageOperation.dsoWrite);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }
}
