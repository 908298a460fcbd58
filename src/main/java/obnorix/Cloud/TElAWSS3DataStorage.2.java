package obnorix.Cloud;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.XML.SBXMLUtils;

/**
 * S3-backed data storage. In embedded metadata mode, the security metadata kept in a separate
 * x-amz-meta-<FSecMetadataID> header is rejected, so callers must choose one mode.
 */
public class TElAWSS3DataStorage extends TElCustomDataStorage
{
	protected TElHTTPSClient FHTTPClient;
	protected TElMemoryStream FOutputStream;
	protected boolean FUseVersion4Signatures;
	protected String FSecMetadataID ;

	@Override
	public boolean dsGetSecMetadata(TElCustomDataStorageObject obj, DestructibleObject _params, byte[][] secMetadata)
	{
		int i = 0;
		String bucketName = "";
		String key = "";
		byte[] emptyArray = SBUtils.emptyArray();
		boolean result = false;
		TElStringList list = null;
		if (FEmbeddedMetadataMode)
			throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
		dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
		if (obj instanceof TElAWSS3DataStorageObject)
		{
			bucketName = ((TElAWSS3DataStorageObject) obj).getBucketName( );
			key =  ((TElAWSS3DataStorageObject) obj).getKey();
		}
		else
		{
			// A non-S3 object can still be addressed when the params carry an explicit bucket and
			// key.
			if (_params instanceof TElAWSS3BaseParams)
			{
				TElAWSS3BaseParams params = (TElAWSS3BaseParams)_params;
				bucketName = params.getBucketName();
				key = params.getKey();
			}
			else
				throw new EElAWSS3DataStorageError(129030, "Bad parameters");
		}
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] message = new String[]{""};
			ArrayHelper.concat("BucketName: ", bucketName, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",
					"DSRawCopyObject", message[0]);
			message = new String[]{""};
			ArrayHelper.concat("Key: ", key, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",
					"DSRawCopyObject", message[0]);
		}
		
		// Preset to empty so that a missing metadata entry, or a failed lookup that is not
		// rethrown, leaves an empty result rather than stale data.
		secMetadata[0] = SBUtils.emptyArray();
		try 
		{
			list = new TElStringList();
			
			try 
			{
				String strVal = "", strVal2 = "";
				getObjectInfo(bucketName, key, null, list, new String[]{strVal}, new String[]{strVal2}, new String[]{strVal}, new String[]{strVal},
						new Date[]{null}, new long[]{0L}, new byte[][]{emptyArray});
				
				for (i = 0; (i <= list.getCount() - 1); i++) 
				{
					String[] name = new String[]{""};
					String[] value = new String[]{""};
					// Only the first entry whose name matches FSecMetadataID is used. Its value is
					// base64-decoded and any later duplicates are ignored.
					if (SBStrUtils.stringSplitPV(list.getString(i), name, value) && (SBStrUtils.compareStr(name[0], FSecMetadataID) == 0)) 
					{
						secMetadata[0] = SBEncoding.base64DecodeArray(value[0]);
						break;
					}
				}
			} 
			finally 
			{
				Object[] objs = new Object[]{list};
				SBUtils.freeAndNil(objs);
				list = (TElStringList)objs[0];
			}
			result = true;
		}
		catch(Exception e) 
		{
			// The default handler decides whether the error propagates. If it does not, the method
			// reports false and still finishes the operation.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			result = false;
		}
		dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",
					"DSRawCopyObject", "SecMetadata:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
					"Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",
					"DSRawCopyObject", secMetadata[0], 0, secMetadata[0] != null ? secMetadata[0].length : 0);
			String[] message = new String[]{""};
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",
					"DSRawCopyObject", message[0]);
		}
		return result;
	}
	
	@Override
	public void dsList(DestructibleObject _params, TElDataStorageObjectList objList)
	{
		int maxKeys = 0, i = 0;
		String delimiter = "";
		String prefix = "";
		boolean listAll = false;
		TElStringList prefixes = null;
		TElStringList buckets = null;
		TSBString marker = new TSBString();
		dsStartOperation(TSBDataStorageOperation.dsoList);
		TSBString.assign("").fpcDeepCopy(marker);
		buckets = new TElStringList();
		try 
		{
			if (_params != null)
			{
				if (_params instanceof TElAWSS3ObjectListParams)
				{
					buckets.add(((TElAWSS3ObjectListParams) _params).getBucketName());
					prefix = ((TElAWSS3ObjectListParams) _params).getPrefix();
					delimiter = ((TElAWSS3ObjectListParams) _params).getDelimiter();
					maxKeys = ((TElAWSS3ObjectListParams) _params).getMaxKeys();
					prefixes = ((TElAWSS3ObjectListParams) _params).getPrefixes();
					listAll = ((TElAWSS3ObjectListParams) _params).FListAll;
					TSBString.assign(((TElAWSS3ObjectListParams) _params).FLastMarker).fpcDeepCopy(marker);
				}
				else
				{
					throw new EElAWSS3DataStorageError(129030, "Bad parameters");
				}
			}
			else
			{
				// Without params, every bucket returned by listBuckets is listed, with no prefix,
				// delimiter or key limit.
				listAll = true;
				maxKeys = -1;
				delimiter = "";
				prefix = "";
				prefixes = null;
				listBuckets(buckets, null);
			}
			
			// keys still allowed, counted against all objects listed so far
			int remainingKeys = maxKeys;
			for (i = 0; i <= buckets.getCount() - 1; i++) 
			{
				internalList(buckets.getString(i), objList, prefixes, null,
						prefix, delimiter, remainingKeys, listAll, true, false, marker);
				// The marker is written back after each bucket so a later call with the same
				// params can resume from where this one stopped.
				if (_params instanceof TElAWSS3ObjectListParams)
					((TElAWSS3ObjectListParams) _params).FLastMarker = TSBString.assign(marker);
				
				// With maxKeys of zero or less (-1 when listing everything), the limit is never
				// applied and every bucket is listed in full.
				if (maxKeys > 0)
				{
					// Counts everything in objList, including objects it held before this call.
					// For example, maxKeys 100 with 60 objects after the first bucket leaves 40
					// for the next.
					remainingKeys = maxKeys - objList.getCount();
					if (remainingKeys <= 0)
						break;
				}
			}
		} 
		finally 
		{
			Object[] objs;
			objs = new Object[]{buckets};
			SBUtils.freeAndNil(objs);
			buckets = (TElStringList)objs[0];
		}
		dsFinishOperation(TSBDataStorageOperation.dsoList);
	}

	@Override
	public TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject obj, 
			DestructibleObject _params, byte[] secMetadata, boolean copyMetadata, TSBDataStorageProgressFunc progress)
	{
		String bucketName = "";
		String key = "";
		String targetBucketName = "";
		String targetKey = "";
		
		SBAWSDataStorageNestedVars v = new SBAWSDataStorageNestedVars();
		progress.fpcDeepCopy(new TSBDataStorageProgressFunc());
		
		// Embedded mode rejects only non-empty external metadata. A null or empty array is still
		// accepted.
		if (FEmbeddedMetadataMode && (secMetadata != null) && (secMetadata.length > 0))
			throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
		
		dsStartOperation(TSBDataStorageOperation.dsoCopy);
		
		TElAWSS3ObjectCopyParams _params2 = null;
		if (!(_params instanceof TElAWSS3ObjectCopyParams))
		{
			if (obj instanceof TElAWSS3DataStorageObject)
			{
				bucketName = ((TElAWSS3DataStorageObject) obj).getBucketName();
				key = ((TElAWSS3DataStorageObject) obj).getKey();
				
				int cntPart = -1;
				boolean exists = false;
				
				// copy within the same bucket under the first derived key name that is not taken yet
				targetBucketName = bucketName;
				// Each attempt costs one existence request, and the loop has no upper bound. It
				// only ends once getNextKeyName produces a key that objectExists reports as free.
				do 
				{
					cntPart++;
					targetKey = getNextKeyName(v, key, cntPart);
					exists = objectExists(targetBucketName, targetKey);
				} 
				while (exists);
			}
			else
				throw new EElAWSS3DataStorageError(129030, "Bad parameters");
		}
		else
		{
			_params2 = (TElAWSS3ObjectCopyParams)_params;
			bucketName = _params2.getBucketName();
			key = _params2.getKey();
			targetBucketName = _params2.getDestBucketName();
			targetKey = _params2.getDestKey();
		}
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",
					"DSRawCopyObject", "SecMetadata:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
					"Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",
					"DSRawCopyObject", secMetadata, 0, secMetadata != null ? secMetadata.length : 0);
			String[] message = new String[]{""};
			ArrayHelper.concat("SourceBucket: ", bucketName, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",
					"DSRawCopyObject", message[0]);
			message = new String[]{""};
			ArrayHelper.concat("SourceKey: ", key, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",
					"DSRawCopyObject", message[0]);
			message = new String[]{""};
			ArrayHelper.concat("DestBucket: ", targetBucketName, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",
					"DSRawCopyObject", message[0]);
			message = new String[]{""};
			ArrayHelper.concat("DestKey: ", targetKey, message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",
					"DSRawCopyObject", message[0]);
		}
		
		validateKeyName(targetKey);
		
		String encodedKey = encodeKey(targetKey);
		String encodedSourceKey = encodeKey(key);
		
		TElStringList headers = new TElStringList();
		try 
		{
			String[] header = new String[]{""};
			ArrayHelper.concatArray(header, new String[]{"x-amz-copy-source: /", bucketName, encodedSourceKey});
			headers.add(header[0]);
			// With REPLACE, the source's metadata is dropped and only the x-amz-meta headers added
			// below end up on the copy. With COPY, those headers are not sent at all.
			headers.add(!copyMetadata ? "x-amz-metadata-directive: REPLACE" : "x-amz-metadata-directive: COPY");
			String dateTimeStr = "";
			
			if (_params2 != null)
			{
				// Ordinals 1 to 4 each add one copy-source condition. Any other value copies
				// unconditionally.
				switch (_params2.getCondition().fpcOrdinal())
				{
				case 1:
					dateTimeStr = SBXMLUtils.dateTimeToXMLString(_params2.getDateTime());
					header = new String[]{""};
					ArrayHelper.concat("x-amz-copy-source-if-modified-since: ", dateTimeStr, header);
					headers.add(header[0]);
					break;
				case 2:
					dateTimeStr = SBXMLUtils.dateTimeToXMLString(_params2.getDateTime());
					header = new String[]{""};
					ArrayHelper.concat("x-amz-copy-source-if-unmodified-since: ", dateTimeStr, header);
					headers.add(header[0]);
					break;
				case 3:
					header = new String[]{""};
					ArrayHelper.concat("x-amz-copy-source-if-match: ", _params2.getETag(), header);
					headers.add(header[0]);
					break;
				case 4:
					header = new String[]{""};
					ArrayHelper.concat("x-amz-copy-source-if-none-match: ", _params2.getETag(), header);
					headers.add(header[0]);
					break;
				default:
					break;
				}
				
				String storageClass = _params2.getStorageClass();
				if ((storageClass != null) && (storageClass.length() > 0))
				{
					header = new String[]{""};
					ArrayHelper.concat("x-amz-storage-class: ", _params2.getStorageClass(), header);
					headers.add(header[0]);
				}
				
				if (_params2.getHeaders() != null)
				{
					for (int i = 0; i <=	_params2.getHeaders().getCount() - 1; i++)
					{
						headers.add(_params2.getHeaders().getString(i));
					}
				}
			}
			
			
			// Security metadata and user metadata are sent only when replacing metadata outside
			// embedded mode. Otherwise the server copies or keeps them as they are.
			if (!copyMetadata && !FEmbeddedMetadataMode)
			{
				if ((secMetadata != null) && (secMetadata.length > 0))
				{
					String encodedSecMeta = SBEncoding.base64EncodeArray(secMetadata, false);
					header = new String[]{dateTimeStr};
					ArrayHelper.concatArray(header, new String[]{"x-amz-meta-", FSecMetadataID, ": ", encodedSecMeta});
					dateTimeStr = header[0];
					headers.add(dateTimeStr);
				}
				
				TElStringList meta = null;
				if (_params2 == null)
				{
					if (obj == null)
						meta = null;
					else
						meta = ((TElAWSS3DataStorageObject) obj).getMetadata();
				}
				else
					meta = _params2.getMetadata();
				
				if (meta != null)
				{
					for (int i = 0; i <= meta.getCount() - 1; i++)
					{
						String[] name = new String[]{""};
						String[] value = new String[]{""};
						if (SBStrUtils.stringSplitPV(meta.getString(i), name, value))
						{
							header = new String[]{dateTimeStr};
							ArrayHelper.concatArray(header, new String[]{"x-amz-meta-", name[0], ": ", value[0]});
							dateTimeStr = header[0];
							headers.add(dateTimeStr);
						}
					}
				}
			}
			
			// The copy request sends no body, so the version 4 payload hash is the hash of empty
			// data.
			byte[] hash = getEmptyDataV4SigHash();
			prepareHTTPRequest("PUT", targetBucketName, encodedKey, "", "", "", hash, headers, FUseVersion4Signatures, null);
			// From here on, bucketName and key name the destination, with the key already
			// URL-encoded, because the PUT below is addressed to the target.
			bucketName = targetBucketName;
			key = encodedKey;
		} 
		finally 
		{
			Object[] objs = new Object[]{headers};
			SBUtils.freeAndNil(objs);
			headers = (TElStringList)objs[0];
		}
		
		String url = getHTTPPrefix();
		int res;
		try 
		{
			TElMemoryStream dummyStream = new TElMemoryStream();
			try 
			{
				res = FHTTPClient.put(composeResourceURL(url, bucketName, key, ""), dummyStream, false);
			} 
			finally 
			{
				Object[] objs = new Object[]{dummyStream};
				SBUtils.freeAndNil(objs);
			}
		} 
		finally 
		{
			// The request state is released even when the PUT throws, so the next request starts
			// clean.
			finalizeHTTPRequest();
		}
		
		// Any status other than 200 is turned into an exception before the response body is
		// processed.
		if (res != 200)
			raiseServerError(res);
		
		processCopyResponse(FOutputStream, new int[]{0}, new String[]{""}, new String[]{""}, new String[]{""});
		// The returned object uses the plain target key, not the encoded form used in the URL.
		TElAWSS3DataStorageObject result = acquireObject(bucketName, targetKey);
		
		dsFinishOperation(TSBDataStorageOperation.dsoCopy);
		
		return result;
	}

	@Override
	public void dsRawWriteBlock(TElStream dest, long destOffset, long destCount, byte[] block,
			boolean finalBlock, long[] blockOffset, TElCustomDataStorageObject obj,
			DestructibleObject params, TSBDataStorageProgressFunc progress)
	{
		// Block writes are never supported by this storage, so this always throws.
		progress.fpcDeepCopy(new TSBDataStorageProgressFunc());
		throw new EElAWSS3DataStorageError(129026, "Unsupported operation");
	}
}
