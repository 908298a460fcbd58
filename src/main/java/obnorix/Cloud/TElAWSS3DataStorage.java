package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.TSBHTTPHeadersEvent;

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
	static byte[] authSha256Empty = new byte[32];

	static byte[] emptyDataSigHash = new byte[32];

	static char[] bucketAlphabetBase = new char[36];

	static char[] bucketAlphabetBaseExt = new char[62];

	static char[] bucketAlphabetExtra = new char[2];

	static char[] upperCaseAlphabet = new char[26];

	static String sha256AlgorithmId = "AWS4-HMAC-SHA256";

	static String amzDatePrefix = "";

	protected TElHTTPSClient FHTTPClient;
	protected long FProxyProcessed;
	protected long FProxyTotal;
	protected String FSecurityToken;
	protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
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
	protected byte[] FLastV4SigHash;
	protected String FSecMetadataID;
	protected int FOptions;
	protected long FMultipartUploadPartSize;
	protected long FMultipartUploadThreshold;
	protected int FRetryCount;
	protected TSBAWSS3BucketAccessType FBucketAccessType;
	protected String FBaseURL;
	protected String FRegionID;
	protected TSBAWSS3Region FRegion;

	// Fills the hash constants and the alphabets used for bucket names and URLs
	static
	{
		ArrayHelper.unpackBytes(32, "", authSha256Empty);
		ArrayHelper.unpackBytes(32, "", emptyDataSigHash);
		bucketAlphabetBase[0] = (char)97;
		bucketAlphabetBase[1] = (char)98;
		bucketAlphabetBase[2] = (char)99;
		bucketAlphabetBase[3] = (char)100;
		bucketAlphabetBase[4] = (char)101;
		bucketAlphabetBase[5] = (char)102;
		bucketAlphabetBase[6] = (char)103;
		bucketAlphabetBase[7] = (char)104;
		bucketAlphabetBase[8] = (char)105;
		bucketAlphabetBase[9] = (char)106;
		bucketAlphabetBase[10] = (char)107;
		bucketAlphabetBase[11] = (char)108;
		bucketAlphabetBase[12] = (char)109;
		bucketAlphabetBase[13] = (char)110;
		bucketAlphabetBase[14] = (char)111;
		bucketAlphabetBase[15] = (char)112;
		bucketAlphabetBase[16] = (char)113;
		bucketAlphabetBase[17] = (char)114;
		bucketAlphabetBase[18] = (char)115;
		bucketAlphabetBase[19] = (char)116;
		bucketAlphabetBase[20] = (char)117;
		bucketAlphabetBase[21] = (char)118;
		bucketAlphabetBase[22] = (char)119;
		bucketAlphabetBase[23] = (char)120;
		bucketAlphabetBase[24] = (char)121;
		bucketAlphabetBase[25] = (char)122;
		bucketAlphabetBase[26] = (char)48;
		bucketAlphabetBase[27] = (char)49;
		bucketAlphabetBase[28] = (char)50;
		bucketAlphabetBase[29] = (char)51;
		bucketAlphabetBase[30] = (char)52;
		bucketAlphabetBase[31] = (char)53;
		bucketAlphabetBase[32] = (char)54;
		bucketAlphabetBase[33] = (char)55;
		bucketAlphabetBase[34] = (char)56;
		bucketAlphabetBase[35] = (char)57;
		bucketAlphabetBaseExt[0] = bucketAlphabetBase[0];
		bucketAlphabetBaseExt[1] = bucketAlphabetBase[1];
		bucketAlphabetBaseExt[2] = bucketAlphabetBase[2];
		bucketAlphabetBaseExt[3] = bucketAlphabetBase[3];
		bucketAlphabetBaseExt[4] = bucketAlphabetBase[4];
		bucketAlphabetBaseExt[5] = bucketAlphabetBase[5];
		bucketAlphabetBaseExt[6] = bucketAlphabetBase[6];
		bucketAlphabetBaseExt[7] = bucketAlphabetBase[7];
		bucketAlphabetBaseExt[8] = bucketAlphabetBase[8];
		bucketAlphabetBaseExt[9] = bucketAlphabetBase[9];
		bucketAlphabetBaseExt[10] = bucketAlphabetBase[10];
		bucketAlphabetBaseExt[11] = bucketAlphabetBase[11];
		bucketAlphabetBaseExt[12] = bucketAlphabetBase[12];
		bucketAlphabetBaseExt[13] = bucketAlphabetBase[13];
		bucketAlphabetBaseExt[14] = bucketAlphabetBase[14];
		bucketAlphabetBaseExt[15] = bucketAlphabetBase[15];
		bucketAlphabetBaseExt[16] = bucketAlphabetBase[16];
		bucketAlphabetBaseExt[17] = bucketAlphabetBase[17];
		bucketAlphabetBaseExt[18] = bucketAlphabetBase[18];
		bucketAlphabetBaseExt[19] = bucketAlphabetBase[19];
		bucketAlphabetBaseExt[20] = bucketAlphabetBase[20];
		bucketAlphabetBaseExt[21] = bucketAlphabetBase[21];
		bucketAlphabetBaseExt[22] = bucketAlphabetBase[22];
		bucketAlphabetBaseExt[23] = bucketAlphabetBase[23];
		bucketAlphabetBaseExt[24] = bucketAlphabetBase[24];
		bucketAlphabetBaseExt[25] = bucketAlphabetBase[25];
		bucketAlphabetBaseExt[26] = (char)48;
		bucketAlphabetBaseExt[27] = (char)49;
		bucketAlphabetBaseExt[28] = (char)50;
		bucketAlphabetBaseExt[29] = (char)51;
		bucketAlphabetBaseExt[30] = (char)52;
		bucketAlphabetBaseExt[31] = (char)53;
		bucketAlphabetBaseExt[32] = (char)54;
		bucketAlphabetBaseExt[33] = (char)55;
		bucketAlphabetBaseExt[34] = (char)56;
		bucketAlphabetBaseExt[35] = (char)57;
		bucketAlphabetBaseExt[36] = (char)65;
		bucketAlphabetBaseExt[37] = (char)66;
		bucketAlphabetBaseExt[38] = (char)67;
		bucketAlphabetBaseExt[39] = (char)68;
		bucketAlphabetBaseExt[40] = (char)69;
		bucketAlphabetBaseExt[41] = (char)70;
		bucketAlphabetBaseExt[42] = (char)71;
		bucketAlphabetBaseExt[43] = (char)72;
		bucketAlphabetBaseExt[44] = (char)73;
		bucketAlphabetBaseExt[45] = (char)74;
		bucketAlphabetBaseExt[46] = (char)75;
		bucketAlphabetBaseExt[47] = (char)76;
		bucketAlphabetBaseExt[48] = (char)77;
		bucketAlphabetBaseExt[49] = (char)78;
		bucketAlphabetBaseExt[50] = (char)79;
		bucketAlphabetBaseExt[51] = (char)80;
		bucketAlphabetBaseExt[52] = (char)81;
		bucketAlphabetBaseExt[53] = (char)82;
		bucketAlphabetBaseExt[54] = (char)83;
		bucketAlphabetBaseExt[55] = (char)84;
		bucketAlphabetBaseExt[56] = (char)85;
		bucketAlphabetBaseExt[57] = (char)86;
		bucketAlphabetBaseExt[58] = (char)87;
		bucketAlphabetBaseExt[59] = (char)88;
		bucketAlphabetBaseExt[60] = (char)89;
		bucketAlphabetBaseExt[61] = (char)90;
		bucketAlphabetExtra[0] = (char)46;
		bucketAlphabetExtra[1] = (char)45;
		upperCaseAlphabet[0] = bucketAlphabetBaseExt[36];
		upperCaseAlphabet[1] = bucketAlphabetBaseExt[37];
		upperCaseAlphabet[2] = bucketAlphabetBaseExt[38];
		upperCaseAlphabet[3] = bucketAlphabetBaseExt[39];
		upperCaseAlphabet[4] = bucketAlphabetBaseExt[40];
		upperCaseAlphabet[5] = bucketAlphabetBaseExt[41];
		upperCaseAlphabet[6] = bucketAlphabetBaseExt[42];
		upperCaseAlphabet[7] = bucketAlphabetBaseExt[43];
		upperCaseAlphabet[8] = bucketAlphabetBaseExt[44];
		upperCaseAlphabet[9] = bucketAlphabetBaseExt[45];
		upperCaseAlphabet[10] = bucketAlphabetBaseExt[46];
		upperCaseAlphabet[11] = bucketAlphabetBaseExt[47];
		upperCaseAlphabet[12] = bucketAlphabetBaseExt[48];
		upperCaseAlphabet[13] = bucketAlphabetBaseExt[49];
		upperCaseAlphabet[14] = bucketAlphabetBaseExt[50];
		upperCaseAlphabet[15] = bucketAlphabetBaseExt[51];
		upperCaseAlphabet[16] = bucketAlphabetBaseExt[52];
		upperCaseAlphabet[17] = bucketAlphabetBaseExt[53];
		upperCaseAlphabet[18] = bucketAlphabetBaseExt[54];
		upperCaseAlphabet[19] = bucketAlphabetBaseExt[55];
		upperCaseAlphabet[20] = bucketAlphabetBaseExt[56];
		upperCaseAlphabet[21] = bucketAlphabetBaseExt[57];
		upperCaseAlphabet[22] = bucketAlphabetBaseExt[58];
		upperCaseAlphabet[23] = bucketAlphabetBaseExt[59];
		upperCaseAlphabet[24] = bucketAlphabetBaseExt[60];
		upperCaseAlphabet[25] = bucketAlphabetBaseExt[61];
		fpc_init_typed_consts_helper();
	}

	// Collapses each run of spaces in s into a single space
	public final static String eliminateWhitespace(SBAWSDataStorageNestedVars svoc, String s)
	{
		if (( (s == null) ? (0) : (s.length()) ) < 1) {
			return "";
		}
		else {
			String retVal  = "";

			boolean copySpace;
			int currSrcPos;
			int lastSrcPos;
			lastSrcPos = (( (s == null) ? (0) : (s.length()) ) - 1);

			copySpace = false;
			currSrcPos = 0;
			do {
				if (s.charAt(currSrcPos) != (char)32) {
					String[] tempStr = new String[1];
					ArrayHelper.initStrings(tempStr, 0);
					tempStr[0] = retVal;
					ArrayHelper.concatStrings(retVal, new String(new char[]{s.charAt(currSrcPos)}), tempStr);
					retVal = tempStr[0];
					copySpace = false;
				}
				else if (!copySpace){ copySpace = true;
					String[] tempStr = new String[1];
					ArrayHelper.initStrings(tempStr, 0);
					tempStr[0] = retVal;
					ArrayHelper.concatStrings(retVal, new String(new char[]{s.charAt(currSrcPos)}), tempStr);
					retVal = tempStr[0];
				}
				++currSrcPos;
			}
			while (!(lastSrcPos < currSrcPos));

			return retVal;
		}
	}

	public final TElAWSS3DataStorageObject acquireObject(String bucketName, String key)
	{
		return acquireObject(bucketName, key, null);
	}

	public final boolean bucketExists(String bucketName)
	{
		return bucketExists(bucketName, null);
	}

	public final TElCustomDataStorageObject copyObject(String srcBucket, String srcKey, String dstBucket, String dstKey, TElCustomDataStorageSecurityHandler securityHandler)
	{
		TElCustomDataStorageObject retVal  = null;

		TElAWSS3ObjectCopyParams params  = new TElAWSS3ObjectCopyParams(dstBucket, dstKey, srcBucket, srcKey, TSBAWSS3ReadObjectCondition.awsrNone, new java.util.Date(), "", "", null, null);

		try
		{
			TElCustomDataStorageSecurityHandler[] handlerArr = new TElCustomDataStorageSecurityHandler[1];
			retVal = dsCopyObject(null, params, handlerArr, securityHandler);
			if (handlerArr[0] != null) {
				Object[] os = {handlerArr[0]};
				SBUtils.freeAndNil(os);
				handlerArr[0] = (TElCustomDataStorageSecurityHandler) os[0];
			}

		}
		finally
		{
			Object[] os = {params};
			SBUtils.freeAndNil(os);
			params = (TElAWSS3ObjectCopyParams) os[0];
		}

		return retVal;
	}

	public final TElAWSS3DataStorageBucket createBucket(String bucketName)
	{
		return createBucket(bucketName, "", (TElStringList) null);
	}

	public final TElAWSS3DataStorageObject createObject(String bucket, String key) throws ClassNotFoundException
	{
		return createObject(bucket, key, "", "", null, null, null);
	}

	public final TElStream createProxyStream(TElStream sourceStream, long totalBytes, boolean write, final TSBDataStorageProgressFunc progressFunc)
	{
		final VirtualClassMethodInvoker proxyHandlerInvoker = tsbdatastorageprogressfuncProxyCopier.copyProgressFunc(progressFunc);		TElStream retVal  = null;

		TElProxyStream proxy  = null;

		proxy = new TElProxyStream(sourceStream);

		if (!write) {
			proxy.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{DestructibleObject.class,long.class}));
		}
		else {
			proxy.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{DestructibleObject.class,long.class}));
		}

		FProxyProcessed = 0;

		FProxyTotal = totalBytes;

		proxyHandlerInvoker.fpcDeepCopy(FProxyCurrProgressFunc);

		retVal = proxy;

		return retVal;
	}

	public final void deleteBucket(String bucketName)
	{
		deleteBucket(bucketName, null);
	}

	public final void deleteBucketPolicy(String bucketName)
	{
		deleteBucketPolicy(bucketName, null);
	}

	public final void deleteBucketWebSiteConfiguration(String bucketName)
	{
		deleteBucketWebSiteConfiguration(bucketName, null);
	}

	public final void deleteObject(String bucket, String key)
	{
		deleteObject(bucket, key, null);
	}

	@Override
	public TElCustomDataStorageObject dsAcquireObject(DestructibleObject reqData)
	{
		try
		{
			byte[] secMetadata   = SBUtils.emptyArray();
			TElCustomDataStorageObject Result  = null;

			dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
			if ((reqData == null) || !(reqData instanceof TElAWSS3BaseParams)) {
				throw new EElAWSS3DataStorageError(129030, "Bad parameters");
			}

			Result = new TElAWSS3DataStorageObject(this, ((TElAWSS3BaseParams) (reqData )).getBucketName(), ((TElAWSS3BaseParams) (reqData )).getKey());
			TElStringList metaData  = new TElStringList();

			try
			{
				String[] tempStr = new String[1];
				ArrayHelper.initStrings(tempStr, 0);
				tempStr[0] = "";

				String[] tempStr1 = new String[1];
				ArrayHelper.initStrings(tempStr1, 0);
				tempStr1[0] = "";

				String[] tempStr2 = new String[1];
				ArrayHelper.initStrings(tempStr2, 0);
				tempStr2[0] = "";

				String[] tempStr3 = new String[1];
				ArrayHelper.initStrings(tempStr3, 0);
				tempStr3[0] = "";

				Date[] tempDate = new Date[]{null};
				long[] tempInt = new long[]{0};
				byte[][] tempArr = new byte[1][];
				ArrayHelper.initByteArrays(tempArr, 0);
				tempArr[0] = secMetadata;

				getObjectInfo(((TElAWSS3BaseParams) (reqData )).getBucketName(), ((TElAWSS3BaseParams) (reqData )).getKey(), ((TElAWSS3BaseParams) (reqData )).getHeaders(), metaData, tempStr, tempStr1, tempStr2, tempStr3, tempDate, tempInt, tempArr);

				secMetadata  = tempArr[0];

				((TElAWSS3DataStorageObject) (Result )).FContentType = tempStr[0];
				((TElAWSS3DataStorageObject) (Result )).FContentDisposition = tempStr1[0];
				((TElAWSS3DataStorageObject) (Result )).FContentEncoding = tempStr2[0];
				((TElAWSS3DataStorageObject) (Result )).FETag = tempStr3[0];
				((TElAWSS3DataStorageObject) (Result )).FLastModified = tempDate[0];
				((TElAWSS3DataStorageObject) (Result )).FMetadata.assign(metaData);
				((TElAWSS3DataStorageObject) (Result )).FSize = tempInt[0];
				((TElAWSS3DataStorageObject) (Result )).FPlainSecMetadata = SBBufferUtils.cloneArray(secMetadata);

				if ((secMetadata != null) && (secMetadata.length > 0)) {
					((TElAWSS3DataStorageObject) (Result )).FSecured = true;
				}

				for(int i = 0, lastIndex = metaData.getCount() - 1; i <= lastIndex; i++){
					if (SBStrUtils.stringStartsWith(metaData.getString(i), FSecMetadataID)) {
						((TElAWSS3DataStorageObject) (Result )).FSecured = true;
						break;
					}
				}
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
					throw e;
				}
			}
			finally
			{
				Object[] os = {metaData};
				SBUtils.freeAndNil(os);
				metaData = (TElStringList) os[0];
			}

			dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
			return Result;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	@Override
	public void dsDeleteObject(TElCustomDataStorageObject[] object, DestructibleObject reqData)
	{
		String bucketName;
		String key;
		TElStringList headers  = null;

		dsStartOperation(TSBDataStorageOperation.dsoDelete);
		if (!(reqData instanceof TElAWSS3BaseParams)) {
			if (!(object[0] instanceof TElAWSS3DataStorageObject)) {
				throw new EElAWSS3DataStorageError(129030, "Bad parameters");
			}

			key = encodeKey(((TElAWSS3DataStorageObject) (object[0] )).getKey());
			bucketName = ((TElAWSS3DataStorageObject) (object[0] )).getBucketName();
		}
		else {
			key = encodeKey(((TElAWSS3BaseParams) (reqData )).getKey());
			bucketName = ((TElAWSS3BaseParams) (reqData )).getBucketName();
			headers = ((TElAWSS3BaseParams) (reqData )).getHeaders();
		}

		int respCode = 0;
		prepareHTTPRequest("DELETE", bucketName, key, "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String baseUrlPrefix = getHTTPPrefix();

		try
		{
			respCode = FHTTPClient.delete(composeResourceURL(baseUrlPrefix, bucketName, key, ""));
		}
		finally
		{
			finalizeHTTPRequest();
		}

		if (respCode != 204) {
			raiseServerError(respCode);
		}

		dsFinishOperation(TSBDataStorageOperation.dsoDelete);
		if (object[0] != null) {
			Object[] os = {object[0]};
			SBUtils.freeAndNil(os);
			object[0] = (TElCustomDataStorageObject) os[0];
		}
	}

}
