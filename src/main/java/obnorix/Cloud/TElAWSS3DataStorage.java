/*
 * Maps the generic data-storage operations (acquire, list, raw read, raw write, raw copy, delete)
 * and many bucket and object helpers onto S3 REST requests sent through one shared HTTPS client.
 * Each HTTP request made here follows the same sequence. prepareHTTPRequest resets the client and
 * either sets a Version 2 Authorization value from calculateSignature or installs a hook that
 * signs with calculateAuthValueV4. The client call runs, then finalizeHTTPRequest restores the
 * hook, rewinds the output stream and gathers x-amz- response headers into FAWSHeaders, and only
 * then is the status tested. Response bodies land in FOutputStream and are parsed by the process*
 * methods, so they must be read before the next request truncates that buffer. Uploads of unknown
 * size, or at or above FMultipartUploadThreshold, use a multipart initiate, part and complete
 * sequence; smaller ones are hashed from a temporary copy and sent in one PUT.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBLong;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBObject;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLDOMElement;
import app.crypto.support.StringOps;

/**
 * S3-backed data storage. In embedded metadata mode, the security metadata kept in a separate
 * x-amz-meta-<FSecMetadataID> header is rejected, so callers must choose one mode.
 *
 * Data storage backed by Amazon S3. Objects are written with a single PUT or with a multipart
 * upload.
 *
 * Amazon AWS (Simple Storage Service) data storage class
 *
 * S3 storage client. Each request runs in the same order: prepareHTTPRequest, then the HTTPS call,
 * then finalizeHTTPRequest in a finally block, and only then the status check. The response body
 * is read back from FOutputStream.
 *
 * S3 data storage. Most overloads here pass null for extra headers or params and delegate to the
 * full form.
 *
 * AWS S3-compatible data storage.
 *
 * This component represents a storage implemented as Amazon S3 storage.
 *
 * S3 data storage over FHTTPClient. Every request goes through prepareHTTPRequest, which resets
 * the client's custom headers, authorization and output target, so nothing carries over from the
 * previous request.
 */
public class TElAWSS3DataStorage extends TElCustomDataStorage
{
	static byte[] authSha256Empty = new byte[32];

	static byte[] emptyDataSigHash = new byte[32];

	/**
	 * 36-entry table filled in the static initializer; its first 26 entries are copied into
	 * bucketAlphabetBaseExt, and the remaining ten are written again there with the same codes.
	 */
	static char[] bucketAlphabetBase = new char[36];

	/**
	 * 62-entry table whose first 36 entries equal bucketAlphabetBase; entries 36 to 61 are the
	 * extra characters that upperCaseAlphabet later copies in order.
	 */
	static char[] bucketAlphabetBaseExt = new char[62];

	/**
	 * Two characters kept apart from the base tables and set at the end of the static initializer.
	 */
	static char[] bucketAlphabetExtra = new char[2];

	/**
	 * Holds entries 36 to 61 of bucketAlphabetBaseExt, copied one by one in the static
	 * initializer.
	 */
	static char[] upperCaseAlphabet = new char[26];

	static String sha256AlgorithmId = "AWS4-HMAC-SHA256";

	static String amzDatePrefix = "";

  /**
   * The HTTP client.
   */
	protected TElHTTPSClient FHTTPClient;
	/**
	 * Byte count reported so far by the proxy handlers for the transfer in progress.
	 * createProxyStream resets it to 0, so one storage instance tracks only one proxied transfer
	 * at a time.
	 */
	protected long FProxyProcessed;
	/**
	 * Expected size of the proxied transfer. A value of -1 means unknown; handleProxyAfterWrite
	 * then replaces it with the response Content-Length on its first call.
	 */
	protected long FProxyTotal;
	/**
	 * When non-empty, prepareHTTPRequest appends it as an x-amz-security-token custom header to
	 * every request, after the caller's own headers.
	 */
	protected String FSecurityToken;
	/**
	 * Progress callback copied in by createProxyStream and invoked from handleProxyAfterRead and
	 * handleProxyAfterWrite while the proxy moves data.
	 */
	protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
	/**
	 * Invoked by prepareHTTPRequest with the HTTP client as argument just before Version 2
	 * signing, so header changes it makes are included in the signature; the Version 4 path does
	 * not call it.
	 */
	protected TSBAWSS3BeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBAWSS3BeforeRequestSigningEvent();
	/**
	 * Holds the client's own prepared-headers handler while prepareHTTPRequest has replaced it.
	 * Both replacement handlers forward to it, and finalizeHTTPRequest puts it back and then
	 * clears this field.
	 */
	protected TSBHTTPHeadersEvent FOriginalPreparedHeaders = new TSBHTTPHeadersEvent();
	protected TSBAWSProtocol FProtocol = TSBAWSProtocol.awspREST;
	protected TSBAWSAuthType FAuthType;
  /**
   * The key id.
   */
	protected String FKeyID;
  /**
   * The access key.
   */
	protected String FAccessKey;
	/**
	 * Chooses the scheme returned by getHTTPPrefix, which every request method passes to
	 * composeResourceURL.
	 */
	protected boolean FUseSSL;
	/**
	 * Shared response buffer. prepareHTTPRequest truncates it and makes it the client's output
	 * target unless a caller stream is supplied, so each response overwrites the previous one.
	 */
	protected TElMemoryStream FOutputStream;
	/**
	 * Holds the x-amz- headers of the most recent response. prepareHTTPRequest clears it and
	 * finalizeHTTPRequest fills it; getObjectInfo and dsRawReadBlock read user metadata from it.
	 */
	protected TElStringList FAWSHeaders;
	/**
	 * When set, single-PUT uploads carry a Content-MD5 header built from the copied data;
	 * dsRawWriteObject refuses it unless passthrough mode is on.
	 */
	protected boolean FUseCRCCheck;
	protected boolean FUseDelayedPut;
	/**
	 * Read by encodeKey to decide whether keys are URL-encoded, and by calculateSignatureV4 to
	 * decide whether the canonical path is decoded and re-encoded.
	 */
	protected boolean FUseURLEncoding;
	/**
	 * Passed by every request method to prepareHTTPRequest, selecting Version 2 signing up front
	 * or the deferred Version 4 hook.
	 */
	protected boolean FUseVersion4Signatures;
  /**
   * Hash algorithm to use in V4 signing.
   */
	protected int FVersion4SignatureHashAlgorithm;
  /**
   * Hash value passed to the V4 signature calculation.
   */
	protected byte[] FLastV4SigHash;
	/**
	 * Name of the user-metadata entry that carries base64 security metadata. Objects whose
	 * metadata entries start with this name are flagged as secured.
	 */
	protected String FSecMetadataID;
	/**
	 * Bit set tested against SBAWSDataStorage flags: awsoptUseHeadRequests (HEAD instead of a
	 * ranged GET), awsoptDetailedList (extra lookup per listed key) and awsoptLiberalBucketNaming
	 * (wider alphabet).
	 */
	protected int FOptions;
	/**
	 * Requested multipart part size; dsRawWriteObject never uses a part smaller than 5 MiB,
	 * whatever is stored here.
	 */
	protected long FMultipartUploadPartSize;
	/**
	 * Uploads whose size is known and below this value use one PUT; equal or larger sizes, and
	 * unknown sizes, use multipart.
	 */
	protected long FMultipartUploadThreshold;
	/**
	 * Number of extra attempts for each multipart part PUT; 0 means one attempt per part.
	 */
	protected int FRetryCount;
	/**
	 * Chooses how composeResourceURL places the bucket name: ordinal 1 as a host prefix, ordinal 2
	 * in the path, any other value decided per bucket name.
	 */
	protected TSBAWSS3BucketAccessType FBucketAccessType;
	/**
	 * Host part of every URL. setBaseURL strips any scheme and path before storing it, and
	 * setRegion overwrites it together with FRegionID.
	 */
	protected String FBaseURL;
  /**
   * Region identifier.
   */
	protected String FRegionID;
	/**
	 * Last value given to setRegion; the host and region ID it implies are stored separately in
	 * FBaseURL and FRegionID.
	 */
	protected TSBAWSS3Region FRegion;

	// Fills the hash constants and the alphabets used for bucket names and URLs
	static
	{
		// Each 32-byte table is filled by ArrayHelper.unpackBytes before the character tables are
		// built.
		ArrayHelper.unpackBytes(32, "", authSha256Empty);
		ArrayHelper.unpackBytes(32, "", emptyDataSigHash);
		// The base table is written in two runs, entries 0 to 25 and then 26 to 35.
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
		// Entries 0 to 25 are copied from the base table; 26 to 35 are written with the same codes
		// the base table uses, so the first 36 entries of both tables agree.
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
		// Entries 36 to 61 exist only in the extended table and are the source of
		// upperCaseAlphabet.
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
		// Index i of upperCaseAlphabet takes index i + 36 of the extended table, giving 26
		// entries.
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
	public final static String eliminateWhitespace(AwsDataStorageCalculateSignatureV4Vars svoc, String s)
	{
		// Null and empty input both return an empty string, so the do-while below always sees at
		// least one character.
		if (( (s == null) ? (0) : (s.length()) ) < 1) {
			return "";
		}
		else {
			String retVal  = "";

			boolean copySpace;
			int currSrcPos;
			int lastSrcPos;
			lastSrcPos = (( (s == null) ? (0) : (s.length()) ) - 1);

			// copySpace records that a space was just emitted, and any other character clears it,
			// so each run of spaces keeps its first space. Example: "a   b  c" becomes "a b c",
			// and "  x" becomes " x".
			copySpace = false;
			currSrcPos = 0;
			do {
				if (s.charAt(currSrcPos) != (char)32) {
					String[] tempStr = new String[1];
					ArrayHelper.initStrings(tempStr, 0);
					tempStr[0] = retVal;
					// ArrayHelper.concatStrings writes the joined string into tempStr[0], which is
					// then read back into retVal.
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
		// Sends no extra request headers; the object is filled by getObjectInfo through a HEAD or
		// ranged GET.
		return acquireObject(bucketName, key, null);
	}

	public final boolean bucketExists(String bucketName)
	{
		return bucketExists(bucketName, null);
	}

	public final TElCustomDataStorageObject copyObject(String srcBucket, String srcKey, String dstBucket, String dstKey, TElCustomDataStorageSecurityHandler securityHandler)
	{
		TElCustomDataStorageObject retVal  = null;

		// Copy parameters with read condition awsrNone; dsRawCopyObject adds no conditional copy
		// header for that condition, so the supplied date has no effect there.
		TElAWSS3ObjectCopyParams params  = new TElAWSS3ObjectCopyParams(dstBucket, dstKey, srcBucket, srcKey, TSBAWSS3ReadObjectCondition.awsrNone, new java.util.Date(), "", "", null, null);

		try
		{
			TElCustomDataStorageSecurityHandler[] handlerArr = new TElCustomDataStorageSecurityHandler[1];
			// dsCopyObject may return a security handler it created in handlerArr; this overload
			// keeps no object to attach it to, so it is freed here.
			retVal = dsCopyObject(null, params, handlerArr, securityHandler);
			if (handlerArr[0] != null) {
				Object[] os = {handlerArr[0]};
				SBUtils.freeAndNil(os);
				handlerArr[0] = (TElCustomDataStorageSecurityHandler) os[0];
			}

		}
		finally
		{
			// The copy parameters are freed even when the copy throws.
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
		// A private copy of the caller's callback is taken before the proxy is wired, so later
		// changes to progressFunc do not affect this transfer.
		final VirtualClassMethodInvoker proxyHandlerInvoker = ProgressFuncCopier.copyProgressFunc(progressFunc);		TElStream retVal  = null;

		TElProxyStream proxy  = null;

		proxy = new TElProxyStream(sourceStream);

		// For downloads (write false) progress follows bytes written into the local stream; for
		// uploads it follows bytes read from the source, so one pair of counters serves both
		// directions.
		if (!write) {
			proxy.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{DestructibleObject.class,long.class}));
		}
		else {
			proxy.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{DestructibleObject.class,long.class}));
		}

		// These shared counters are reset for each new proxy; creating a second proxy before the
		// first transfer ends would overwrite the first one's progress state.
		FProxyProcessed = 0;

		FProxyTotal = totalBytes;

		// The copied callback is stored where handleProxyAfterRead and handleProxyAfterWrite find
		// it.
		proxyHandlerInvoker.fpcDeepCopy(FProxyCurrProgressFunc);

		// Callers free the returned proxy in a finally block once the transfer is done.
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

			// Brackets the lookup with dsStartOperation and dsFinishOperation for the dsoReadInfo
			// operation.
			dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
			// Only TElAWSS3BaseParams carry bucket, key and headers; null or any other request
			// type is rejected with error 129030.
			if ((reqData == null) || !(reqData instanceof TElAWSS3BaseParams)) {
				throw new EElAWSS3DataStorageError(129030, "Bad parameters");
			}

			// The object is created from the params first and then filled from getObjectInfo.
			// Existence is judged only by that call's status handling.
			Result = new TElAWSS3DataStorageObject(this, ((TElAWSS3BaseParams) (reqData )).getBucketName(), ((TElAWSS3BaseParams) (reqData )).getKey());
			TElStringList metaData  = new TElStringList();

			try
			{
				// Each output of getObjectInfo travels through a one-element array and is copied
				// back into the object after the call.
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

				// Sends a HEAD or ranged GET (or, in embedded mode, reads embedded metadata) and
				// parses content headers, ETag, date, size and x-amz-meta- entries.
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

				// The object counts as secured when plain security metadata came back, or when any
				// metadata entry begins with FSecMetadataID.
				if ((secMetadata != null) && (secMetadata.length > 0)) {
					((TElAWSS3DataStorageObject) (Result )).FSecured = true;
				}

				// Metadata entries are name=value strings, so a prefix match on the whole entry
				// finds the security entry by its name.
				for(int i = 0, lastIndex = metaData.getCount() - 1; i <= lastIndex; i++){
					if (SBStrUtils.stringStartsWith(metaData.getString(i), FSecMetadataID)) {
						((TElAWSS3DataStorageObject) (Result )).FSecured = true;
						break;
					}
				}
			}
			catch (Exception e)
			{
				// The default handler decides whether to rethrow; if it swallows the error, the
				// partly filled object is still returned.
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
		// TElAWSS3BaseParams take priority and also supply extra headers; without them the object
		// itself must be an S3 object, else error 129030.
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
		// DELETE sends no body, so the Version 4 payload hash is the empty-data hash.
		prepareHTTPRequest("DELETE", bucketName, key, "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String baseUrlPrefix = getHTTPPrefix();

		try
		{
			// The URL uses the same encoded key that prepareHTTPRequest signed.
			respCode = FHTTPClient.delete(composeResourceURL(baseUrlPrefix, bucketName, key, ""));
		}
		finally
		{
			finalizeHTTPRequest();
		}

		// Only 204 counts as success; any other status, 200 included, goes to raiseServerError.
		if (respCode != 204) {
			raiseServerError(respCode);
		}

		dsFinishOperation(TSBDataStorageOperation.dsoDelete);
		// The caller's object reference is freed and set to null only after the delete succeeded.
		if (object[0] != null) {
			Object[] os = {object[0]};
			SBUtils.freeAndNil(os);
			object[0] = (TElCustomDataStorageObject) os[0];
		}
	}


	@Override
	public boolean dsGetSecMetadata(TElCustomDataStorageObject obj, DestructibleObject _params, byte[][] secMetadata)
	{
		int i = 0;
		String bucketName = "";
		String key = "";
		byte[] emptyArray = SBUtils.emptyArray();
		boolean result = false;
		TElStringList list = null;
		// Reading the security metadata header form is refused in embedded mode.
		if (FEmbeddedMetadataMode)
			throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
		dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
		// An S3 object supplies bucket and key; otherwise TElAWSS3BaseParams are required. Their
		// extra headers are not forwarded to getObjectInfo.
		if (obj instanceof TElAWSS3DataStorageObject)
		{
			bucketName = ((TElAWSS3DataStorageObject) obj).getBucketName( );
			key =  ((TElAWSS3DataStorageObject) obj).getKey();
		}
		else
		{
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
		
		// Starts empty, so an object without a security entry yields an empty array while result
		// is still true.
		secMetadata[0] = SBUtils.emptyArray();
		try 
		{
			list = new TElStringList();
			
			try 
			{
				String strVal = "", strVal2 = "";
				// Only the metadata list is used; the other outputs go to throwaway arrays.
				getObjectInfo(bucketName, key, null, list, new String[]{strVal}, new String[]{strVal2}, new String[]{strVal}, new String[]{strVal},
						new Date[]{null}, new long[]{0L}, new byte[][]{emptyArray});
				
				for (i = 0; (i <= list.getCount() - 1); i++) 
				{
					String[] name = new String[]{""};
					String[] value = new String[]{""};
					// The first entry whose name equals FSecMetadataID exactly is taken, and its
					// value is base64-decoded into secMetadata[0]; later entries are ignored.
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
			// result is true only when the lookup finished without an exception; an exception
			// swallowed by the default handler leaves it false.
			result = true;
		}
		catch(Exception e) 
		{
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
		// The marker starts empty, so the first request of a fresh listing carries no marker
		// parameter.
		TSBString.assign("").fpcDeepCopy(marker);
		buckets = new TElStringList();
		try 
		{
			// With params, a single bucket is listed with its prefix, delimiter, key limit and
			// saved marker. Without params every bucket from listBuckets is listed in full with no
			// key limit.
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
				// objList is shared across buckets, so objects accumulate; marker carries the
				// continuation point into and out of internalList.
				internalList(buckets.getString(i), objList, prefixes, null,
						prefix, delimiter, remainingKeys, listAll, true, false, marker);
				// The marker is written back to the params after each bucket, which lets listNext
				// resume where this call stopped.
				if (_params instanceof TElAWSS3ObjectListParams)
					((TElAWSS3ObjectListParams) _params).FLastMarker = TSBString.assign(marker);
				
				if (maxKeys > 0)
				{
					// Example: maxKeys 10 and a first bucket that adds 4 objects give
					// remainingKeys 6; once the list holds 10 or more, the remaining buckets are
					// skipped.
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
		
		AwsDataStorageDsRawCopyObjectVars v = new AwsDataStorageDsRawCopyObjectVars();
		progress.fpcDeepCopy(new TSBDataStorageProgressFunc());
		
		// External security metadata cannot be attached in embedded mode, so non-empty secMetadata
		// is rejected before any request.
		if (FEmbeddedMetadataMode && (secMetadata != null) && (secMetadata.length > 0))
			throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
		
		dsStartOperation(TSBDataStorageOperation.dsoCopy);
		
		TElAWSS3ObjectCopyParams _params2 = null;
		// Without copy params, the copy stays in the source bucket under a key generated by
		// getNextKeyName.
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
				do 
				{
					cntPart++;
					// Example: key "k" tries "k.copy", then "k.copy.1", "k.copy.2" and so on; each
					// try costs one objectExists request until a free name is found.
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
			// Copy params name both ends explicitly, and no existence check is made on the target.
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
		
		// The target key must be 1 to 1024 characters long before it is encoded.
		validateKeyName(targetKey);
		
		String encodedKey = encodeKey(targetKey);
		// encodeKey returns a path with one leading slash, which the copy-source header relies on.
		String encodedSourceKey = encodeKey(key);
		
		TElStringList headers = new TElStringList();
		try 
		{
			String[] header = new String[]{""};
			// Copy source has the form "/bucket" + encoded key: bucket "b" and encoded key "/k"
			// give "x-amz-copy-source: /b/k".
			ArrayHelper.concatArray(header, new String[]{"x-amz-copy-source: /", bucketName, encodedSourceKey});
			headers.add(header[0]);
			// COPY keeps the source object's metadata; REPLACE makes the server take the metadata
			// headers added further down instead.
			headers.add(!copyMetadata ? "x-amz-metadata-directive: REPLACE" : "x-amz-metadata-directive: COPY");
			String dateTimeStr = "";
			
			if (_params2 != null)
			{
				// Ordinals 1 and 2 send modified-since and unmodified-since with the date as XML
				// date-time; 3 and 4 send match and none-match with the ETag; any other ordinal
				// adds nothing.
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
				
				// Storage class and caller headers are only added when copy params are present.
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
			
			
			// Metadata headers are built only when REPLACE is used and security metadata is kept
			// outside the object data.
			if (!copyMetadata && !FEmbeddedMetadataMode)
			{
				if ((secMetadata != null) && (secMetadata.length > 0))
				{
					// Security metadata travels as an x-amz-meta-<FSecMetadataID> header whose
					// value is base64 without line breaks.
					String encodedSecMeta = SBEncoding.base64EncodeArray(secMetadata, false);
					header = new String[]{dateTimeStr};
					ArrayHelper.concatArray(header, new String[]{"x-amz-meta-", FSecMetadataID, ": ", encodedSecMeta});
					dateTimeStr = header[0];
					headers.add(dateTimeStr);
				}
				
				TElStringList meta = null;
				// Metadata comes from the params when present, otherwise from the source object,
				// and nothing is sent when both are missing.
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
						// Entries that do not split into name and value are skipped; the others
						// become x-amz-meta- headers.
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
			
			// The copy request body is empty, so its Version 4 payload hash is the empty-data
			// hash.
			byte[] hash = getEmptyDataV4SigHash();
			prepareHTTPRequest("PUT", targetBucketName, encodedKey, "", "", "", hash, headers, FUseVersion4Signatures, null);
			// From here bucketName and key name the target; the PUT URL below is built from them.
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
			// An empty memory stream is sent as the PUT body; the server copies from the source
			// named in the header.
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
			finalizeHTTPRequest();
		}
		
		// Only 200 counts as success for the copy PUT.
		if (res != 200)
			raiseServerError(res);
		
		// A 200 answer can still carry an Error document; processCopyResponse throws in that case
		// and also rejects any root other than CopyObjectResult.
		processCopyResponse(FOutputStream, new int[]{0}, new String[]{""}, new String[]{""}, new String[]{""});
		// The result is fetched again with the unencoded target key (one more request), so its
		// size, ETag and metadata come from the server.
		TElAWSS3DataStorageObject result = acquireObject(bucketName, targetKey);
		
		dsFinishOperation(TSBDataStorageOperation.dsoCopy);
		
		return result;
	}

	@Override
	public void dsRawWriteBlock(TElStream dest, long destOffset, long destCount, byte[] block,
			boolean finalBlock, long[] blockOffset, TElCustomDataStorageObject obj,
			DestructibleObject params, TSBDataStorageProgressFunc progress)
	{
		progress.fpcDeepCopy(new TSBDataStorageProgressFunc());
		// Block writes are refused with error 129026; whole-object writes go through
		// dsRawWriteObject.
		throw new EElAWSS3DataStorageError(129026, "Unsupported operation");
	}

    @Override
    public void dsRawWriteObject(TElStream stream, long count, byte[] secMetaData, TElCustomDataStorageObject storageObject, DestructibleObject params, TSBDataStorageProgressFunc progressFunc) 
    {
        try
        {
            // This private callback copy feeds both the proxy stream and the final progress
            // report.
            TSBDataStorageProgressFunc localProgressFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
            byte[] emptyBuffer = new byte[0];
            byte[] dataHash = new byte[0];
            // A non-empty secMetaData in embedded mode is refused before any request is made.
            if ((FEmbeddedMetadataMode) && (secMetaData != null) && ((secMetaData.length > 0)))
                throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
            byte[] emptyHash = SBUtils.emptyArray();
            dsStartOperation(TSBDataStorageOperation.dsoWrite);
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

            // A null params means the target comes from storageObject; any params must be
            // TElAWSS3ObjectWriteParams for this cast to succeed.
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
                // Only the params branch calls validateKeyName; here the object's key is encoded
                // as it is.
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
                validateKeyName(paramsO.getKey());
                objectKey = encodeKey(paramsO.getKey());
                objectBucketName = paramsO.getBucketName();
                objectContentType = paramsO.getContentType();
            }

            // A count of 0 or less is treated as unknown and the stream size is probed;
            // tryGetStreamSize gives -1 when the size cannot be read.
            if (count <= 0)
                count = tryGetStreamSize(stream);
            boolean smallFile = true;
            // Example with the default threshold of 5 GiB minus one byte: a 10 MiB stream goes in
            // one PUT, while a stream of unknown size (-1) always goes multipart.
            if ((count < 0) || (count >= FMultipartUploadThreshold))
                smallFile = false;

            TElStringList headers = new TElStringList();
            try
            {
                String contentMD5 = "";
                // Without params only the object's content disposition and encoding are sent; with
                // params the caller headers, disposition, encoding and storage class are added.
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
                // Embedded mode with non-empty data was rejected above, so reaching here means the
                // external header form: x-amz-meta-<FSecMetadataID> with a base64 value.
                if ((secMetaData != null) && (secMetaData.length > 0))
                {
                    String secMetadataID = FSecMetadataID;
                    encodedSecMetadata = SBEncoding.base64EncodeArray(secMetaData, false);
                    encodedSecMetadata = "x-amz-meta-" + secMetadataID + ": " + encodedSecMetadata;

                    headers.add(encodedSecMetadata);
                }

                // User metadata comes from params when given, otherwise from the object; each
                // name=value entry becomes an x-amz-meta- header.
                TElStringList objectMetadata = (paramsO == null) ? ((storageObject == null) ? null: ((TElAWSS3DataStorageObject)storageObject).getMetadata()): paramsO.getMetadata();
                if (objectMetadata != null)
                {
                    for (int i = 0; i <= objectMetadata.getCount() - 1; i++)
                    {
                        String metadataItem = objectMetadata.getString(i);

                        // split item key and value
                        String[] metadataItemKey = new String[] {""};
                        String[] metadataItemValue = new String[] {""};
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
                    TSBBoolean tempStream = new TSBBoolean();
                    // Data is first copied to a temporary stream so it can be hashed, then rewound
                    // and sent; tempStream says whether that copy must be freed afterwards.
                    TElStream streamCopy = createTemporaryStream(tempStream);
                    try
                    {
                        byte[][] md5Hashes = new byte[1][];
                        ArrayHelper.initArrays(md5Hashes, 0);
                        md5Hashes[0] = emptyHash;

                        byte[][] v4Hashes = new byte[1][];
                        ArrayHelper.initArrays(v4Hashes, 0);
                        v4Hashes[0] = dataHash;

                        // One pass copies count bytes and computes both the algorithm 28930 digest
                        // (used below for Content-MD5) and the Version 4 payload hash.
                        SBAWSDataStorage.copyStreamAndCalculateHashes(stream, count, streamCopy, 28930, FVersion4SignatureHashAlgorithm, md5Hashes, v4Hashes);
                        byte[] md5hash = md5Hashes[0];
                        byte[] v4hash = v4Hashes[0];

                        // The copy left the position at its end, so it is rewound before being
                        // sent.
                        streamCopy.setPosition(0);
                        if (getUseCRCCheck())
                        {
                            contentMD5 = SBEncoding.base64EncodeArray(md5hash, false);
                            headers.add("Content-MD5: " + contentMD5);
                        }
                        // The payload hash passed here is the one just computed over the copy, so
                        // the signed hash matches the bytes sent.
                        prepareHTTPRequest("PUT", objectBucketName, objectKey, "", objectContentType, contentMD5, v4hash, headers, FUseVersion4Signatures, null);
                        // The proxy reports upload progress as the client reads the copy.
                        TElStream proxyStream = createProxyStream(streamCopy, count, true, localProgressFunc);
                        try
                        {
                            int putResult;
                            try
                            {
                                // finalizeHTTPRequest runs even when the PUT throws, so the
                                // client's header hook is always restored.
                                putResult = FHTTPClient.put(composeResourceURL(getHTTPPrefix(), objectBucketName, objectKey, ""), proxyStream, false);
                            }
                            finally
                            {
                                finalizeHTTPRequest();
                            }

                            if (putResult != 200)
                                raiseServerError(putResult);
                            // The new object's ETag is read from the PUT response headers.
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
                    // The proxy wraps the caller's stream directly, so parts are read from it
                    // without a full temporary copy.
                    TElStream proxyStream = createProxyStream(stream, count, true, localProgressFunc);
                    try
                    {
                        int postResult;
                        try
                        {
                            // The initiate request has an empty body; its XML answer in
                            // FOutputStream carries the upload ID.
                            postResult = FHTTPClient.post(composeResourceURL(getHTTPPrefix(), objectBucketName, objectKey, "?uploads"), "");
                        }
                        finally
                        {
                            finalizeHTTPRequest();
                        }

                        if (postResult != 200)
                            raiseServerError(postResult);

                        // Must run right after the POST, before the next prepareHTTPRequest
                        // truncates FOutputStream.
                        String uploadID = processMultipartUploadInitiateResult(FOutputStream);
                        TElStringList uploadETags = new TElStringList();
                        try
                        {
                            try
                            {
                                // A part is never smaller than 5 MiB: a configured part size of 1
                                // MiB still yields 5 MiB parts, while 8 MiB is kept.
                                long partSizeLimit = SBUtils.max(FMultipartUploadPartSize, 5 * 1024 * 1024);

                                boolean EOF = false;
                                // 64 KiB read buffer reused for every chunk.
                                byte[] buffer = (byte[])ArrayHelper.resizeArray(emptyBuffer, new byte[65536], false, true);
                                int partNumber = 1;
                                // One memory stream is reused for every part and truncated at the
                                // start of each pass.
                                TElMemoryStream partStream = new TElMemoryStream();
                                try
                                {
                                    while (!EOF)
                                    {
                                        partStream.setLength(0);
                                        TElHashFunction partHashing = null;
                                        // With Version 4 signing each part gets its own payload
                                        // hash; otherwise dataHash keeps its earlier value.
                                        if (FUseVersion4Signatures)
                                            partHashing = new TElHashFunction(FVersion4SignatureHashAlgorithm, (TElCustomCryptoProvider) null);
                                        try
                                        {
                                            // Reads until the part is full or the source gives no
                                            // more data. Example: a 12 MiB source with 5 MiB parts
                                            // gives parts of 5, 5 and 2 MiB, and the third pass
                                            // sets EOF.
                                            while ((!EOF) && (SBStreams.streamSize(partStream) < partSizeLimit))
                                            {
                                                // Never asks for more than the room left in the
                                                // current part, so a part never exceeds
                                                // partSizeLimit.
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
                                            // Each attempt rewinds the part so a retry resends it
                                            // from the start.
                                            partStream.setPosition(0);
                                            // partNumber starts at 1 and grows by one per part;
                                            // uploadId ties the part to the initiated upload.
                                            String resourceURL = "?partNumber=" + SBStrUtils.intToStr(partNumber) + "&uploadId=" + uploadID;

                                            // Part requests carry no caller headers and no
                                            // Content-MD5; only the part's payload hash is signed.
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
                                        // When every attempt failed, the status of the last
                                        // attempt is reported.
                                        if (postResult != 200)
                                            raiseServerError(postResult);

                                        String ETag = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "ETag");
                                        // ETags are kept in part order, and the completion body
                                        // numbers them by position, which matches partNumber.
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
                                    // Completion sits in a finally block, so it is sent even when
                                    // a part upload threw.
                                    String completeBody = "<CompleteMultipartUpload>";
                                    // Example with two parts: the body becomes
                                    // <CompleteMultipartUpload> followed by a Part element holding
                                    // PartNumber 1 and the first ETag, then one with PartNumber 2,
                                    // then the closing tag.
                                    for (int i = 0; i <= uploadETags.getCount() - 1; i++)
                                        completeBody = completeBody + "<Part><PartNumber>" + SBStrUtils.intToStr(i + 1) + "</PartNumber><ETag>" + uploadETags.getString(i) + "</ETag></Part>";
                                    completeBody = completeBody + "</CompleteMultipartUpload>";

                                    String resourceURL = "?uploadId=" + uploadID;
                                    // The Version 4 payload hash covers exactly the XML text that
                                    // is posted.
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
                                    // A completion failure swallowed by the default handler leaves
                                    // postResult to the check after the ETag list is freed.
                                    if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                                        throw E;
                                }
                            }
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[] {uploadETags});
                            // A non-200 status from the last request of the sequence, completion
                            // included, is raised after the ETag list has been freed.
                            if (postResult != 200)
                                raiseServerError(postResult);
                        }
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {proxyStream});
                    }
                }

                // The new ETag is copied into params and into the S3 object; an empty ETag leaves
                // both unchanged.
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

            // The final report uses count as both values; for an upload of unknown size that count
            // is still -1.
            reportProgress(localProgressFunc, TSBDataStorageOperation.dsoWrite, count, count);
            dsFinishOperation(TSBDataStorageOperation.dsoWrite);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

  @Override
  public void dsReleaseObject(TElCustomDataStorageObject[] obj, DestructibleObject sender){
    Object tempvar = obj[0];
    // Only S3 objects are accepted; null or any other type is rejected with error 129030.
    TElAWSS3DataStorageObject Obj = (tempvar instanceof TElAWSS3DataStorageObject) ? (TElAWSS3DataStorageObject)tempvar : (TElAWSS3DataStorageObject) null;
    if (Obj == null){
      throw new EElAWSS3DataStorageError(129030, "Bad parameters");
    }
    Object[] objRef = {Obj};
    SBUtils.freeAndNil(objRef);
    obj[0] = (TElCustomDataStorageObject) objRef[0];
  }

  @Override
  public void dsSetSecMetadata(byte[] data, TElCustomDataStorageObject obj, DestructibleObject sender){
    // Security metadata cannot be written on its own here; error 129026 is always raised.
    throw new EElAWSS3DataStorageError(129026, "Unsupported operation");
  }

  public final String getBucketACL(String bucketName){
    // Sends no extra headers; the result is the ACL XML text.
    return getBucketACL(bucketName, (TElStringList) null);
  }

  public final String getBucketLocation(String bucketName){
    return getBucketLocation(bucketName, null);
  }

  public final void getBucketNotificationConfiguration(String bucketName, TElStringList url, TElStringList eventType){
    getBucketNotificationConfiguration(bucketName, url, eventType, null);
  }

  public final String getBucketPaymentConfiguration(String bucketName){
    return getBucketPaymentConfiguration(bucketName, null);
  }

  public final String getBucketPolicy(String bucketName){
    return getBucketPolicy(bucketName, null);
  }

  /**
   * Delegates with no extra headers; the local bvEnabled value plays no part in the result.
   */
  public final TSBAWSS3BucketVersioning getBucketVersioning(String bucketName){
    TSBAWSS3BucketVersioning bvEnabled = TSBAWSS3BucketVersioning.bvEnabled;
    return getBucketVersioning(bucketName, null);
  }

  public final void getBucketWebSiteConfiguration(String bucketName, TSBString indexDocument, TSBString errorDocument){
    getBucketWebSiteConfiguration(bucketName, indexDocument, errorDocument, null);
  }

  public final String getLocalETag(String objectName){
    throw new EElAWSS3DataStorageError(129033, "Not implemented");
  }

  public final String getObjectACL(String bucketName, String objectKey){
    return getObjectACL(bucketName, objectKey, (TElStringList) null);
  }

  public final void getObjectTorrent(String bucketName, String objectKey, TElStream data){
    getObjectTorrent(bucketName, objectKey, null, data);
  }

  public final String getRemoteETag(String bucketName, String objectName){
    return getRemoteETag(bucketName, objectName, null);
  }

  /**
   * Installed by prepareHTTPRequest as the client's prepared-headers handler for Version 4
   * requests. It receives the final header list, computes the Authorization value from it, appends
   * that header, and then forwards to the handler that was installed before.
   */
  public final void handleHTTPClientPrepareHeadersForV4Signing(DestructibleObject sender, TElStringList headers){
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
      if (headers != null){
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPrepareHeadersForV4Signing", "Headers:");
        for (int i = 0, stop = headers.getCount() - 1; i <= stop; i++){
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPrepareHeadersForV4Signing", headers.getString(i));
        }
      }
    }
    // headers must hold the request line as entry 0 and the x-amz-date header, both read by
    // calculateAuthValueV4.
    String authStr = calculateAuthValueV4(headers);
    String[] valueAuthorization = new String[1];
    ArrayHelper.initStringArray(valueAuthorization, 0);
    valueAuthorization[0] = "";
    ArrayHelper.concatPair("Authorization: ", authStr, valueAuthorization);
    headers.add(valueAuthorization[0]);
    // Forwarding keeps any handler set by the application in effect.
    if (FOriginalPreparedHeaders.method.method != null){
      FOriginalPreparedHeaders.invoke(sender, headers);
    }
  }

  /**
   * Installed for Version 2 requests, where Authorization was set in advance; it only logs the
   * headers and forwards to the saved handler.
   */
  public final void handleHTTPClientPreparedHeadersDummy(DestructibleObject sender, TElStringList headers){
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
      if (headers != null){
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPreparedHeadersDummy", "Headers:");
        for (int i = 0, stop = headers.getCount() - 1; i <= stop; i++){
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPreparedHeadersDummy", headers.getString(i));
        }
      }
    }
    if (FOriginalPreparedHeaders.method.method != null){
      FOriginalPreparedHeaders.invoke(sender, headers);
    }
  }

  /**
   * Upload progress: the count is reported before this chunk is added, so each report lags one
   * chunk behind.
   */
  public final void handleProxyAfterRead(DestructibleObject sender, long bytesProcessed){
    reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
    FProxyProcessed += bytesProcessed;
  }

  /**
   * Download progress: with an unknown total, the response Content-Length becomes the total on the
   * first call, and a 0 report opens the sequence.
   */
  public final void handleProxyAfterWrite(DestructibleObject sender, long bytesProcessed){
    if (FProxyTotal == -1){
      FProxyTotal = FHTTPClient.getContentLength();
      if (FProxyProcessed == 0){
        reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
      }
    }
    FProxyProcessed += bytesProcessed;
    reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
  }

  /**
   * Runs one or more GET bucket requests and parses each into objects and prefixes. With listAll
   * the stored marker is ignored and requests repeat while a next marker comes back; otherwise one
   * request starts at marker and the next marker is written back. With listBuckets the body is not
   * parsed and only the status is returned, which bucketExists uses with handleErrors false so a
   * 404 reaches it.
   */
  public final int internalList(String bucketName, TElDataStorageObjectList objects, TElStringList prefixes, TElStringList headers, String keyPrefix, String separator, int maxKeys, boolean listAll, boolean handleErrors, boolean listBuckets, TSBString marker){
    String queryParams = "";
    String queryPath = "";
    int result = 0;
    TSBString lastMarker = new TSBString();
    int objCount = 0;
    String searchMarker = "";
    boolean hasParams = false;
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
      String[] logLine = new String[1];
      ArrayHelper.initStringArray(logLine, 0);
      logLine[0] = "";
      ArrayHelper.concatPair("BucketName: ", bucketName, logLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", logLine[0]);
      if (headers != null){
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "Headers:");
        for (int i = 0, stop = headers.getCount() - 1; i <= stop; i++){
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", headers.getString(i));
        }
      }
      logLine = new String[1];
      ArrayHelper.initStringArray(logLine, 0);
      logLine[0] = "";
      ArrayHelper.concatPair("KeyPrefix: ", keyPrefix, logLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", logLine[0]);
      logLine = new String[1];
      ArrayHelper.initStringArray(logLine, 0);
      logLine[0] = "";
      ArrayHelper.concatPair("Delimiter: ", separator, logLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", logLine[0]);
      logLine = new String[1];
      ArrayHelper.initStringArray(logLine, 0);
      logLine[0] = "";
      ArrayHelper.concatPair("MaxKeys: ", SBStrUtils.intToStr(maxKeys), logLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", logLine[0]);
      logLine = new String[1];
      ArrayHelper.initStringArray(logLine, 0);
      logLine[0] = "";
      ArrayHelper.concatPair("ListAll: ", SBUtils.sbBoolToStr(listAll), logLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", logLine[0]);
    }
    if (listAll){
      searchMarker = "";
    }
    else {
      // Without listAll the listing continues from the caller's marker.
      searchMarker = TSBString.assign(marker);
    }
    // Parameters are built when there is a prefix, a marker or a key limit; prefix and delimiter
    // are then both sent, even when empty.
    hasParams = (keyPrefix != null) && (keyPrefix.length() > 0) || (searchMarker != null) && (searchMarker.length() > 0) || maxKeys > 0;
    while (true) {
      queryParams = "";
      if (hasParams){
        queryParams = "";
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        String[] paramParts = new String[4];
        ArrayHelper.initStringArray(paramParts, 0);
        paramParts[0] = queryParams;
        paramParts[1] = "prefix=";
        paramParts[2] = SBEncoding.urlEncode(keyPrefix);
        paramParts[3] = "&";
        ArrayHelper.concatAll(paramsRef, paramParts);
        queryParams = paramsRef[0];
      }
      if (hasParams){
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        String[] paramParts = new String[4];
        ArrayHelper.initStringArray(paramParts, 0);
        paramParts[0] = queryParams;
        paramParts[1] = "delimiter=";
        paramParts[2] = SBEncoding.urlEncode(separator);
        paramParts[3] = "&";
        ArrayHelper.concatAll(paramsRef, paramParts);
        queryParams = paramsRef[0];
      }
      if ((searchMarker != null) && (searchMarker.length() > 0)){
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        String[] paramParts = new String[4];
        ArrayHelper.initStringArray(paramParts, 0);
        paramParts[0] = queryParams;
        paramParts[1] = "marker=";
        paramParts[2] = SBEncoding.urlEncode(searchMarker);
        paramParts[3] = "&";
        ArrayHelper.concatAll(paramsRef, paramParts);
        queryParams = paramsRef[0];
      }
      if (maxKeys > 0){
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        String[] paramParts = new String[4];
        ArrayHelper.initStringArray(paramParts, 0);
        paramParts[0] = queryParams;
        paramParts[1] = "max-keys=";
        paramParts[2] = SBStrUtils.intToStr(maxKeys);
        paramParts[3] = "&";
        ArrayHelper.concatAll(paramsRef, paramParts);
        queryParams = paramsRef[0];
      }
      if ((queryParams != null) && (queryParams.length() > 0)){
        // drop the trailing '&' and start the query with '?'
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        // Example: "prefix=a&delimiter=&max-keys=1&" becomes "?prefix=a&delimiter=&max-keys=1".
        ArrayHelper.concatPair("?", SBStrUtils.stringSubstring(queryParams, 1, (queryParams == null ? 0 : queryParams.length()) - 1), paramsRef);
        queryParams = paramsRef[0];
      }
      queryPath = "";
      // The Version 2 signature covers bucket and "/" only; the listing query is appended to the
      // URL afterwards.
      prepareHTTPRequest("GET", bucketName, "/", "", "", "", getEmptyDataV4SigHash(), headers, this.FUseVersion4Signatures, null);
      if ((queryParams != null) && (queryParams.length() > 0)){
        String[] paramsRef = new String[1];
        ArrayHelper.initStringArray(paramsRef, 0);
        paramsRef[0] = queryParams;
        // The leading "/" turns the query into the resource part handed to composeResourceURL.
        ArrayHelper.concatPair("/", queryParams, paramsRef);
        queryParams = paramsRef[0];
      }
      String tempObj8 = getHTTPPrefix();
      try {
        queryPath = composeResourceURL(tempObj8, bucketName, queryParams, "");
        result = FHTTPClient.get(queryPath);
      }
      finally {
        String[] pathRef = new String[1];
        ArrayHelper.initStringArray(pathRef, 0);
        pathRef[0] = queryPath;
        SBUtils.releaseString(pathRef);
        queryPath = pathRef[0];
        finalizeHTTPRequest();
      }
      // With handleErrors false a failed status is returned to the caller instead of raised.
      if ((result != 200) && handleErrors){
        raiseServerError(result);
      }
      if (!listBuckets){
        String[] markerRef = new String[1];
        ArrayHelper.initStringArray(markerRef, 0);
        markerRef[0] = searchMarker;
        int[] countRef = {objCount};
        // processObjectList replaces searchMarker with the next marker, which is empty when the
        // listing is complete.
        processObjectList(bucketName, this.FOutputStream, objects, prefixes, markerRef, countRef);
        searchMarker = markerRef[0];
        objCount = countRef[0];
        if (listAll){
          if (!((searchMarker != null) && (searchMarker.length() != 0))){
            break;
          }
        }
        else {
          // A single-page listing hands its next marker back to the caller for the following call.
          TSBString.assign(searchMarker).fpcDeepCopy(marker);
          break;
        }
        if (maxKeys > 0){
          maxKeys -= maxKeys;
          if (!(maxKeys > 0)){
            break;
          }
        }
      }
      else {
        // A bucket-existence probe stops after the first request without parsing.
        break;
      }
    }
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
      if (objects != null){
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "Objects:");
        for (int i = 0, stop = objects.getCount() - 1; i <= stop; i++){
          Object tempvar = objects.getObject(i);
          TElCustomDataStorageObject tempObj = (tempvar instanceof TElCustomDataStorageObject) ? (TElCustomDataStorageObject)tempvar : (TElCustomDataStorageObject) null;
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", tempObj.getName());
        }
      }
      if (prefixes != null){
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "Prefixes:");
        for (int i = 0, stop = prefixes.getCount() - 1; i <= stop; i++){
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", prefixes.getString(i));
        }
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", StringConcatHelper.concatTo("Marker: ", marker, lastMarker, lastMarker));
    }
    return result;
  }

  public final boolean isRequesterPaysBucket(String bucketName){
    return isRequesterPaysBucket(bucketName, null);
  }

  public final void list(String bucketName, TElDataStorageObjectList objects){
    list(bucketName, objects, null);
  }

  public final void listBuckets(TElStringList bucketNames){
    listBuckets(bucketNames, null);
  }

  public final TElAWSS3DataStorageListState listInit(String bucketName){
    TElAWSS3DataStorageListState Result;
    // A fresh state with no prefix, delimiter, prefix list or headers; the first listNext starts
    // from the beginning.
    Result = new TElAWSS3DataStorageListState(bucketName, "", "", null, null);
    return Result;
  }

  public final void listNext(TElAWSS3DataStorageListState state, TElDataStorageObjectList objects){
    listNext(state, objects, -1);
  }

  public final boolean objectExists(String bucketName, String objectName){
    return objectExists(bucketName, objectName, null);
  }

    /**
     * Parses a ListBucketResult body. Each Contents child becomes an object added to objectList,
     * each CommonPrefixes child adds its prefix to prefixList when one is given, and IsTruncated
     * decides nextMarker.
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
        
        // keysReturned counts each child node of the root visited by the loop below.
        keysReturned[0] = 0;
        TElXMLDOMDocument document = new TElXMLDOMDocument();
        try 
        {
            // The body is read as UTF-8 from the stream's current position; finalizeHTTPRequest
            // already rewound FOutputStream.
            document.loadFromStream(response, false, (short) 4, "utf-8", false);
            if (SBStrUtils.compareStr(document.getDocumentElement().getLocalName(), "ListBucketResult") != 0)
                throw new EElAWSS3Error(129035, "Unexpected message");
            
            final TElXMLDOMNodeList listEntries = document.getDocumentElement().getChildNodes();
            if (listEntries != null)
            {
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
                            // With the detailed-list option each key costs an extra acquireObject
                            // request; the listing values set below then overwrite that object's
                            // size, ETag and date.
                            if (detailedList == (FOptions & detailedList))
                                cobj = acquireObject(bucket, name);
                            else
                                cobj = new TElAWSS3DataStorageObject(this, bucket, name);
                            
                            cobj.FLastModified = SBXMLUtils.xmlStringToDateTime(lastModifiedXML);
                            cobj.FETag = etagXML;
                            // A missing or non-numeric Size becomes -1.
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
                                if ((prefix != null) && (prefix.length() > 0))
                                    prefixList.add(prefix);
                                
                            } 
                        
                        keysReturned[0] = keysReturned[0] + 1;
                    } while(index > i);
                } 
            } 
            
            // An empty nextMarker tells internalList the listing is complete.
            nextMarker[0] = "";
            final TElXMLDOMNode truncatedNode = document.getDocumentElement().findNode("IsTruncated");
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
                final Object[] m = new Object[]{document};
                SBUtils.freeAndNil(m);
                document = (TElXMLDOMDocument) m[0];
            } 
        } 
        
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
        // Unconditional read with no extra headers; the content type, ETag and date holders are
        // created here and discarded.
        readBlock(bucket, objectName, data, seek, size, actualSize, TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", null, null, lastModifiedDate, etag, contentType);
    }

    public final void readObject(String bucket, String objectName, TElStream data) throws ClassNotFoundException
    {
        final TSBString etag = new TSBString();
        final TSBString lastModified = new TSBString();
        final TSBString contentType = new TSBString();
        readObject(bucket, objectName, data, TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", null, null, etag, lastModified, contentType);
    }

    public final void refreshObject(TElAWSS3DataStorageObject object)
    {
        refreshObject(object, null);
    }

    /**
     * Calls a copy of the callback with a fresh cancel flag; setting the flag to true makes this
     * throw error 129042, which aborts the operation in progress. An unset callback does nothing.
     */
    public final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long done, long total)
    {
        final TSBBoolean cancel = new TSBBoolean();
        final TSBDataStorageProgressFunc progressFuncCopy = ProgressFuncCopier.copyProgressFunc(progressFunc);
        if (progressFuncCopy.method.method != null)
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
        final String[] outputs = new String[1];
        ArrayHelper.initStringRef(outputs, 0);
        outputs[0] = "";
        writeObject(bucketName, objectName, stream, contentType, contentEncoding, contentMD5, cacheControl, metadata, grants, securityHandler, outputs);
    }

    public final TElAWSS3DataStorageObject acquireObject(String bucketName, String objectName, TElStringList headers)
    {
        // Temporary params carry bucket, key and headers into dsAcquireObject and are freed even
        // on error.
        TElAWSS3BaseParams params = new TElAWSS3BaseParams(bucketName, objectName, headers);
        try 
        {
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
        // Lists at most one key at the bucket root without parsing and without raising, so the
        // status alone decides: 200 true, 404 false, anything else raises.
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

    public final TElCustomDataStorageObject copyObject(String srcBucketName, String srcObjectName, String destBucketName, String destObjectName, TSBAWSS3ReadObjectCondition condition, Date date, String eTag, String versionId, boolean raw, TElStringList headers, TElStringList outputHeaders)
    {
        try 
        {
            TElAWSS3ObjectCopyParams params = new TElAWSS3ObjectCopyParams(destBucketName, destObjectName, srcBucketName, srcObjectName, condition, date, eTag, versionId, null, headers);
            TElCustomDataStorageObject result;
            try 
            {
                // Non-raw copies go through dsCopyObject; raw copies call dsRawCopyObject with no
                // security metadata and copyMetadata true, so the server keeps the source
                // metadata.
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
            throw rethrow$(undeclared);
        } 
    }

    public final TElAWSS3DataStorageBucket createBucket(String bucketName, String region)
    {
        return createBucket(bucketName, region, (TElStringList) null);
    }

    public final TElAWSS3DataStorageObject createObject(String bucketName, String objectName, String contentType, String contentEncoding, String contentMD5, String cacheControl, TElStringList metadata, TElStringList grants, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
    {
        // With overwrite off, an existing object stops creation before any data is sent.
        if (!FOverwrite && objectExists(bucketName, objectName))
            throw new EElAWSS3DataStorageError(129032, "Object already exists");
        
        // The object is created by writing an empty stream and then fetched again with
        // acquireObject to fill its properties.
        TElMemoryStream ms = new TElMemoryStream();
        try 
        {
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
        // The bucket resource is "/" and the request has no body.
        prepareHTTPRequest("DELETE", bucketName, "/", "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
        final String prefix = getHTTPPrefix();
        int statusCode;
        try 
        {
            statusCode = FHTTPClient.delete(composeResourceURL(prefix, bucketName, "/", ""));
        } 
        finally
        {
            finalizeHTTPRequest();
        } 
        
        // Only 204 counts as success for deleting a bucket.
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
        
        // Either 200 or 204 is accepted for removing a policy.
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
        
        if ((statusCode != 200) && (statusCode != 204))
            raiseServerError(statusCode);
    }

    public final void deleteObject(String bucketName, String objectName, TElStringList headers)
    {
        TElAWSS3BaseParams params = new TElAWSS3BaseParams(bucketName, objectName, headers);
        try 
        {
            // A one-element array with null lets dsDeleteObject work from the params alone.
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
	
	@Override
	public void dsRawReadBlock(long offset, long size, TElStream stream, long[] bytesRead, TElCustomDataStorageObject obj, DestructibleObject request, TSBDataStorageProgressFunc progress) {
		try {
			String key;
			String bucketName;
			TElStringList headers;
			TElAWSS3DataStorageObject awsobj;
			String range;
			String  etag;
			// A private copy of the callback is used for the proxy and the progress reports below.
			TSBDataStorageProgressFunc prf = ProgressFuncCopier.copyProgressFunc(progress);
			if ( ( SBDumper.Dumper != null) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) )
			{
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Offset: ", SBStrUtils.intToStr(offset), msg);
				SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg[0]);
				String[] msg1 = new String[1];
				ArrayHelper.initStrings(msg1, 0);
				msg1[0] = "";
				ArrayHelper.concat("Size: ", SBStrUtils.intToStr(size), msg1);
				SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg1[0]);
			}
			dsStartOperation(TSBDataStorageOperation.dsoRead);
			// A null request means the object supplies bucket and key; a non-null request must be
			// TElAWSS3ObjectReadParams.
			TElAWSS3ObjectReadParams params = (TElAWSS3ObjectReadParams) request;
			if ( params == null ) {
			  if (obj instanceof TElAWSS3DataStorageObject) {
	             awsobj = (TElAWSS3DataStorageObject) obj;
			  } else throw new EElAWSS3DataStorageError( 129030, "Bad parameters" );
			  if ( ( SBDumper.Dumper != null) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) ) {
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Key: ", awsobj.getKey(), msg);
			  	SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg[0]);
				String[] msg1 = new String[1];
				ArrayHelper.initStrings(msg1, 0);
				msg1[0] = "";
				ArrayHelper.concat("BucketName: ", awsobj.getBucketName(), msg1);
			  	SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg1[0]);
			  }
			  // Keys are encoded with encodeKey, so the path starts with one slash.
			  key = encodeKey(((TElAWSS3DataStorageObject)awsobj).getKey());
			  bucketName =  ((TElAWSS3DataStorageObject)awsobj).getBucketName();
			} else {
				if ( ( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) ) {
					String[] msg = new String[1];
					ArrayHelper.initStrings(msg, 0);
					msg[0] = "";
					ArrayHelper.concat("Key: ", params.getKey(), msg);
					SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg[0]);
					String[] msg1 = new String[1];
					ArrayHelper.initStrings(msg1, 0);
					msg1[0] = "";
					ArrayHelper.concat("BucketName: ", params.getBucketName(), msg1);
					SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg1[0]);
				}
				key = encodeKey(params.getKey());
				bucketName =  params.getBucketName();
			}
			// The proxy wraps the destination; a size of -1 means the total is learned from
			// Content-Length on the first write.
			TElStream ps = createProxyStream( stream, size, false, prf);
			try 
			{
				headers = new TElStringList();
				try 
				{
					if (( params != null ) && ( params.getHeaders() != null ))
					{
						for ( int i = 0; i < params.getHeaders().getCount(); i++ )
							headers.add( params.getHeaders().getString(i) );
					}

					// -1 means not given; with both offset and size at -1 no Range header is sent
					// and the whole object is read.
					if ( ( offset != -1 ) || ( size != -1 ) )
					{
						if ( offset == -1 )
							offset = 0;
						String[] rangeOut = new String[1];
						ArrayHelper.initStrings(rangeOut, 0);
						rangeOut[0] = "bytes=";
						String[] rangeParts = new String[3];
						ArrayHelper.initStrings(rangeParts, 0);
						rangeParts[0] = "bytes=";
						rangeParts[1] = SBStrUtils.intToStr(offset);
						rangeParts[2] = "-";
						ArrayHelper.concatAll(rangeOut, rangeParts);
						range = rangeOut[0];
						if ( size != -1 )
						{
							String[] rangeEnd = new String[1];
							ArrayHelper.initStrings(rangeEnd, 0);
							rangeEnd[0] = range;
							// Example: offset 100 and size 50 give "bytes=100-149"; offset 100
							// with size -1 gives the open range "bytes=100-"; offset -1 with size
							// 50 gives "bytes=0-49".
							ArrayHelper.concat(range, SBStrUtils.intToStr(offset + size - 1), rangeEnd);
							range = rangeEnd[0];
						}
						String[] rangeHeader = new String[1];
						ArrayHelper.initStrings(rangeHeader, 0);
						rangeHeader[0] = "";
						ArrayHelper.concat("Range:", range, rangeHeader);
						headers.add( rangeHeader[0] );
					}

					// Conditions map by ordinal: 3 gives If-Match and 4 If-None-Match with the
					// ETag; 1 gives If-Modified-Since and 2 If-Unmodified-Since with the date as
					// XML date-time.
					if (( params != null ) && ( params.getCondition().fpcOrdinal() == 3 ))
					{
						String[] cond = new String[1];
						ArrayHelper.initStrings(cond, 0);
						cond[0] = "";
						ArrayHelper.concat("If-Match: ", params.getETag(), cond);
						headers.add( cond[0] );
					}
					else
					  if (( params != null ) && ( params.getCondition().fpcOrdinal() == 1 ))
					  {
							String date = SBXMLUtils.dateTimeToXMLString(params.getDateTime());
							String[] cond = new String[1];
							ArrayHelper.initStrings(cond, 0);
							cond[0] = "";
							ArrayHelper.concat("If-Modified-Since: ", date, cond);
							headers.add( cond[0] );
					  }
					else
					  if (( params != null ) && ( params.getCondition().fpcOrdinal() == 4 ))
					  {
							String[] cond = new String[1];
							ArrayHelper.initStrings(cond, 0);
							cond[0] = "";
							ArrayHelper.concat("If-None-Match: ", params.getETag(), cond);
							headers.add( cond[0] );
					  }
					else
					  if (( params != null ) && ( params.getCondition().fpcOrdinal() == 2 ))
					  {
							String date = SBXMLUtils.dateTimeToXMLString(params.getDateTime());
							String[] cond = new String[1];
							ArrayHelper.initStrings(cond, 0);
							cond[0] = "";
							ArrayHelper.concat("If-Unmodified-Since: ", date, cond);
							headers.add( cond[0] );
					  }

					byte[] emptydata_v4hash = getEmptyDataV4SigHash();
					boolean test = FUseVersion4Signatures;
					// The response body streams straight into the proxy instead of FOutputStream.
					prepareHTTPRequest("GET", bucketName, key, "", "", "", emptydata_v4hash, headers, test, ps);
				} finally
				{
					Object[] ref = { headers };
					SBUtils.freeAndNil(ref);
					headers = (TElStringList) ref[0];
				}
				
				// An unknown total (-1) is reported before the transfer starts.
				reportProgress( prf, TSBDataStorageOperation.dsoRead, -1, 0 );
				String url = getHTTPPrefix();
				int rcode;
				try 
				{
					rcode = FHTTPClient.get(composeResourceURL(url, bucketName, key, ""));
				} finally
				{
					finalizeHTTPRequest();
				}
				
				// 206 is the normal answer to a Range request, so it counts as success next to
				// 200.
				if (( rcode != 200 ) && ( rcode != 206 ))
					raiseServerError(rcode);

			} finally
			{
				Object[] ref = { ps };
				SBUtils.freeAndNil(ref);
				ps = (TElStream) ref[0];
			}
			
			// An empty body causes no proxy writes, so a zero report is made here instead.
			if ( FHTTPClient.getContentLength() == 0 )
				reportProgress( prf, TSBDataStorageOperation.dsoRead, 0, 0 );

			// Starts from the destination stream's full size; a Content-Range header below
			// replaces it with the length of the returned range.
			bytesRead[0] = SBStreams.streamSize(stream);
			headers = new TElStringList();
			try 
			{
				// collect user metadata as name=value pairs
				for ( int i = 0; i < FAWSHeaders.getCount(); i++ )
				{
					if (SBStrUtils.stringStartsWith(FAWSHeaders.getString(i), "x-amz-meta-"))
					{
						// Position 12 (1-based) skips the 11-character "x-amz-meta-" prefix; the
						// rest is split at ':' into name and value, which are stored as
						// name=value.
						String value = SBStrUtils.stringSubstring(FAWSHeaders.getString(i), 12);
						String[] nameOut = new String[1];
						ArrayHelper.initStrings(nameOut, 0);
						String[] valueOut = new String[1];
						ArrayHelper.initStrings(valueOut, 0);
						if (SBStrUtils.stringSplitPV(value, nameOut, valueOut, ':'))
						{
							String name = SBStrUtils.stringTrim(nameOut[0]);
							value = SBStrUtils.stringTrim(valueOut[0]);
							String[] pair = new String[1];
							ArrayHelper.initStrings(pair, 0);
							pair[0] = "";
							String[] pairParts = new String[3];
							ArrayHelper.initStrings(pairParts, 0);
							pairParts[0] = name;
							pairParts[1] = "=";
							pairParts[2] = value;
							ArrayHelper.concatAll(pair, pairParts);
							headers.add( pair[0] );
						}
					}
				}

				// Metadata goes to params when they carry a list, otherwise to the object;
				// existing entries are cleared first.
				if (( params != null ) && ( params.getMetadata() != null ))
				{
					params.getMetadata().clear();
					params.getMetadata().assign(headers);
				}
				else if(( obj != null) &&  ((TElAWSS3DataStorageObject) obj).getMetadata() != null)
				{
					 ((TElAWSS3DataStorageObject) obj).getMetadata().clear();
					((TElAWSS3DataStorageObject) obj).getMetadata().assign(headers);
				}

			} finally
			{
				Object[] ref = { headers };
				SBUtils.freeAndNil(ref);
				headers = (TElStringList) ref[0];
			}
			
			String ctype = "";
			String cdispos = "";
			String cencoding = "";
			etag = "";
			for ( int i = 0; i < FHTTPClient.getResponseHeaders().getCount(); i++ )
			{
				String value = FHTTPClient.getResponseHeaders().getString(i);
				String[] nameOut = new String[1];
				ArrayHelper.initStrings(nameOut, 0);
				String[] valueOut = new String[1];
				ArrayHelper.initStrings(valueOut, 0);
				if (SBStrUtils.stringSplitPV(value, nameOut, valueOut, ':'))
				{
					String name = SBStrUtils.stringTrim(nameOut[0]);
					value = SBStrUtils.stringTrim(valueOut[0]);
					if (SBStrUtils.compareStr(name, "Content-Range") == 0)
					{
						// value has the form "bytes first-last/total"
						String tmp = SBStrUtils.stringSubstring(value, SBStrUtils.stringIndexOf(value, ' ') + 1);
						int p = SBStrUtils.stringIndexOf(tmp, '-');
						String val1 = SBStrUtils.stringSubstring(tmp, 1, p - 1);
						long first = SBStrUtils.strToInt64Def(val1, -1);
						tmp = SBStrUtils.stringSubstring(tmp, p + 1, (tmp == null ? 0 : tmp.length()) - p);
						p = SBStrUtils.stringIndexOf(tmp, '/');
						val1 = SBStrUtils.stringSubstring(tmp, 1, p - 1);
						long last = SBStrUtils.strToInt64Def(val1, -1);
						val1 = SBStrUtils.stringSubstring(tmp, p + 1, (tmp == null ? 0 : tmp.length()) - p);
						// Example: "bytes 100-149/1000" gives first 100 and last 149, so bytesRead
						// becomes 50.
						bytesRead[0] = last - first + 1;
					}
					else if (SBStrUtils.compareStr(name, "Content-Type") == 0)
					{
						ctype = value;
					}
					else if (SBStrUtils.compareStr(name, "Content-Disposition") == 0)
					{
						cdispos = value;
					}
					else if (SBStrUtils.compareStr(name, "Content-Encoding") == 0)
					{
						cencoding = value;
					}
					else if (SBStrUtils.compareStr(name, "ETag") == 0)
					{
						etag = value;
					}
				}
			}

			// Content type, disposition, encoding and ETag go to params when given, otherwise to
			// the object.
			if (params == null)
			{
			  if (obj != null) {
	          ((TElAWSS3DataStorageObject)obj).FContentType = ctype;
	          ((TElAWSS3DataStorageObject)obj).FContentDisposition = cdispos;
	          ((TElAWSS3DataStorageObject)obj).FContentEncoding = cencoding;
	          ((TElAWSS3DataStorageObject)obj).FETag = etag;
			  }
			}
			else
			{
			  params.setObjContentType(ctype);
			  params.setObjContentDisposition(cdispos);
			  params.setObjContentEncoding(cencoding);
			  params.setObjETag(etag);
			}
			dsFinishOperation(TSBDataStorageOperation.dsoRead);
			if ( ( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) )
			{
				if ( stream != null )
				{
					SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", "Stream:");
					SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", stream);
				}
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Read: ", SBStrUtils.intToStr(bytesRead[0]), msg);
				SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg[0]);
			}
		} 
    catch (Throwable e ) { throw rethrow$(e); }
	}
	
	@Override
	public void dsRawReadObject(TElStream stream, TElCustomDataStorageObject obj, DestructibleObject request, TSBDataStorageProgressFunc progress) {
		TSBDataStorageProgressFunc prf = ProgressFuncCopier.copyProgressFunc(progress);
	  // Reads the whole object: offset and size -1 send no Range header, and the byte count is
	  // discarded.
	  dsRawReadBlock(-1, -1, stream, new long[]{0}, obj, request, prf);
	}
	
	public final String getBucketACL(String bucketName, TElStringList headers)
	{
		byte[] ret = new byte[ 0 ];
		// Leaves the ACL XML in FOutputStream; the whole buffer is then read and decoded from
		// UTF-8.
		internalGetBucketACL(bucketName, headers);
		FOutputStream.setPosition( 0 );
		ret = (byte[])ArrayHelper.resizeArray(ret, new byte[(int) FOutputStream.getLength()], false, true);
		FOutputStream.read(ret, 0, (ret == null ? 0 : ret.length));
		String acl = SBStrUtils.utf8ToStr(ret);
		return acl;
	}
	
	public final String getBucketLocation(String bucketName, TElStringList headers)
	{
		int rcode;
		String url;

		prepareHTTPRequest("GET", bucketName, "/", "?location", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		url = getHTTPPrefix();
		try 
		{
			rcode = FHTTPClient.get(composeResourceURL(url, bucketName, "/", "?location"));
		} finally
		{
			finalizeHTTPRequest();
		}
		
		if ( rcode != 200 )
			raiseServerError(rcode);

		// The body must be a LocationConstraint element; its text is returned.
		return processBucketLocation(FOutputStream);
	}
	
	public final void getBucketNotificationConfiguration(String bucketName, TElStringList topicArns, TElStringList events, TElStringList headers)
	{
		TElXMLDOMDocument doc;

		prepareHTTPRequest("GET", bucketName, "/", "?notification", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		int rcode;
		String url = getHTTPPrefix();
		try 
		{
			rcode = FHTTPClient.get(composeResourceURL(url, bucketName, "/", "?notification"));
		} finally
		{
			finalizeHTTPRequest();
		}
		
		if ( rcode != 200 )
			raiseServerError(rcode);

		doc = new TElXMLDOMDocument();
		try 
		{
			FOutputStream.setPosition( 0 );
			doc.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			if ( SBStrUtils.compareStr( doc.getDocumentElement().getLocalName(), "NotificationConfiguration" ) != 0 )
				throw new EElAWSS3Error( 129035, "Unexpected message" );

			TElXMLDOMNodeList nodes = doc.getDocumentElement().getChildNodes();
			if ( nodes != null )
			{
				for ( int i = 0; i < nodes.getLength(); i++ )
				{
					// Only element children named TopicConfiguration are read; their Topic and
					// Event texts are appended in pairs, so both lists grow in step.
					if ( ( nodes.getItem(i) instanceof TElXMLDOMElement ) && ( SBStrUtils.compareStr( nodes.getItem(i).getLocalName(), "TopicConfiguration" ) == 0 ) )
					{
						String tmp = SBAWSDataStorage.getNodeInnerXML(nodes.getItem(i).findNode("Topic"));
						String tmp1 = SBAWSDataStorage.getNodeInnerXML(nodes.getItem(i).findNode("Event"));
						topicArns.add( tmp );
						events.add( tmp1 );
					}

				}
			}
		} finally
		{
			Object[] ref = { doc };
			SBUtils.freeAndNil(ref);
			doc = (TElXMLDOMDocument) ref[0];
		}
	}
	
	public final String getBucketPaymentConfiguration(String bucketName, TElStringList headers)
	{
		String ret;
		int rcode;
		TElXMLDOMDocument doc;
		TElXMLDOMNode node;

		prepareHTTPRequest("GET", bucketName, "/", "?requestPayment", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		try 
		{
			rcode = FHTTPClient.get(composeResourceURL(url, bucketName, "/", "?requestPayment"));
		} finally
		{
			finalizeHTTPRequest();
		}
		
		if ( rcode != 200 )
			raiseServerError(rcode);

		doc = new TElXMLDOMDocument();
		try 
		{			
			FOutputStream.setPosition( 0 );
			doc.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			if ( SBStrUtils.compareStr( doc.getDocumentElement().getLocalName(), "RequestPaymentConfiguration" ) != 0 )
				throw new EElAWSS3Error( 129035, "Unexpected message" );

			node = doc.getDocumentElement().findNode("Payer");
			// A configuration without a Payer node yields an empty string.
			if ( node == null )
				ret = "";
			else
				ret = SBAWSDataStorage.getNodeInnerXML(node);
		} finally
		{
			Object[] ref = { doc };
			SBUtils.freeAndNil(ref);
			doc = (TElXMLDOMDocument) ref[0];
		}
		
		return ret;
	}

	public final String getBucketPolicy(String bucketName, TElStringList additionalHeaders)
	{
		byte[] bytes = new byte[0];
		prepareHTTPRequest("GET", bucketName, "/", "?policy", "", "", getEmptyDataV4SigHash(), 
				additionalHeaders, FUseVersion4Signatures, null);
        int status;
        String cpURL;
        
        String httpPrefix = getHTTPPrefix();
        try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?policy");
			status = FHTTPClient.get(cpURL);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);
		// The policy text is the whole response body decoded as UTF-8.
		FOutputStream.setPosition(0);
		bytes = (byte[]) ArrayHelper.resizeArray(bytes, new byte[(int)FOutputStream.getLength()], false, true);
		FOutputStream.read(bytes, 0, bytes != null ? bytes.length : 0);
		return SBStrUtils.utf8ToStr(bytes);
	}

	public final TSBAWSS3BucketVersioning getBucketVersioning(String bucketName, TElStringList additionalHeaders)
	{
		 {
            prepareHTTPRequest("GET", bucketName, "/", "?versioning", "", "", getEmptyDataV4SigHash(), 
					additionalHeaders, FUseVersion4Signatures, null);
			int status;
			String cpURL;
			 
			String httpPrefix = getHTTPPrefix();
			try
			{
				cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?versioning");
				status = FHTTPClient.get(cpURL);
			}
			finally
			{
				finalizeHTTPRequest();
			}
			if (status != 200)
				raiseServerError(status);
            TElXMLDOMDocument xml = new TElXMLDOMDocument();
			try
			{
				FOutputStream.setPosition(0);
				xml.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
				if (SBStrUtils.compareStr(xml.getDocumentElement().getLocalName(), "VersioningConfiguration") != 0)
					throw new EElAWSS3Error(129035, "Unexpected message");
				TElXMLDOMNode versioningNode = xml.getDocumentElement().findNode("Status");
				// No Status element maps to bvDisabled; other values are lowercased before
				// comparison, and anything besides enabled or suspended raises error 129035.
				if (versioningNode == null)
					return TSBAWSS3BucketVersioning.bvDisabled;
				else
				{
					String s = SBStrUtils.lowerCase(SBAWSDataStorage.getNodeInnerXML(versioningNode));
					if (SBStrUtils.compareStr(s, "enabled") == 0)
						return TSBAWSS3BucketVersioning.bvEnabled;
					else if (SBStrUtils.compareStr(s, "suspended") == 0)
						return TSBAWSS3BucketVersioning.bvSuspended;
					else
						throw new EElAWSS3Error(129035, "Unexpected message");
				}
			}
			finally
			{
				Object[] xmlRef = {xml};
				SBUtils.freeAndNil(xmlRef);
			}
			
		}
	}

	public final void getBucketWebSiteConfiguration(String bucketName, TSBString indexDocument, TSBString errorDocument, TElStringList additionalHeaders)
	{
		prepareHTTPRequest("GET", bucketName, "/", "?website", "", "", getEmptyDataV4SigHash(), additionalHeaders, 
				FUseVersion4Signatures, null);

        int status;
        String cpURL;
        
        String httpPrefix = getHTTPPrefix();
        try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?website");
			status = FHTTPClient.get(cpURL);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);
		// Both outputs are cleared first, so a missing IndexDocument or ErrorDocument leaves them
		// empty.
		TSBString.assign("").fpcDeepCopy(indexDocument);
		TSBString.assign("").fpcDeepCopy(errorDocument);

        TElXMLDOMDocument xml = new TElXMLDOMDocument();
		try
		{
			FOutputStream.setPosition(0);
			xml.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			if (SBStrUtils.compareStr(xml.getDocumentElement().getLocalName(), "WebsiteConfiguration") != 0)
				throw new EElAWSS3Error(129035, "Unexpected message");
			TElXMLDOMNode indexNode = xml.getDocumentElement().findNode("IndexDocument");
			if (indexNode != null)
				TSBString.assign(SBAWSDataStorage.getNodeInnerXML(indexNode.findNode("Suffix"))).fpcDeepCopy(indexDocument);
			TElXMLDOMNode errorNode = xml.getDocumentElement().findNode("ErrorDocument");
			if (errorNode != null)
				TSBString.assign(SBAWSDataStorage.getNodeInnerXML(errorNode.findNode("Key"))).fpcDeepCopy(errorDocument);
		}
		finally
		{
			Object[] xmlRef = {xml};
			SBUtils.freeAndNil(xmlRef);
		}
		
	}

	public final String getLocalETag(TElStream stream)
	{
			throw new EElAWSS3DataStorageError(129033, "Not implemented");

		
	}

	public final String getObjectACL(String bucketName, String key, TElStringList additionalHeaders)
	{
		byte[] bytes = new byte[0];
        long cnt;
        
        String res = "";
		 {
			// Leaves the object's ACL XML in FOutputStream, which is then read completely and
			// decoded from UTF-8.
			internalGetObjectACL(bucketName, key, additionalHeaders);
			FOutputStream.setPosition(0);
			cnt = FOutputStream.getLength();
			bytes = (byte[]) ArrayHelper.resizeArray(bytes, new byte[(int)cnt], false, true);
			FOutputStream.read(bytes, 0, bytes != null ? bytes.length : 0);
			res = SBStrUtils.utf8ToStr(bytes);
		}
		return res;
	}

	public final void getObjectTorrent(String bucketName, String key, TElStringList additionalHeaders, TElStream outputStream)
	{
        byte[] buffer = new byte[0];
        String cpURL;
        int status;
        long c;
        
		key = encodeKey(key);
        prepareHTTPRequest("GET", bucketName, key, "?torrent", "", "", getEmptyDataV4SigHash(), 
				additionalHeaders, FUseVersion4Signatures, null);
		String httpPrefix = getHTTPPrefix();
		try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, key, "?torrent");
			status = FHTTPClient.get(cpURL);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);

		buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[65536], false, true);
		 {
			FOutputStream.setPosition(0);
			// Copies the buffered body to outputStream in 64 KiB chunks until read returns 0.
			do
			{
				c = FOutputStream.read(buffer, 0, buffer != null ? buffer.length : 0);
				if (c > 0)
					outputStream.write(buffer, 0, (int)c);
			}
			while (!(c == 0));
		}

	}

	public final String getRemoteETag(String bucketName, String key, TElStringList additionalHeaders)
	{
			throw new EElAWSS3DataStorageError(129033, "Not implemented");

		
	}

	public final boolean isRequesterPaysBucket(String bucketName, TElStringList additionalHeaders)
	{
		String cfg = getBucketPaymentConfiguration(bucketName, additionalHeaders);
		// True only for the exact payer value "Requester"; any other value, empty included, gives
		// false.
		return SBStrUtils.compareStr(cfg, "Requester") == 0;
	}

	public final void list(String bucketName, TElDataStorageObjectList objectList, String prefix, String delimiter, int maxKeys, TElStringList prefixes, TElStringList additionalHeaders)
	{
		// Temporary params carry the listing options into dsList and are freed afterwards.
		TElAWSS3ObjectListParams listParams = new TElAWSS3ObjectListParams(bucketName, "", prefix, delimiter, maxKeys, prefixes, additionalHeaders);
		try
		{
			dsList(listParams, objectList);
		}
		finally
		{
			Object[] paramsRef = {listParams};
			SBUtils.freeAndNil(paramsRef);
		}
		
	}

	public final void listBuckets(TElStringList bucketList, TElStringList additionalHeaders)
	{
		 {
			
			prepareHTTPRequest("GET", "", "/", "", "", "", getEmptyDataV4SigHash(), additionalHeaders, 
					FUseVersion4Signatures, null);
			
            TElAWSS3DataStorageBucketList lst;
            
            int status;
			String cpURL;
			
			String httpPrefix = getHTTPPrefix();
			try
			{
				cpURL = composeResourceURL(httpPrefix, "", "/", "");
				status = FHTTPClient.get(cpURL);
			}
			finally
			{
				finalizeHTTPRequest();
			}
			if (status != 200)
				raiseServerError(status);

			// Buckets are parsed into a temporary list and only their names are copied to
			// bucketList.
			lst = new TElAWSS3DataStorageBucketList(this);
			try
			{
				processBucketList(FOutputStream, lst);
				for (int i = 0; i <= lst.getCount() - 1; i++)
					bucketList.add(lst.getBucket(i).getName());
			}
			finally
			{
				Object[] lstRef = {lst};
				SBUtils.freeAndNil(lstRef);
			}
			
		}
	}

	public final TElAWSS3DataStorageListState listInit(String bucketName, String prefix, String delimiter, TElStringList prefixes, TElStringList additionalHeaders)
	{
		return new TElAWSS3DataStorageListState(bucketName, prefix, delimiter, prefixes, additionalHeaders);
	}

	public final void listNext(TElAWSS3DataStorageListState state, TElDataStorageObjectList objectList, int maxKeys)
	{
		// A state that has finished its listing cannot be reused; error 129031 is raised.
		if (state.completed())
		{
			throw new EElAWSS3DataStorageError(129031, "Listing has been completed by previous calls");
		}
		TElAWSS3ObjectListParams listParams = 
				new TElAWSS3ObjectListParams(state.FBucketName, "", state.FPrefix, state.FDelimiter, maxKeys, state.FPrefixes, state.FHeaders, state.FLastMarker);
		try
		{
			dsList(listParams, objectList);
			// Marker and executed flag are stored only after dsList returned, so a failed call can
			// be retried from the same point.
			state.FLastMarker = listParams.FLastMarker;
			state.FExecuted = true;
		}
		finally
		{
			Object[] paramsRef = {listParams};
			SBUtils.freeAndNil(paramsRef);
		}
		
	}

	public final boolean objectExists(String bucketName, String cloudPath, TElStringList additionalHeaders)
	{
		int status;
		
		boolean result = false;
		cloudPath = encodeKey(cloudPath);
		TElStringList headers = new TElStringList();
		try
		{
			if (additionalHeaders != null)
			{
				int e2 = additionalHeaders.getCount() - 1;
				if (e2 >= 0)
				{
					int i = -1;
					do
					{
						i++;
						
						headers.add(additionalHeaders.getString(i));
					} while (!(i == e2));
				}
			}

			if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
			{
				// Without HEAD requests, ask for the first byte only
				String[] defaultRange = new String[1];
				// The Range header is added only in the GET branch; the HEAD request sends the
				// caller's headers alone.
				ArrayHelper.initStrings(defaultRange, 0);
				defaultRange[0] = "";
				ArrayHelper.concat("Range: ", "bytes=0-0", defaultRange);
				headers.add(defaultRange[0]);
				prepareHTTPRequest("GET", bucketName, cloudPath, "", "", "", getEmptyDataV4SigHash(), 
						headers, FUseVersion4Signatures, null);
			}
			else
			{
				prepareHTTPRequest("HEAD", bucketName, cloudPath, "", "", "", getEmptyDataV4SigHash(), 
						headers, FUseVersion4Signatures, null);
			}
		}
		finally
		{
			Object[] headersRef = {headers};
			SBUtils.freeAndNil(headersRef);
		}

		String httpPrefix = getHTTPPrefix();

		try
		{
			if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
			{
				String e = composeResourceURL(httpPrefix, bucketName, cloudPath, "");
				status = FHTTPClient.get(e);
			}
			else
			{
				String e = composeResourceURL(httpPrefix, bucketName, cloudPath, "");
				status = FHTTPClient.head(e);

			}
		}
		finally
		{
			finalizeHTTPRequest();
		}

		// 200 and 206 mean found; 416 also counts, since a one-byte range cannot be met on an
		// empty object; 404 means absent; any other status raises.
		switch (status)
		{
			case 200:
			{
				result = true;
				break;
			}
			case 206:
			{
				result = true;
				break;
			}
			case 416:
			{
				result = true;
				break;
			}
			case 404:
			{
				result = false;
				break;
			}
			default:
				raiseServerError(status);
		}
		return result;
	}

	public final void readBlock(String bucketName, String key, TElStream blockStream, long offset, long count, TSBLong copyCount, TSBAWSS3ReadObjectCondition rvCondition, Date rvModifiedTime, String rvETag)
	{
		readBlock(bucketName, key, blockStream, offset, count, copyCount, rvCondition, rvModifiedTime, rvETag, null, null, 
				new TSBString(), new TSBString(), new TSBString());
	}

	public final void readObject(String bucketName, String key, TElStream dataStream, TSBAWSS3ReadObjectCondition rvCondition, Date rvModifiedTime, String rvETag) throws ClassNotFoundException
	{
		readObject(bucketName, key, dataStream, rvCondition, rvModifiedTime, rvETag, null, null, 
				new TSBString(), new TSBString(), new TSBString());

	}

	public final void refreshObject(TElAWSS3DataStorageObject obj, TElStringList additionalHeaders)
	{
		String contentType, contentDisposition, contentEncoding, eTag;
		Date modTime;
		long fileSize;
		byte[] mdSec = SBUtils.emptyArray();
		
		TElStringList metadata = new TElStringList();
		try
		{
			// Single-element arrays receive the output values of getObjectInfo
			String[] contentTypeOut = new String[1];
			ArrayHelper.initStrings(contentTypeOut, 0);

			contentTypeOut[0] = "";
			String[] contentDispositionOut = new String[1];
			ArrayHelper.initStrings(contentDispositionOut, 0);

			contentDispositionOut[0] = "";
			String[] contentEncodingOut = new String[1];
			ArrayHelper.initStrings(contentEncodingOut, 0);

			contentEncodingOut[0] = "";
			String[] eTagOut = new String[1];
			ArrayHelper.initStrings(eTagOut, 0);

			eTagOut[0] = "";
			Date[] modTimeOut = {null};
			long[] fileSizeOut = {0};
			byte[][] mdSecOut = new byte[1][];
			ArrayHelper.initByteArrays(mdSecOut, 0);

			mdSecOut[0] = mdSec;
			// Same lookup and secured-flag rule as dsAcquireObject, applied to an object the
			// caller already holds.
			getObjectInfo(obj.getBucketName(), obj.getKey(), additionalHeaders, metadata, contentTypeOut, contentDispositionOut, 
					contentEncodingOut, eTagOut, 
					modTimeOut, fileSizeOut, mdSecOut);
			contentType = contentTypeOut[0];
			contentDisposition = contentDispositionOut[0];
			contentEncoding = contentEncodingOut[0];
			eTag = eTagOut[0];
			modTime = modTimeOut[0];
			fileSize = fileSizeOut[0];
			mdSec = mdSecOut[0];

			obj.FContentType = contentType;
			obj.FContentDisposition = contentDisposition;
			obj.FContentEncoding = contentEncoding;
			obj.FETag = eTag;
			obj.FLastModified = modTime;
			obj.FMetadata.assign(metadata);
			obj.FSize = fileSize;
			obj.FPlainSecMetadata = SBBufferUtils.cloneArray(mdSec);
			if (mdSec != null && mdSec.length > 0)
				obj.FSecured = true;
			for (int i = 0; i <= metadata.getCount() - 1; i++)
			{
				if (!(SBStrUtils.stringStartsWith(metadata.getString(i), FSecMetadataID)))
					continue;
				obj.FSecured = true;
				break;
			}
		}
		finally
		{
			Object[] metadataRef = {metadata};
			SBUtils.freeAndNil(metadataRef);
		}

	}

	public final void setBucketACL(String bucketName, String acl, TElStringList additionalHeaders)
	{
		 {
			// The Version 4 payload hash is computed over the ACL text sent as the body.
			prepareHTTPRequest("PUT", bucketName, "/", "?acl", "", "", 
					SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, acl), additionalHeaders, 
					FUseVersion4Signatures, null);
			
            int status;
			String cpURL;
			
			String httpPrefix = getHTTPPrefix();
			try
			{
				cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?acl");
				status = FHTTPClient.put(cpURL, acl);
			}
			finally
			{
				finalizeHTTPRequest();
			}
			if (status != 200)
				raiseServerError(status);
		}
	}

	public final void setBucketNotificationConfiguration(String bucketName, TElStringList cloudFunctionArnList, TElStringList cloudFunctionActionsList, TElStringList additionalHeaders)
	{
		// Topic and event lists are paired by index, so unequal counts are rejected with error
		// 129037 before any request.
		if (cloudFunctionActionsList.getCount() != cloudFunctionArnList.getCount())
			throw new EElAWSS3DataStorageError(129037, "Bad notification configuration");
		String configXML;
        // No entries gives an empty self-closing NotificationConfiguration element.
        if (cloudFunctionArnList.getCount() <= 0)
			configXML = "<NotificationConfiguration />";
		else
		{
			configXML = "<NotificationConfiguration>";
			for (int i = 0; i <= cloudFunctionArnList.getCount() - 1; i++)
			{
				String[] openTagRef = new String[1];
				ArrayHelper.initStrings(openTagRef, 0);

				openTagRef[0] = configXML;
				// Each pair adds a TopicConfiguration element with Topic set to the list entry and
				// Event set to the matching event.
				ArrayHelper.concat(configXML, "<TopicConfiguration>", openTagRef);
				configXML = openTagRef[0];
				String[] topicRef = new String[1];
				ArrayHelper.initStrings(topicRef, 0);

				topicRef[0] = configXML;
				String[] topicParts = new String[4];
				ArrayHelper.initStrings(topicParts, 0);

				topicParts[0] = configXML;
				topicParts[1] = "<Topic>";
				topicParts[2] = cloudFunctionArnList.getString(i);
				topicParts[3] = "</Topic>";
				ArrayHelper.concatAll(topicRef, topicParts);
				configXML = topicRef[0];
				String[] eventRef = new String[1];
				ArrayHelper.initStrings(eventRef, 0);

				eventRef[0] = configXML;
				String[] eventParts = new String[4];
				ArrayHelper.initStrings(eventParts, 0);

				eventParts[0] = configXML;
				eventParts[1] = "<Event>";
				eventParts[2] = cloudFunctionActionsList.getString(i);
				eventParts[3] = "</Event>";
				ArrayHelper.concatAll(eventRef, eventParts);
				configXML = eventRef[0];
				String[] closeTagRef = new String[1];
				ArrayHelper.initStrings(closeTagRef, 0);

				closeTagRef[0] = configXML;
				ArrayHelper.concat(configXML, "</TopicConfiguration>", closeTagRef);
				configXML = closeTagRef[0];
			}

			String[] closeRootRef = new String[1];
			ArrayHelper.initStrings(closeRootRef, 0);

			closeRootRef[0] = configXML;
			ArrayHelper.concat(configXML, "</NotificationConfiguration>", closeRootRef);
			configXML = closeRootRef[0];
		}

		prepareHTTPRequest("PUT", bucketName, "/", "?notification", "", "", 
				SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, configXML), additionalHeaders, 
				FUseVersion4Signatures, null);
		int status;
		String cpURL;

        String httpPrefix = getHTTPPrefix();
        try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?notification");
			status = FHTTPClient.put(cpURL, configXML);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);

	}

	public final void setBucketPaymentConfiguration(String bucketName, String payer, TElStringList additionalHeaders)
	{
        int status;
		String cpURL;

		String[] bodyRef = new String[1];
		ArrayHelper.initStrings(bodyRef, 0);

		bodyRef[0] = "";
		String[] bodyParts = new String[3];
		ArrayHelper.initStrings(bodyParts, 0);

		// The payer value is placed between the Payer tags exactly as given.
		bodyParts[0] = "<RequestPaymentConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Payer>";
		bodyParts[1] = payer;
		bodyParts[2] = "</Payer></RequestPaymentConfiguration>";
		ArrayHelper.concatAll(bodyRef, bodyParts);
		String body = bodyRef[0];
		prepareHTTPRequest("PUT", bucketName, "/", "?requestPayment", "", "", 
				SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, body), additionalHeaders, 
				FUseVersion4Signatures, null);
		
		String httpPrefix = getHTTPPrefix();  
		try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?requestPayment");
			status = FHTTPClient.put(cpURL, body);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);
	}

	public final void setBucketPolicy(String bucketName, String policy, TElStringList additionalHeaders)
	{
        int status;
		String cpURL;
		
		prepareHTTPRequest("PUT", bucketName, "/", "?policy", "", "", 
				SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, policy), additionalHeaders, 
				FUseVersion4Signatures, null);
		
		String httpPrefix = getHTTPPrefix();
		try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?policy");
			status = FHTTPClient.put(cpURL, policy);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		// Either 200 or 204 is accepted for setting a policy.
		if ((status != 200) && (status != 204))
			raiseServerError(status);
	}

	public final void setBucketVersioning(String bucketName, TSBAWSS3BucketVersioning versioning, TElStringList additionalHeaders)
	{
        String versioningStr;
        int status;
		String cpURL;
		
		// Unsigned comparison: ordinals of 2 and above cannot be applied
		if ((versioning.fpcOrdinal() ^ 0x80000000) >= -2147483646)
			throw new EElAWSS3DataStorageError(129036, "\"Disabled\" versioning type cannot be applied to buckets");
		else			switch ((byte)versioning.fpcOrdinal())
		{
			// Example: ordinal 2 gives 0x80000002, which as a signed int equals -2147483646 and
			// throws; ordinals 0 and 1 fall below that and reach this switch.
			case (byte)0:
			{
				versioningStr = "<VersioningConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Status>Enabled</Status></VersioningConfiguration>";
				break;
			}
			case (byte)1:
			{
				versioningStr = "<VersioningConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Status>Suspended</Status></VersioningConfiguration>";
				break;
			}
			default:
				versioningStr = "";
		}
		prepareHTTPRequest("PUT", bucketName, "/", "?versioning", "", "", 
				SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, versioningStr), additionalHeaders, 
				FUseVersion4Signatures, null);
		
		String httpPrefix = getHTTPPrefix(); 
		try
		{
			cpURL = composeResourceURL(httpPrefix, bucketName, "/", "?versioning");
			status = FHTTPClient.put(cpURL, versioningStr);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (status != 200)
			raiseServerError(status);
	}

	// Adds a web site configuration (index and error documents) to a bucket
	public final void setBucketWebSiteConfiguration(String bucketName, String indexDocumentSuffix, String errorDocPath, TElStringList extraHeaders) {
	
	  String[] infoTmp = new String[1];
	  ArrayHelper.resetElement(infoTmp, 0);
	  infoTmp[0] = "";
	  String[] infoParts = new String[5];
	  ArrayHelper.resetElement(infoParts, 0);
	  infoParts[0] = "<WebsiteConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><IndexDocument><Suffix>";
	  infoParts[1] = indexDocumentSuffix;
	  infoParts[2] = "</Suffix></IndexDocument><ErrorDocument><Key>";
	  infoParts[3] = errorDocPath;
	  infoParts[4] = "</Key></ErrorDocument></WebsiteConfiguration>";
	  // The index suffix and error key are inserted into the XML exactly as given.
	  ArrayHelper.joinAllInto(infoTmp, infoParts);
	  String info = infoTmp[0];
	  int reply;
	  String query;
	
	  query = "?website";
	  prepareHTTPRequest("PUT", bucketName, "/", query, "", "", 
	    SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, info), extraHeaders, FUseVersion4Signatures, null);
	
	  String prefix = getHTTPPrefix();
	  try
	  {
	    reply = FHTTPClient.put(composeResourceURL(prefix, bucketName, "/", query), info);
	  }
	  finally
	  {
	    finalizeHTTPRequest();
	  }
	
	  
	  if (reply != 200)
	    raiseServerError(reply);
	
	  
	}
	

	// Sets object's custom ACL
	public final void setObjectACL(String bucketName, String objectKey, String ACLRules, TElStringList extraHeaders) {
	 
	  int reply;
	  // The key is encoded once and used both for signing and for the URL.
	  String oKey = encodeKey(objectKey);
	
	  
	  prepareHTTPRequest("PUT", bucketName, oKey, "?acl", "", "", 
	    SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, ACLRules), extraHeaders, FUseVersion4Signatures, null);
	
	  String prefix = getHTTPPrefix();
	  try
	  {
	    reply = FHTTPClient.put(composeResourceURL(prefix, bucketName, oKey, "?acl"), ACLRules);
	  }
	  finally
	  {
	    finalizeHTTPRequest();
	  }
	
	  
	  if (reply != 200)
	    raiseServerError(reply);
	
	}
	 
	public final void writeObject(String bucketName, String objectKey, TElStream contents, String acl, String storageClass, String contentType, String contentEncoding, TElStringList extraHeaders, TElStringList params, TElCustomDataStorageSecurityHandler secHandler, String[] newETag) throws ClassNotFoundException
	{
	  String oKey;
	
	  // Validation also ensures charAt(0) below always has a character to read.
	  validateKeyName(objectKey);
	  if (objectKey.charAt(0) != '/') 
	  {
	    // keys are stored with a leading slash
	    String[] keyTmp = new String[1];
	    ArrayHelper.resetElement(keyTmp, 0);
	    keyTmp[0] = "";
	    // Example: "a/b" becomes "/a/b"; encodeKey later drops that slash again and encodes the
	    // rest.
	    ArrayHelper.concat("/", objectKey, keyTmp);
	    oKey = keyTmp[0];
	  }
	  else
	    oKey = objectKey;
	
	  
	  TElAWSS3ObjectWriteParams params2 = new TElAWSS3ObjectWriteParams(bucketName, oKey, acl, storageClass, contentType, contentEncoding, extraHeaders, params);
	  try
	  {
	    dsWriteObject(contents, 0, null, params2, secHandler);
	
	    // The new ETag is read from the params after the write and handed back through newETag[0].
	    newETag[0] = params2.getNewETag();
	  }
	  finally
	  {
		  Object wrap[]={params2};
	      SBUtils.freeAndNil(wrap);
	      params2 = ((TElAWSS3ObjectWriteParams)wrap[0]);
	  }
	  	
	}
	 
	// Obtains a new reference to an object with supplied name
	public final TElAWSS3DataStorageObject acquireObject(TElAWSS3DataStorageBucket bucket, String objectKey) {
		return acquireObject(bucket.getName(), objectKey, null);
	}

	
	// Tests whether the given bucket exists and is accessible
	public final boolean bucketExists(TElAWSS3DataStorageBucket bucket) {
		return bucketExists(bucket.getName(), null);
	}
	 
	public final TElCustomDataStorageObject copyObject(String sourceBucketName, String sourceObjectKey, String destBucketName, String destObjectKey, TSBAWSS3ReadObjectCondition readCond, Date modDate, String eTag, boolean rawCopy, TElStringList extraHeaders, TElStringList params)
	{
	  try
	  {
	  TElCustomDataStorageObject result;
	  TElCustomDataStorageSecurityHandler[] secHandler = new TElCustomDataStorageSecurityHandler[1];
	
	  TElAWSS3ObjectCopyParams params2 = new TElAWSS3ObjectCopyParams(destBucketName, destObjectKey, sourceBucketName, sourceObjectKey, readCond, modDate, eTag, "", null, extraHeaders);
	  try
	  {
	    if (!rawCopy)
	    {
	      secHandler[0] = null;
	      result = dsCopyObject(null, params2, secHandler, null);
	      if (secHandler[0] != null)
	    	  {
	    	  Object wrap[]={secHandler[0]};
	          SBUtils.freeAndNil(wrap);
	          secHandler[0] = ((TElCustomDataStorageSecurityHandler)wrap[0]);
	    	  }
	    }
	    else
	      result = dsRawCopyObject(null, params2, SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc());
	  }
	  finally
	  {
		  Object wrap[]={params2};
	      SBUtils.freeAndNil(wrap);
	      params2 = ((TElAWSS3ObjectCopyParams)wrap[0]);    
	  }
	  
	
	  return result;
	  }
	  catch (Throwable t)
	  {
	    throw rethrow$(t);
	  }
	}
	 

	// Creates a new bucket
	public final TElAWSS3DataStorageBucket createBucket(String bucketName, String location, String acl) {
		return createBucket(bucketName, location, acl, null);
	}

	
	// Creates a new object in the given bucket
	public final TElAWSS3DataStorageObject createObject(String bucketName, String objectKey, String storageClass, String acl, String contentEncoding, TElStringList extraHeaders, TElStringList params, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		return createObject(bucketName, objectKey, storageClass, acl, "", contentEncoding, extraHeaders, params, secHandler);
	}

	// Deletes a bucket
	public final void deleteBucket(TElAWSS3DataStorageBucket bucket) {
		// The bucket object is freed only after the DELETE succeeded.
		deleteBucket(bucket.getName(), null);
		releaseBucket(bucket);
	}

	
	// Removes a previously set bucket policy from a bucket
	 public final void deleteBucketPolicy(TElAWSS3DataStorageBucket bucket) {
		 deleteBucketPolicy(bucket.getName(), null);
	}
	 
	// Removes the web site configuration from a bucket
	public final void deleteBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket) {
		deleteBucketWebSiteConfiguration(bucket.getName(), null);
	}

	
	// Removes an object from a bucket
	public final void deleteObject(TElAWSS3DataStorageObject obj) {
		deleteObject(obj.getBucketName(), obj.getKey(), null);
		// The object reference is released only after the delete succeeded.
		releaseObject(obj);
	}

	// Returns the ACL of a bucket
	public final String getBucketACL(TElAWSS3DataStorageBucket bucket) {
		return getBucketACL(bucket.getName(), (TElStringList)null);
	}
	
	public final String getBucketLocation(TElAWSS3DataStorageBucket bucket) {
		return getBucketLocation(bucket.getName(), null);
	}
	// Retrieves a bucket's notification conditions
	public final void getBucketNotificationConfiguration(TElAWSS3DataStorageBucket bucket, TElStringList cloudFunctionConfigs, TElStringList topicConfigs)
	{
		getBucketNotificationConfiguration(bucket.getName(), cloudFunctionConfigs, topicConfigs, null);
	}
	
	// Queries a payment type assigned to a bucket
	public final String getBucketPaymentConfiguration(TElAWSS3DataStorageBucket bucket) {
		return getBucketPaymentConfiguration(bucket.getName(), null);
	}

	
	// gets an effective bucket policy created for a bucket
	public final String getBucketPolicy(TElAWSS3DataStorageBucket bucket) {
		return getBucketPolicy(bucket.getName(), null);
	}
	
	// Returns the versioning property on a bucket
	public final TSBAWSS3BucketVersioning getBucketVersioning(TElAWSS3DataStorageBucket bucket) {
		TSBAWSS3BucketVersioning bvEnabled = TSBAWSS3BucketVersioning.bvEnabled;
		 
		return getBucketVersioning(bucket.getName(), null);
	}
	
	
	// Returns the web site configuration (index and error documents) of a bucket
	public final void getBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket, TSBString indexDocumentSuffix, TSBString errorDocPath)
	{
		getBucketWebSiteConfiguration(bucket.getName(), indexDocumentSuffix, errorDocPath, null);
	}

	
	// Returns the ACL rules set for a given object
	public final String getObjectACL(TElAWSS3DataStorageObject obj) {
		return getObjectACL(obj.getBucketName(), obj.getKey(), (TElStringList)null);
	}

	
	// Returns a BitTorrent torrent for a given object
	public final void getObjectTorrent(TElAWSS3DataStorageObject obj, TElStream torrent) {
		 getObjectTorrent(obj.getBucketName(), obj.getKey(), null, torrent);
	}

	public final String getRemoteETag(TElAWSS3DataStorageObject obj) {
		return getRemoteETag(obj.getBucketName(), obj.getKey(), null);
	}
	// Determines whether there is a requester pays payment type assigned for a bucket
	public final boolean isRequesterPaysBucket(TElAWSS3DataStorageBucket bucket) {
		return isRequesterPaysBucket(bucket.getName(), null);
	}

	
	// Provides listing of a bucket
	// Acquires a list of objects within the bucket. 
	public final void list(String bucketName, TElDataStorageObjectList objects, TElStringList extraHeaders) {
		// Lists the whole bucket: no prefix, no delimiter and a key limit of -1.
		TElAWSS3ObjectListParams params=new TElAWSS3ObjectListParams(bucketName, "", "", "", -1, null, null);
		try
		{
			dsList(params, objects);
		}
		finally
		{

			Object wrap[]={params};
		    SBUtils.freeAndNil(wrap);
		    params = ((TElAWSS3ObjectListParams)wrap[0]);
		}
	}

	
	// Acquires a full list of buckets within the storage
	public final void listBuckets(TElAWSS3DataStorageBucketList buckets) {
		 listBuckets(buckets, null);
	}
	 
	public final String[] listNext(TElAWSS3DataStorageListState listState)
	{
	  ArrayHelper.resetElement(new String[0],0);
	  return listNext(listState, -1);
	}
	 

	// Tests whether the given object exists and is accessible
	public final boolean objectExists(TElAWSS3DataStorageObject obj) {
		return objectExists(obj.getBucketName(), obj.getKey(), null);
	}

	
	// Reads a block of a given object's contents
	public final void readBlock(String bucketName, String objectKey, TElStream contents, long blockOffset, long blockSize, TSBLong newBlockOffset, TSBAWSS3ReadObjectCondition readCond, Date modDate, String eTag, TElStringList extraHeaders, TElStringList params, TSBString objContentType, TSBString objContentDisposition, TSBString objETag) {
		
		
		readBlock(bucketName, objectKey, contents, blockOffset, blockSize, newBlockOffset, readCond, modDate, eTag, extraHeaders, params, objContentType, objContentDisposition, 
			    new TSBString(), objETag);
	}
	

	// Reads the contents of a given object
	public final void readObject(String bucketName, String objectKey, TElStream contents, TSBAWSS3ReadObjectCondition readCond, Date modDate, String eTag, TElStringList extraHeaders, TElStringList params, TSBString objContentType, TSBString objContentDisposition, TSBString objETag) throws ClassNotFoundException {
		readObject(bucketName, objectKey, contents, readCond, modDate, eTag, extraHeaders, params, objContentType, objContentDisposition, new TSBString(),objETag);
	}

	// Sets bucket's custom ACL
	public final void setBucketACL(String bucketName, TElAWSS3AccessControlPolicy ACL, TElStringList extraHeaders) {
		
		// The policy object is serialised to XML, which is sent as the ACL body.
		setBucketACL(bucketName, ACL.saveToXML(), extraHeaders);
		
	}

	// Sets bucket's custom ACL from a policy
	public final void setBucketACL(String bucketName, TElAWSS3AccessControlPolicy ACL) {
		 setBucketACL(bucketName, ACL, null);
	}
	

	public final void setBucketNotificationConfiguration(TElAWSS3DataStorageBucket bucket, TElStringList cloudFunctionConfigs, TElStringList topicConfigs) {
		 setBucketNotificationConfiguration(bucket.getName(), cloudFunctionConfigs, topicConfigs, null);
	}
	 
	// Configures payment type assigned to the bucket
	public final void setBucketPaymentConfiguration(String bucketName, boolean requesterPays) {
		// false maps to "BucketOwner" and true to "Requester".
		String payer = "BucketOwner";
		 
		if (requesterPays)
			payer = "Requester";
		
		setBucketPaymentConfiguration(bucketName, payer);
	}
	// Sets a bucket policy for a bucket
	public final void setBucketPolicy(TElAWSS3DataStorageBucket bucket, String policy) {
		 setBucketPolicy(bucket.getName(), policy, null);
	}
	

	 //sets given versioning configration for bucket
	public final void setBucketVersioning(TElAWSS3DataStorageBucket bucket, TSBAWSS3BucketVersioning state) {
		 setBucketVersioning(bucket.getName(), state, null);
	}
	
	// Adds a web site configuration to a bucket
	public final void setBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket, String indexDocumentSuffix, String errorDocPath) {
		 setBucketWebSiteConfiguration(bucket.getName(), indexDocumentSuffix, errorDocPath, null);
	}

	// Sets object's custom ACL
	public final void setObjectACL(String bucketName, String objectKey, TElAWSS3AccessControlPolicy ACL) {
		 setObjectACL(bucketName, objectKey, ACL, null);
	}

	// Puts object contents into a bucket
	public final void writeObject(String bucketName, String objectKey, TElStream contents, String acl, String storageClass, String contentEncoding, TElStringList extraHeaders, TElStringList params, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		String[] newETag = new String[1]; 
        ArrayHelper.resetElement(newETag, 0);
        newETag[0]="";    
        
		writeObject(bucketName,objectKey,contents,acl,storageClass,"",contentEncoding,extraHeaders,params,secHandler,newETag);
	}
	// Copies a given object
	// Creates a copy of another object within the storage.
	public final TElCustomDataStorageObject copyObject(String sourceBucketName, String sourceObjectKey, String destBucketName, String destObjectKey, boolean rawCopy, TElStringList params) {
			
		
		return copyObject(sourceBucketName, sourceObjectKey, destBucketName, destObjectKey,TSBAWSS3ReadObjectCondition.awsrNone,new Date(),"",rawCopy,params,null);
	}
	
	// Creates a new bucket
	public final TElAWSS3DataStorageBucket createBucket(String bucketName, String location, String acl, TElStringList params)
	{
	  try
	  {
	  TElAWSS3DataStorageBucket result;
	  String aclStr;
	  String cfgStr;
	  int respResult;
	  TElStringList headers;
	  int i;
	
	  // Name rules are checked locally before any request is made.
	  validateBucketName(bucketName);
	
	  headers = new TElStringList();
	  try
	  {
	    if (params != null)
	    {
	      for (i = 0; i <= params.getCount() - 1; i++)
	        headers.add(params.getString(i));
	
	      
	    }
	
	    // A non-empty canned ACL is sent in the x-amz-acl header.
	    if ((acl != null) && (acl.length() > 0))
	    {
	      String wstrTmp[]={""};
	      ArrayHelper.resetElement(wstrTmp, 0);
	      ArrayHelper.concat("x-amz-acl: ", acl, wstrTmp);
	      aclStr = wstrTmp[0];
	      headers.add(aclStr);
	    }
	
	    // Without a location the body is empty; otherwise a CreateBucketConfiguration holding the
	    // LocationConstraint is sent.
	    if ((location == null) || (location.length() <= 0))
	      cfgStr = "";
	    else
	    {
	      String wstrTmp[]={""};
	      ArrayHelper.resetElement(wstrTmp, 0);
	      String cfgParts[] = new String[3];
	      ArrayHelper.resetElement(cfgParts, 0);
	      cfgParts[0] = "<CreateBucketConfiguration><LocationConstraint>";
	      cfgParts[1] = location;
	      cfgParts[2] = "</LocationConstraint></CreateBucketConfiguration>";
	      ArrayHelper.joinAllInto(wstrTmp, cfgParts);
	      cfgStr = wstrTmp[0];
	    }
	
	    // The Version 4 payload hash covers the exact body text, empty body included.
	    prepareHTTPRequest("PUT", bucketName, "/", "", "", "", 
	      SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, cfgStr), headers, FUseVersion4Signatures, null);
	
	    String prefix = getHTTPPrefix();
	    try
	    {
	      respResult = FHTTPClient.put(composeResourceURL(prefix, bucketName, "/", ""), cfgStr);
	    }
	    finally
	    {
	      finalizeHTTPRequest();
	    }
	
	  }
	  finally
	  {
		Object wrap[]={headers};
	    SBUtils.freeAndNil(wrap);
	    headers = ((TElStringList)wrap[0]);   
	    
	  }
	
	  if (respResult != 200)
	    raiseServerError(respResult);
	
	  // The bucket object is built locally, and its creation date comes from the client's clock,
	  // not the server's.
	  result = new TElAWSS3DataStorageBucket(this);
	  result.FName = bucketName;
	  result.FCreationDate = new Date();
	  return result;
	  }
	  catch (Throwable t)
	  {
	    throw rethrow$(t);
	  }
	}

	// Creates a new object in the given bucket
	public final TElAWSS3DataStorageObject createObject(String bucketName, String objectKey, String storageClass, String acl, TElStringList extraHeaders, TElStringList params, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
		return createObject(bucketName,objectKey,storageClass,acl,"",extraHeaders,params,secHandler);
	}
	
	// Returns the ACL of a bucket
	public final void getBucketACL(String bucketName, TElAWSS3AccessControlPolicy ACL) {
		getBucketACL(bucketName, ACL, null);
	}
	
	// Returns the ACL of a given object
	public final void getObjectACL(String bucketName, String objectKey, TElAWSS3AccessControlPolicy ACL)
	{
		getObjectACL(bucketName, objectKey, ACL, null);
	}

	// Acquires a list of objects within the bucket
	public final void list(TElAWSS3DataStorageBucket bucket, TElDataStorageObjectList objects) {
		list(bucket.getName(), objects);
	}

	// Acquires a full list of buckets within the storage
	public final void listBuckets(TElAWSS3DataStorageBucketList buckets, TElStringList extraHeaders)
	{
	  int respResult;

	  prepareHTTPRequest("GET", "", "/", "", "", "", getEmptyDataV4SigHash(), extraHeaders, FUseVersion4Signatures, null);

	  String prefix = getHTTPPrefix();
	  try
	  {
	    respResult = FHTTPClient.get(composeResourceURL(prefix, "", "/", ""));
	  }
	  finally
	  {
	    finalizeHTTPRequest();
	  }

	  if (respResult != 200)
	    raiseServerError(respResult);

	  // Buckets are parsed straight from the response buffer into the caller's list.
	  processBucketList(FOutputStream, buckets);
	}

	// Acquires the next portion of object names for a listing in progress
	public final String[] listNext(TElAWSS3DataStorageListState listState, int maxKeys)
	{
	  String[] result;
	  TElDataStorageObjectList objects;
	  int i;
	  String[] wstrTmp = new String[0];
		ArrayHelper.resetElement(wstrTmp, 0);
	  
	  
	  objects = new TElDataStorageObjectList();
	  try
	  {
		   
		 // Objects are listed into a temporary list, and only their names are returned.
		 listNext(listState, objects, maxKeys);
	    result = new String[objects.getCount()];
	    ArrayHelper.resetElement(result, 0);
	    result = (String[])ArrayHelper.resize(wstrTmp, result,false,true);

	    int count = result != null ? result.length : 0;
	    for (i = 0; i < count; i++) 
	      result[i] = objects.getObject(i).getName();
	
	    
	  }
	  finally
	  {
		Object wrap[]={objects};
	    SBUtils.freeAndNil(wrap);
	    objects = ((TElDataStorageObjectList)wrap[0]);
	  }
	  
	
	  return result;
	}

	// Reads a block of a given object's contents
	public final void readBlock(String bucketName, String objectKey, TElStream contents, long blockOffset, long blockSize, TSBLong newBlockOffset, TSBAWSS3ReadObjectCondition readCond, Date modDate, String eTag, TElStringList extraHeaders, TElStringList params, TSBString objContentType, TSBString objContentDisposition, TSBString objContentEncoding, TSBString objETag)
	{
	  TElAWSS3ObjectReadParams params2 = new TElAWSS3ObjectReadParams(bucketName, objectKey, readCond, modDate, eTag, params, extraHeaders);
	  try
	  {
	    long[] newOffset = {newBlockOffset.value};
	    TElCustomDataStorageSecurityHandler[] secHandler = {null};
	    // dsReadBlock may create a security handler; this overload keeps no object, so the handler
	    // is freed.
	    dsReadBlock(blockOffset, blockSize, contents, newOffset, null, params2, secHandler);
	    newBlockOffset.value = newOffset[0];
	    if (secHandler[0] != null)
	    {
	      Object wrap[]={secHandler[0]};
	      SBUtils.freeAndNil(wrap);
	      secHandler[0] = ((TElCustomDataStorageSecurityHandler)wrap[0]);
	    }
	    // The read values are copied from the params into the caller's holders.
	    TSBString.assign(params2.getObjContentType()).fpcDeepCopy(objContentType);
	    TSBString.assign(params2.getObjContentDisposition()).fpcDeepCopy(objContentDisposition);
	    TSBString.assign(params2.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
	    TSBString.assign(params2.getObjETag()).fpcDeepCopy(objETag);
	  }
	  finally
	  {
		Object wrap[]={params2};
	    SBUtils.freeAndNil(wrap);
	    params2 = ((TElAWSS3ObjectReadParams)wrap[0]);
	  }
	}

	// Reads the contents of a given object
	public final void readObject(String bucketName, String objectKey, TElStream contents, TSBAWSS3ReadObjectCondition readCond, Date modDate, String eTag, TElStringList extraHeaders, TElStringList params, TSBString objContentType, TSBString objContentDisposition, TSBString objContentEncoding, TSBString objETag) throws ClassNotFoundException
	{
	  TElAWSS3ObjectReadParams params2 = new TElAWSS3ObjectReadParams(bucketName, objectKey, readCond, modDate, eTag, params, extraHeaders);
	  try
	  {
	    TElCustomDataStorageSecurityHandler[] secHandler = {null};
	    // dsReadObject may create a security handler; it is freed here because no object keeps it.
	    dsReadObject(contents, null, params2, secHandler);
	    if (secHandler[0] != null)
	    {
	      Object wrap[]={secHandler[0]};
	      SBUtils.freeAndNil(wrap);
	      secHandler[0] = ((TElCustomDataStorageSecurityHandler)wrap[0]);
	    }
	    TSBString.assign(params2.getObjContentType()).fpcDeepCopy(objContentType);
	    TSBString.assign(params2.getObjContentDisposition()).fpcDeepCopy(objContentDisposition);
	    TSBString.assign(params2.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
	    TSBString.assign(params2.getObjETag()).fpcDeepCopy(objETag);
	  }
	  finally
	  {
		Object wrap[]={params2};
	    SBUtils.freeAndNil(wrap);
	    params2 = ((TElAWSS3ObjectReadParams)wrap[0]);
	  }
	}

	// Configures payment type assigned to the bucket
	public final void setBucketPaymentConfiguration(TElAWSS3DataStorageBucket bucket, String payer) {
		setBucketPaymentConfiguration(bucket.getName(), payer, null);
	}

		public final void setObjectACL(String bucketName, String objectKey, TElAWSS3AccessControlPolicy policy, TElStringList httpResponse) {
			setObjectACL(bucketName, objectKey, policy.saveToXML(), httpResponse);
		}
		
		public final void writeObject(String bucketName, String key, TElStream inputStream, 
					String secMetadataID, String md5Hash, TElStringList extraHeaders, 
					TElStringList returnHeaders, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
			writeObject(bucketName, key, inputStream, secMetadataID, md5Hash, "", "", extraHeaders, returnHeaders, handler);
		}

		public final TElCustomDataStorageObject copyObject(TElAWSS3DataStorageObject srcObject, String destBucket, String destKey, 
					TElCustomDataStorageSecurityHandler secHandler) {

			// The source's handler is handed to dsCopyObject only when it can decrypt; otherwise
			// null is passed.
			TElCustomDataStorageSecurityHandler srcHandler = (srcObject.FHandler != null && srcObject.FHandler.canDecrypt()) 
				? srcObject.FHandler : null;

			TElAWSS3ObjectCopyParams opts = new TElAWSS3ObjectCopyParams(destBucket, destKey, srcObject.getBucketName(), srcObject.getKey(), 
                TSBAWSS3ReadObjectCondition.awsrNone, new java.util.Date(), "", "", null, null);
			TElCustomDataStorageObject result;
			try {
				TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[] { srcHandler };
				result = dsCopyObject(srcObject, opts, handlers, secHandler);
				srcHandler = handlers[0];
			} finally {
				Object[] os = { opts };
				SBUtils.freeAndNil(os);
				opts = (TElAWSS3ObjectCopyParams) os[0];
			}
			// A new handler returned by the copy replaces (and frees) the object's current one
			if (srcHandler != null && srcHandler != srcObject.FHandler) {
				if (srcObject.FHandler != null)
				{
					Object[] os = { srcObject.FHandler };
					SBUtils.freeAndNil(os);
					srcObject.FHandler = (TElCustomDataStorageSecurityHandler) os[0];
				}
				srcObject.FHandler = srcHandler;
			}
			return result;
		}

		public final TElAWSS3DataStorageBucket createBucket(String bucketName, String acl, TElStringList httpResponse) {
			return createBucket(bucketName, acl, "", httpResponse);
		}

		public final TElAWSS3DataStorageObject createObject(String bucketName, String objectKey, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
			return createObject(bucketName, objectKey, "", "", null, null, securityHandler);
		}

		public final void getBucketACL(String bucketName, TElAWSS3AccessControlPolicy policy, TElStringList httpResponse) {
			internalGetBucketACL(bucketName, httpResponse);
	        
			// Read and parse stream
			FOutputStream.setPosition(0);
			// loadFromXML reads from the current position, so the buffer is rewound first.
			policy.loadFromXML(FOutputStream);
		}

		public final void getObjectACL(String bucketName, String objectKey, TElAWSS3AccessControlPolicy policy, TElStringList httpResponse) {
			internalGetObjectACL(bucketName, objectKey, httpResponse);
	        
			// Read and parse stream
			FOutputStream.setPosition(0);
			// The object ACL XML is parsed into the policy from the start of the buffer.
			policy.loadFromXML(FOutputStream);
		}

		public final String[] list(String bucketName) {
			 String[]returnValue = new String[0];
			 		returnValue = list(bucketName, (TElStringList) null);
			return returnValue;
		}

		public final String[] listBuckets() {
			 String[]returnValue = new String[0];
			 		TElStringList buckets = new TElStringList();
							try {
				listBuckets(buckets);
				
				// The result array is sized from the bucket count and filled in order.
				returnValue = new String[buckets.getCount()];
				
				int i = 0;
				
				for (i = 0; i <= (buckets.getCount() - 1); i++)
					returnValue[i] = buckets.getString(i);
			}
			finally {
				Object[] os = { buckets };
				SBUtils.freeAndNil(os);
				buckets = (TElStringList) os[0];
			}
			return returnValue;
		}

		public final void readBlock(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, long startPos, long blockSize, 
					TSBLong actualBlockSize, TSBAWSS3ReadObjectCondition condition, java.util.Date ifModified, String ifETagMismatch) {
			readBlock(dataStorageObject, outputStream, startPos, blockSize, actualBlockSize, condition, ifModified, ifETagMismatch, 
					null, null, new TSBString(), new TSBString(), new TSBString());
		}

		public final void readObject(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, 
					TSBAWSS3ReadObjectCondition condition, java.util.Date ifModified, String ifETagMismatch) throws ClassNotFoundException {
			readObject(dataStorageObject, outputStream, condition, ifModified, ifETagMismatch, null, null, new TSBString(), new TSBString(), new TSBString());
		}

		public final void setBucketACL(TElAWSS3DataStorageBucket bucket, String acl) {			setBucketACL(bucket.getName(), acl, null);
		}

		public final void setBucketPaymentConfiguration(TElAWSS3DataStorageBucket bucket, boolean requestorPays) {
			String payer = !requestorPays ? "BucketOwner" : "Requester";
			setBucketPaymentConfiguration(bucket.getName(), payer);
		}

		public final void setObjectACL(TElAWSS3DataStorageObject dataStorageObject, String acl) {			setObjectACL(dataStorageObject.getBucketName(), dataStorageObject.getKey(), acl, null);
		}

		public final void writeObject(String bucketName, String key, TElStream inputStream,
					TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
			writeObject(bucketName, key, inputStream, "", "", null, null, secHandler);
		}

		public final TElAWSS3DataStorageObject createObject(TElAWSS3DataStorageBucket bucket, String objectKey) throws ClassNotFoundException {
			return createObject(bucket.getName(), objectKey, "", "", null, null, null);
		}

		public final void getBucketACL(TElAWSS3DataStorageBucket bucket, TElAWSS3AccessControlPolicy policy) {
			getBucketACL(bucket.getName(), policy, null);
		}

		public final void getObjectACL(TElAWSS3DataStorageObject dataStorageObject, TElAWSS3AccessControlPolicy policy) {
			getObjectACL(dataStorageObject.getBucketName(), dataStorageObject.getKey(), policy, null);
		}

		public final String[] list(String bucketName, String prefix, int maxCount) {
			 String[]returnValue = new String[0];
			 TElDataStorageObjectList objList = new TElDataStorageObjectList();
						try {
				// One dsList call with maxCount; the object names are copied into an array.
				list(bucketName, objList, prefix, "", maxCount, null, null);
				
				returnValue = new String[objList.getCount()];
				
				int i = 0;
				for (i = 0; i <= (objList.getCount() - 1); i++)
					returnValue[i] = objList.getObject(i).getName();
			}
			finally {
				Object[] os = { objList };
				SBUtils.freeAndNil(os);
				objList = (TElDataStorageObjectList) os[0];
			}
			return returnValue;
		}

		public final void readBlock(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, long startPos, long blockSize, 
					TSBLong actualBlockSize, TSBAWSS3ReadObjectCondition condition, Date ifModified, 
					String ifETagMismatch, TElStringList versionIDs, TElStringList retrievedVersionIDs, 
					TSBString contentType, TSBString contentDisposition, TSBString eTag) {
			readBlock(dataStorageObject, outputStream, startPos, blockSize, actualBlockSize, condition, ifModified, ifETagMismatch, 
					versionIDs, retrievedVersionIDs, contentType, contentDisposition, new TSBString(), eTag);
		}

		public final void readObject(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, 
					TSBAWSS3ReadObjectCondition condition, Date ifModified, String ifETagMismatch, 
					TElStringList versionIDs, TElStringList retrievedVersionIDs, TSBString contentType, 
					TSBString contentDisposition, TSBString eTag) throws ClassNotFoundException {
			readObject(dataStorageObject, outputStream, condition, ifModified, ifETagMismatch, versionIDs, retrievedVersionIDs, 
					contentType, contentDisposition, new TSBString(), eTag);
		}

		public final void setBucketACL(TElAWSS3DataStorageBucket bucket, TElAWSS3AccessControlPolicy policy) {
			setBucketACL(bucket.getName(), policy, null);
		}

		public final void setObjectACL(TElAWSS3DataStorageObject dataStorageObject, TElAWSS3AccessControlPolicy policy) {
			setObjectACL(dataStorageObject.getBucketName(), dataStorageObject.getKey(), policy, null);
		}

		public final void writeObject(TElAWSS3DataStorageObject dataStorageObject, TElStream inputStream, String secMetadataID, 
					String md5Hash, String metadataID, String contentType, TElStringList extraHeaders, TElStringList returnHeaders, 
					TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
			String key = dataStorageObject.getKey();
			// Same leading-slash rule as the bucket-name overload; the new ETag is stored on the
			// object.
			validateKeyName(key);
			
			if (key.charAt(0) != '/') {
				String[] joined = new String[] { "" };
				ArrayHelper.concat("/", key, joined);
				key = joined[0];
			}

			TElAWSS3ObjectWriteParams writeParams = new TElAWSS3ObjectWriteParams(dataStorageObject.getBucketName(), 
				key, secMetadataID, md5Hash, metadataID, contentType, extraHeaders, returnHeaders);		
			try {	
				dsWriteObject(inputStream, 0, null, writeParams, secHandler);

				dataStorageObject.FETag = writeParams.getNewETag();
			} finally {
				Object[] os = { writeParams };
				SBUtils.freeAndNil(os);
				writeParams = (TElAWSS3ObjectWriteParams) os[0];
			}
		}


		public final TElAWSS3DataStorageObject createObject(TElAWSS3DataStorageBucket bucket, String objectKey, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
			return createObject(bucket.getName(), objectKey, "", "", null, null, securityHandler);
		}

		public final String[] list(String bucketName, TElStringList httpResponse) {
			 String[]returnValue = new String[0];
			 TElDataStorageObjectList objList = new TElDataStorageObjectList();
						try {
				list(bucketName, objList, httpResponse);
				
				returnValue = new String[objList.getCount()];
				
				int i = 0;
				for (i = 0; i <= (objList.getCount() - 1); i++)
					returnValue[i] = objList.getObject(i).getName();
			}
			finally {
				Object[] os = { objList };
				SBUtils.freeAndNil(os);
				objList = (TElDataStorageObjectList) os[0];
			}
			return returnValue;
		}

		public final void readBlock(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, long startPos, long blockSize, 
					TSBLong actualBlockSize, TSBAWSS3ReadObjectCondition condition, java.util.Date ifModified, 
					String ifETagMismatch, TElStringList versionIDs, TElStringList retrievedVersionIDs, 
					TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, 
					TSBString eTag) {
			// Starts from the object's current security handler; if dsReadBlock returns a
			// different one, the old one is freed and the new one is kept on the object.
			TElCustomDataStorageSecurityHandler dsh = (dataStorageObject.FHandler != null) ? (dataStorageObject.FHandler) : (null);	
			TElAWSS3ObjectReadParams params = new TElAWSS3ObjectReadParams(dataStorageObject.getBucketName(), dataStorageObject.getKey(), condition, 
					ifModified, ifETagMismatch, retrievedVersionIDs, versionIDs);		
			try {	
				long[] blockSizeRef = new long[] { actualBlockSize.value };
				TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[] { dsh };
				dsReadBlock(startPos, blockSize, outputStream, blockSizeRef, dataStorageObject, null, handlers);
				actualBlockSize.value = blockSizeRef[0];
				dsh = handlers[0];

				if (dsh != null && dsh != dataStorageObject.FHandler) {
					if (dataStorageObject.FHandler != null)
					{
						Object[] os = { dataStorageObject.FHandler };
						SBUtils.freeAndNil(os);
						dataStorageObject.FHandler = (TElCustomDataStorageSecurityHandler) os[0];
						dataStorageObject.FHandler = dsh  ;
					}
					else
						dataStorageObject.FHandler = dsh  ;
				}
                
				// The read values are copied from the params into the caller-supplied holders.
				contentType.assign(params.getObjContentType()).fpcDeepCopy(contentType);
				contentDisposition.assign(params.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
				contentEncoding.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
				eTag.assign(params.getObjETag()).fpcDeepCopy(eTag);
			} finally {
				Object[] os = { params };
				SBUtils.freeAndNil(os);
				params = (TElAWSS3ObjectReadParams) os[0];
			}
		}

		public final void readObject(TElAWSS3DataStorageObject dataStorageObject, TElStream outputStream, 
					TSBAWSS3ReadObjectCondition condition, java.util.Date ifModified, String ifETagMismatch, 
					TElStringList versionIDs, TElStringList retrievedVersionIDs, TSBString contentType, 
					TSBString contentDisposition, TSBString contentEncoding, TSBString eTag) throws ClassNotFoundException {
			// Same handler exchange as readBlock: a different handler returned by dsReadObject
			// replaces and frees the object's current one.
			TElCustomDataStorageSecurityHandler dsh = (dataStorageObject.FHandler != null) ? (dataStorageObject.FHandler) : (null);		
			TElAWSS3ObjectReadParams params = new TElAWSS3ObjectReadParams(dataStorageObject.getBucketName(), dataStorageObject.getKey(), condition, 
				ifModified, ifETagMismatch, retrievedVersionIDs, versionIDs);
			try {	
				TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[] { dsh };
				dsReadObject(outputStream, dataStorageObject, params, handlers);
				dsh = handlers[0];

				if (dsh != null && dsh != dataStorageObject.FHandler) {
					if (dataStorageObject.FHandler != null)
					{
						Object[] os = { dataStorageObject.FHandler };
						SBUtils.freeAndNil(os);
						dataStorageObject.FHandler = (TElCustomDataStorageSecurityHandler) os[0];
						dataStorageObject.FHandler = dsh  ;
					}
					else
						dataStorageObject.FHandler = dsh  ;
				}

				contentType.assign(params.getObjContentType()).fpcDeepCopy(contentType);
				contentDisposition.assign(params.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
				contentEncoding.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
				eTag.assign(params.getObjETag()).fpcDeepCopy(eTag);
			} finally {
				Object[] os = { params };
				SBUtils.freeAndNil(os);
				params = (TElAWSS3ObjectReadParams) os[0];
			}
		}

		public final void writeObject(TElAWSS3DataStorageObject dataStorageObject, TElStream inputStream, 
					String secMetadataID,  String md5Hash, String contentType, TElStringList extraHeaders, TElStringList returnHeaders, 
					TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
			String bucketName = dataStorageObject.getBucketName();
			String key = dataStorageObject.getKey();
			String[] newETag = new String[] { "" };
			// The ETag from the write is stored on the object afterwards.
			writeObject(bucketName, key, inputStream, secMetadataID, md5Hash, "", contentType, extraHeaders, returnHeaders, secHandler, newETag);
			
			dataStorageObject.FETag = newETag[0];
		}

		public final String[] list(TElAWSS3DataStorageBucket bucket) {
			 String[]returnValue = new String[0];
			 		returnValue = list(bucket.getName(), (TElStringList) null);
			return returnValue;
		}

		public final void writeObject(TElAWSS3DataStorageObject dataStorageObject, TElStream inputStream,
					String secMetadataID, String md5Hash, TElStringList extraHeaders,
					TElStringList returnHeaders, TElCustomDataStorageSecurityHandler secHandler) throws ClassNotFoundException {
			String bucketName = dataStorageObject.getBucketName();
			String key = dataStorageObject.getKey();
			String[] newETag = new String[] { "" };
			writeObject(bucketName, key, inputStream, secMetadataID, md5Hash, "", "", extraHeaders, returnHeaders, secHandler, newETag);
			
			dataStorageObject.FETag = newETag[0];
		}

	// HMAC of data under the given key with the given hash algorithm (used for V4 signatures)
	public static final byte[] calculateAuthValueV4Hmac(AwsDataStorageCalculateAuthValueV4Vars nestedVars, int hashKind, byte[] key, byte[] data) {
		 // The key material wraps key, and the hash function is created keyed with it and keyed
		 // again before data is fed. Both objects are freed even on error. calculateAuthValueV4
		 // calls this in a chain, each result keying the next step.
		 byte [] returnValue = new byte [] {};
				TElHMACKeyMaterial hmac_key = new TElHMACKeyMaterial(null);
		try {
			hmac_key.setKey(key);
			TElHashFunction hmac = new TElHashFunction(hashKind, hmac_key);
			
			try {
				hmac.setKey(hmac_key);
				hmac.update(data, 0, (data != null) ? (data.length) : (0));
				returnValue = hmac.finish();
			}
			finally {
				Object[] os = { hmac };
				SBUtils.freeAndNil(os);
				hmac = (TElHashFunction) os[0];
			}
		}
		finally {
			Object[] os = { hmac_key };
			SBUtils.freeAndNil(os);
			hmac_key = (TElHMACKeyMaterial) os[0];
		}
		
		return returnValue;
	}

	// Appends "=" to a URI parameter that has no value part
	public static final String formatUriParameter(AwsDataStorageCalculateSignatureV4Vars nestedVars, String param) {
		String parsed ;
        
		// stringIndexOf is 1-based and returns 0 when absent, so a parameter without '=' gets one:
		// "uploads" becomes "uploads=", while "partNumber=2" stays unchanged.
		if (SBStrUtils.stringIndexOf(param, '=') < 1) {
			String[] joined = new String[] { "" };
			ArrayHelper.concat(param, "=", joined);
			parsed = joined[0];
		}
		else
			parsed = param;
        
		return parsed;
	}

	public static final String getNextKeyName(AwsDataStorageDsRawCopyObjectVars nestedVars, String oldName, int counter) {
		String add ;
        
		// Counter 0 gives oldName + ".copy"; a counter n above 0 gives oldName + ".copy." + n.
		if (counter != 0) {
			String[] joined = new String[] { "" };
			ArrayHelper.concatAll(joined, new String[] { oldName, ".copy.", SBStrUtils.intToStr(counter) });
			add = joined[0];
		}
		else {
			String[] joined = new String[] { "" };
			ArrayHelper.concat(oldName, ".copy", joined);
			add = joined[0];
		}
        
		return add;
	}

	public static final boolean charPresentInArray(AwsDataStorageValidateBucketNameVars nestedVars, char c, char[] arr) {
		 boolean returnValue = false;
				int i = 0;
		// Linear scan; a null or empty array never matches.
		for (i = 0; i <= ((arr != null ? arr.length : 0) - 1); i++)
		{
			
			if (arr[i] == c)
			{
				returnValue = true;
				return returnValue;
			}
		}
		return returnValue;
	}

	public static final char[] copyCharArray(AwsDataStorageValidateBucketNameVars nestedVars, char[] arr) {
			 // Returns a fresh array so the caller cannot change the static tables; null gives an
			 // empty array.
			 char[]res = new char[arr != null ? arr.length : 0];
				int i = 0;
		for (i = 0; i <= ((arr != null ? arr.length : 0) - 1); i++)
			res[i] = arr[i];
		return res;
	}

	public TElAWSS3DataStorage()
	{
		super();

		this.FSecurityHandler = null;
		this.FAuthType = TSBAWSAuthType.awsaAccessKey;
		this.FKeyID = "";
		this.FAccessKey = "";
		this.FUseSSL = true;
		// FOutputStream and FAWSHeaders are created here and freed in Destroy. No HTTP client is
		// created, so setHTTPClient must be called first or prepareHTTPRequest raises error
		// 129039.
		this.FOutputStream = new TElMemoryStream();
		this.FAWSHeaders = new TElStringList();
		this.FUseCRCCheck = false;
		this.FUseDelayedPut = true;
		this.FUseURLEncoding = true;
		this.FUseVersion4Signatures = false;
		// Default Version 4 hash algorithm 28932, the only value calculateAuthValueV4 accepts.
		this.FVersion4SignatureHashAlgorithm = 28932;
		this.FLastV4SigHash = new byte[] {};
		this.FSecMetadataID = "eldosdefsecinfo";
		// HEAD requests are used for existence and info checks unless this option is cleared.
		this.FOptions = SBAWSDataStorage.awsoptUseHeadRequests;
		// 5 MiB default part size, which is also the lower bound enforced during upload.
		this.FMultipartUploadPartSize = 5  * 1024 * 1024;
		// Default threshold 5 GiB minus one byte (5368709119), so an object of exactly 5 GiB is
		// uploaded in parts.
		this.FMultipartUploadThreshold = 5L  * 1024 * 1024 * 1024 -1;
		this.FRetryCount = 0;
		this.FBucketAccessType = TSBAWSS3BucketAccessType.awsbatAuto;
		this.FBaseURL = "s3.amazonaws.com";
		this.FRegionID = "us-east-1";
		this.FRegion = TSBAWSS3Region.awsrDefault;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// Frees the two objects created in the constructor; the HTTP client was supplied from
		// outside and is not freed.
		Object[] os = { this.FOutputStream };
		SBUtils.freeAndNil(os);
		this.FOutputStream = (TElMemoryStream) os[0];
		Object[] os1 = { this.FAWSHeaders };
		SBUtils.freeAndNil(os1);
		this.FAWSHeaders = (TElStringList) os1[0];
		
		super.Destroy();
	}

	public final TElAWSS3DataStorageBucket acquireBucket(String bucketName) 
	{
		TElAWSS3DataStorageBucket result;

		// Existence is checked with one listing request; a missing bucket raises error 129034.
		if (!bucketExists(bucketName, null))
			throw new EElAWSS3DataStorageError(129034, "Bucket does not exist");
		result = new TElAWSS3DataStorageBucket(this);
		result.FName = bucketName;

		return result;
	}
  /**
   * Algorithm name that prefixes the V4 string to sign and authorization value.
   */
  static String calculateAuthValueV4Sha256Id;
  
  /**
   * AWS V4 Authorization value calculation method
   */
  public final String calculateAuthValueV4(TElStringList data) {
    AwsDataStorageCalculateAuthValueV4Vars v = new AwsDataStorageCalculateAuthValueV4Vars();
    int i = -1;
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (data != null)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateAuthValueV4", "Headers:");
      int lastHeader = data.getCount() - 1;
      if (lastHeader >= 0) {
        int j = -1;
        do {
          j++;
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateAuthValueV4", data.getString(j));
        } while (lastHeader > j);
      }
    }
    String result = "";
    String amzDate = "";
    String shortDate = "";
    String scope = "";
    String stringToSign = "";
    int hMACAlg = 0;
    byte[] signingKey = null;
    String signature = "";
    String region = "";
    String service = "";
    
    // only SHA-256 is supported
    if (FVersion4SignatureHashAlgorithm != 28932) {
      throw new EElAWSS3DataStorageError("Unsupported hash algorithm");
    }
    
    // Calculate the signature
    String[] tmp18 = {""};
    ArrayHelper.initStrings(tmp18, 0);
    tmp18[0] = "";

    // calculateSignatureV4 hashes the canonical request built from this same header list and
    // returns the signed header names through tmp18.
    signature = calculateSignatureV4(data, FLastV4SigHash, tmp18);
    String signedHeaders = tmp18[0];
    
    // Get AMZ Date
    int lastIndex = data.getCount() - 1;
    // Finds the x-amz-date header added by prepareHTTPRequest. Position 13 skips "x-amz-date: ",
    // and the part before 'T' is the short date: a value of the form <yyyymmdd>T<hhmmss>Z gives
    // <yyyymmdd>.
    if (lastIndex >= 0) {
      do {
        i++;
        if (SBStrUtils.stringIndexOf(SBStrUtils.stringToLower(data.getString(i)), "x-amz-date: ") == 1) {
          amzDate = SBStrUtils.stringSubstring(data.getString(i), 13);
          int idx = SBStrUtils.stringIndexOf(amzDate, (char) 84/*T*/);
          if (idx >= 1) {
            shortDate = SBStrUtils.stringSubstring(amzDate, 1, idx - 1);
          } else {
            shortDate = "";
          }
          break;
        }
      } while (lastIndex > i);
    }
    // Calculate region and service
    region = FRegionID;
    // The region comes from FRegionID, so setRegion or setRegionID decides the region in the
    // scope.
    service = "s3";
    
    // Calculate scope
    String[] tmp19 = {""};
    ArrayHelper.initStrings(tmp19, 0);
    tmp19[0] = "";
    
    String[] tmp20 = new String[6];
    ArrayHelper.initStrings(tmp20, 0);
    tmp20[0] = shortDate;
    tmp20[1] = "/";
    tmp20[2] = region;
    tmp20[3] = "/";
    tmp20[4] = service;
    tmp20[5] = "/aws4_request";

    // Example: short date D and region r give the scope "D/r/s3/aws4_request".
    ArrayHelper.concatAll(tmp19, tmp20);
    
    scope = tmp19[0];
    
    // Calculate StringToSign
    String[] tmp21 = {""};
    ArrayHelper.initStrings(tmp21, 0);
    tmp21[0] = "";
    
    String[] tmp22 = new String[7];
    ArrayHelper.initStrings(tmp22, 0);
    tmp22[0] = calculateAuthValueV4Sha256Id;
    tmp22[1] = "\n";
    tmp22[2] = amzDate;
    tmp22[3] = "\n";
    tmp22[4] = scope;
    tmp22[5] = "\n";
    tmp22[6] = signature;
    // String to sign: algorithm name, amzDate, scope and the canonical-request hash, separated by
    // newlines.
    ArrayHelper.concatAll(tmp21, tmp22);
    
    stringToSign = tmp21[0];
    
    // Determine algo to use
    hMACAlg = SBConstants.getHMACAlgorithmByHashAlgorithm(FVersion4SignatureHashAlgorithm);
    
    // Calculate signing key
    String[] tmp23 = {""};
    ArrayHelper.initStrings(tmp23, 0);
    tmp23[0] = "";
    
    // The key chain starts from "AWS4" followed by FAccessKey and folds in the short date, region,
    // service and "aws4_request" in that order; each HMAC output keys the next.
    ArrayHelper.concatPair("AWS4", FAccessKey, tmp23);
    
    byte[] dateKey = calculateAuthValueV4Hmac(v, hMACAlg, SBStrUtils.strToUTF8(tmp23[0]), SBStrUtils.strToUTF8(shortDate));
    byte[] dateRegionKey = calculateAuthValueV4Hmac(v, hMACAlg, dateKey, SBStrUtils.strToUTF8(region));
    byte[] dateRegionServiceKey = calculateAuthValueV4Hmac(v, hMACAlg, dateRegionKey, SBStrUtils.strToUTF8(service));
    signingKey = calculateAuthValueV4Hmac(v, hMACAlg, dateRegionServiceKey, SBStrUtils.strToUTF8("aws4_request"));
    
    // Fill the signature
    signature = SBStrUtils.stringToLower(SBBufferUtils.binaryToString(calculateAuthValueV4Hmac(v, hMACAlg, signingKey, SBStrUtils.strToUTF8(stringToSign))));
    
    // Construct completed string
    String[] tmp24 = {""};
    ArrayHelper.initStrings(tmp24, 0);
    tmp24[0] = "";
    
    String[] tmp25 = new String[9];
    ArrayHelper.initStrings(tmp25, 0);
    tmp25[0] = calculateAuthValueV4Sha256Id;
    tmp25[1] = " Credential=";
    tmp25[2] = FKeyID;
    tmp25[3] = "/";
    tmp25[4] = scope;
    tmp25[5] = ", SignedHeaders=";
    tmp25[6] = signedHeaders;
    tmp25[7] = ", Signature=";
    tmp25[8] = signature;
    // Result form: <alg> Credential=<FKeyID>/<scope>, SignedHeaders=<names>, Signature=<lower-case
    // hex>.
    ArrayHelper.concatAll(tmp24, tmp25);
    
    result = tmp24[0];
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] tmp26 = {""};
      ArrayHelper.initStrings(tmp26, 0);
      tmp26[0] = "";
      ArrayHelper.concatPair("Result: ", result, tmp26);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateAuthValueV4", tmp26[0]);
    }
    
    return result;
  }
  
  /**
   * AWS Signature Calculation
   */
  public final String calculateSignature(String method,  String bucket,  String resourceId,  String subresource,  String contentMD5) {
    // Builds the Version 2 string to sign directly into an HMAC keyed with FAccessKey: method,
    // Content-MD5, content type and date lines, then the x-amz- header lines, then "/bucket" with
    // resource and subresource. The digest is returned in base64. Content type, date and custom
    // headers are read from the client, so prepareHTTPRequest must set them before calling this.
    try {
      String result = "";
      TElHMACKeyMaterial key = null;
      TElHashFunction HF = null;
      byte[] pack = null;
      byte[][] packRef = null;
      TElStringList headers = null;
      String hName = "";
      String hValue = "";
      String lastHname = "";
      String lastHval = "";
      int i = 0;
      int c = 0;
      
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        String[] tmp1 = {""};
        ArrayHelper.initStrings(tmp1, 0);
        tmp1[0] = "";
        ArrayHelper.concatPair("Meth: ", method, tmp1);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp1[0]);
        String[] tmp2 = {""};
        ArrayHelper.initStrings(tmp2, 0);
        tmp2[0] = "";
        ArrayHelper.concatPair("Bucket: ", bucket, tmp2);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp2[0]);
        String[] tmp3 = {""};
        ArrayHelper.initStrings(tmp3, 0);
        tmp3[0] = "";
        ArrayHelper.concatPair("ResourceID: ", resourceId, tmp3);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp3[0]);
        String[] tmp4 = {""};
        ArrayHelper.initStrings(tmp4, 0);
        tmp4[0] = "";
        ArrayHelper.concatPair("SubResource: ", subresource, tmp4);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp4[0]);
        String[] tmp5 = {""};
        ArrayHelper.initStrings(tmp5, 0);
        tmp5[0] = "";
        ArrayHelper.concatPair("ContentMD5: ", contentMD5, tmp5);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp5[0]);
      }
      key = new TElHMACKeyMaterial(null);
      try {
        key.setKey(SBUtils.bytesOfString(FAccessKey));
        
        // HMAC-SHA1
        HF = new TElHashFunction(29441, key);
        try {
          // 1. build string to sign
          
          // 1.1. verb
          pack = SBUtils.bytesOfString(method);
          HF.update(pack);
          packRef = new byte[1][];
          ArrayHelper.initByteArrays(packRef, 0);
          packRef[0] = pack;
          SBUtils.releaseArray(packRef);
          
          // Newlines are written even for empty fields, so the line layout of the string to sign
          // never changes.
          HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
          
          // 1.2. Content-MD5 (if present)
          if ((contentMD5 != null) && (contentMD5.length() > 0)) {
            pack = SBUtils.bytesOfString(contentMD5);
            HF.update(pack);
            packRef = new byte[1][];
            ArrayHelper.initByteArrays(packRef, 0);
            packRef[0] = pack;
            SBUtils.releaseArray(packRef);
          }
          
          HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
          
          // 1.3. ContentType (if present)
          String contentType = FHTTPClient.getRequestParameters().getContentType();
          if (contentType != null && contentType.length() > 0) {
            pack = SBUtils.bytesOfString(FHTTPClient.getRequestParameters().getContentType());
            
            HF.update(pack);
            packRef = new byte[1][];
            ArrayHelper.initByteArrays(packRef, 0);
            packRef[0] = pack;
            SBUtils.releaseArray(packRef);
          }
          
          HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
          
          // 1.4. Date
          lastHval = TElHTTPUtils.dateTimeToHTTPTime(FHTTPClient.getRequestParameters().getDate());
          // The date is the one prepareHTTPRequest put on the client, formatted with
          // dateTimeToHTTPTime.
          pack = SBUtils.bytesOfString(lastHval);
          HF.update(pack);
          
          packRef = new byte[1][];
          ArrayHelper.initByteArrays(packRef, 0);
          packRef[0] = pack;
          SBUtils.releaseArray(packRef);
          
          HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
          
          // 1.5. AMZ- headers
          headers = new TElStringList();
          try {
            int last = FHTTPClient.getRequestParameters().getCustomHeaders().getCount() - 1;
            if (last >= 0) {
              c = -1;
              do {
                  c++;
                  String header = FHTTPClient.getRequestParameters().getCustomHeaders().getString(c);
                  String[] tmp26 = new String[1];
                  ArrayHelper.initStrings(tmp26, 0);
                  String[] tmp27 = new String[1];
                  ArrayHelper.initStrings(tmp27, 0);
                  boolean splitOk = SBStrUtils.stringSplitPV(header, tmp26, tmp27, ':');
        
                  hName = tmp26[0];
                  hValue = tmp27[0];
                  if (splitOk) {
                    hName = SBStrUtils.stringTrim(hName);
                    hValue = SBStrUtils.stringTrimStart(hValue);
                    // stringIndexOf returns a 1-based position, so any header whose name contains
                    // "x-amz-" anywhere is included.
                    if (SBStrUtils.stringIndexOf(hName, "x-amz-") >= 1) {
                      // entries are "name[index]:value" so that sorting keeps the original order of equal names
                      String[] tmp28 = {""};
                      ArrayHelper.initStrings(tmp28, 0);
                      tmp28[0] = lastHval;
        
                      String[] tmp29 = new String[5];
                      ArrayHelper.initStrings(tmp29, 0);
                      tmp29[0] = hName;
                      tmp29[1] = "[";
                      tmp29[2] = SBUtils.intToHex(c, 4);
                      tmp29[3] = "]:";
                      tmp29[4] = hValue;
        
                      ArrayHelper.concatAll(tmp28, tmp29);
        
                      lastHval = tmp28[0];
                      
                      headers.add(lastHval);
                    }
                  }
        
              } while (last > c);
            }
            // Sorting groups equal names together, while the hex index keeps their original order.
            headers.sort();
            lastHname = "";
            lastHval = "";
            last = headers.getCount() - 1;
            if (last >= 0) {
              i = -1;
              do {
                  i++;
                  hValue = headers.getString(i);
                  String entry = headers.getString(i);
                  String[] tmp30 = new String[1];
                  ArrayHelper.initStrings(tmp30, 0);
                  String[] tmp31 = new String[1];
                  ArrayHelper.initStrings(tmp31, 0);
                  boolean splitOk = SBStrUtils.stringSplitPV(entry, tmp30, tmp31, ':');
              
                  hName = tmp30[0];
                  hValue = tmp31[0];
                  if (splitOk) {
                    // strip the "[index]" suffix
                    hName = SBStrUtils.stringSubstring(hName, 1, SBStrUtils.stringIndexOf(hName, (char) 91/*[*/) - 1);
                    // A new name flushes the previous "name:value" line; a repeated name adds
                    // ",value" to it. Example: x-amz-meta-a: 1 and x-amz-meta-a: 2 become
                    // "x-amz-meta-a:1,2".
                    if (SBStrUtils.compareStr(hName, lastHname) != 0) {
                      if ((!(lastHval == null) && lastHval.length() > 0)) {
                        pack = SBUtils.bytesOfString(lastHval);
                        HF.update(pack);
                        packRef = new byte[1][];
                        ArrayHelper.initByteArrays(packRef, 0);
                        packRef[0] = pack;
                        SBUtils.releaseArray(packRef);
              
                        HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
                      }
                      String[] tmp32 = {""};
                      ArrayHelper.initStrings(tmp32, 0);
                      tmp32[0] = lastHval;
              
                      String[] tmp33 = new String[3];
                      ArrayHelper.initStrings(tmp33, 0);
                      tmp33[0] = hName;
                      tmp33[1] = ":";
                      tmp33[2] = hValue;
              
                      ArrayHelper.concatAll(tmp32, tmp33);
              
                      lastHval = tmp32[0];
                      lastHname = hName;
                    }
                    else {
                      String[] tmp34 = {""};
                      ArrayHelper.initStrings(tmp34, 0);
                      tmp34[0] = lastHval;
              
                      String[] tmp35 = new String[3];
                      ArrayHelper.initStrings(tmp35, 0);
                      tmp35[0] = lastHval;
                      tmp35[1] = ",";
                      tmp35[2] = hValue;
              
                      ArrayHelper.concatAll(tmp34, tmp35);
              
                      lastHval = tmp34[0];
                    }
                  }
              
              } while (last > i);
            }
            else {
              lastHval = "";
            }
            // Flushes the last pending header line.
            if ((!(lastHval == null) && lastHval.length() > 0)) {
              pack = SBUtils.bytesOfString(lastHval);
              HF.update(pack);
              packRef = new byte[1][];
              ArrayHelper.initByteArrays(packRef, 0);
              packRef[0] = pack;
              SBUtils.releaseArray(packRef);
        
              HF.update(TByteArrayConst.assign_2(SBConstants.LFByteArray));
            }
          }
          finally
          {
            Object[] refs = {headers};
            SBUtils.freeAndNil(refs);
          }
          
          // 1.7. resource
          if (bucket != null && bucket.length() > 0) {
            // Example: bucket "b", resource "/k" and subresource "?acl" give "/b/k?acl"; without a
            // bucket the resource is used alone.
            HF.update(TByteArrayConst.assign_2(SBConstants.SlashByteArray));
            
            pack = SBUtils.bytesOfString(bucket);
            HF.update(pack);
            packRef = new byte[1][];
            ArrayHelper.initByteArrays(packRef, 0);
            packRef[0] = pack;
            SBUtils.releaseArray(packRef);
          }
          
          if (resourceId != null && resourceId.length() > 0) {
            pack = SBUtils.bytesOfString(resourceId);
            HF.update(pack);
            packRef = new byte[1][];
            ArrayHelper.initByteArrays(packRef, 0);
            packRef[0] = pack;
            SBUtils.releaseArray(packRef);
          }
          
          if (subresource != null && subresource.length() > 0) {
            pack = SBUtils.bytesOfString(subresource);
            HF.update(pack);
            packRef = new byte[1][];
            ArrayHelper.initByteArrays(packRef, 0);
            packRef[0] = pack;
            SBUtils.releaseArray(packRef);
          }
          
          // calculate sig
          pack = HF.finish();
          // The HMAC digest is returned in base64 without line breaks.
          result = SBEncoding.base64EncodeArray(pack, false);
          packRef = new byte[1][];
          ArrayHelper.initByteArrays(packRef, 0);
          packRef[0] = pack;
          SBUtils.releaseArray(packRef);
        }
        finally
        {
          Object[] refs = {HF};
          SBUtils.freeAndNil(refs);
        }
      } finally {
        Object[] refs = {key};
        SBUtils.freeAndNil(refs);
      }
      
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        String[] tmp36 = {""};
        ArrayHelper.initStrings(tmp36, 0);
        tmp36[0] = "";
        ArrayHelper.concatPair("Result: ", result, tmp36);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", tmp36[0]);
      }
      
      return result;
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
	static char[] composeResourceUrlUppercaseAlphabet;
	
	
	/**
	 * Builds the canonical request from a header list whose entry 0 is the request line (method
	 * and URI) and whose other entries are name: value pairs. It hashes the result with algorithm
	 * 28932 and returns lower-case hex, passing the signed header names back through
	 * signedHeadersIDs. Empty or unparsable input gives an empty string.
	 */
	public final String calculateSignatureV4(TElStringList actualHeaders, byte[] hashedPayload, String[] signedHeadersIDs)
	{
		try
		{
			AwsDataStorageCalculateSignatureV4Vars NestedVars = new AwsDataStorageCalculateSignatureV4Vars();
			String Result = "";
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (actualHeaders != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", "Headers:");
					int tmp = actualHeaders.getCount() - 1;
					if (tmp >= 0)
						for (int i = 0; i <= tmp; i++)
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", actualHeaders.getString(i));
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", "PayloadHash:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", hashedPayload, 0, hashedPayload != null ? hashedPayload.length : 0);
			}
			try
			{
				TElHashFunction HashFunction;
				try
				{
					String[] Joined;
					if (actualHeaders == null || actualHeaders.getCount() < 1)
						return Result;
					String FullUri = actualHeaders.getString(0);
					String Method;
					String RequestUri;
					boolean Parsed;
					// the first line holds the method and the request URI
					TElStringTokenizer t = new TElStringTokenizer();
					try
					{
						t.setReturnEmptyTokens(false);
						t.setDelimiters(" ");
						t.setSourceString(FullUri);
						String[] MethodRef = { "" };
						Parsed = t.getNext(MethodRef);
						Method = MethodRef[0];
						RequestUri = "";
						if (Parsed)
						{
							String[] UriRef = { "" };
							Parsed = t.getNext(UriRef);
							RequestUri = UriRef[0];
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] { t });
					}
					if (!Parsed)
						return Result;
					Joined = new String[] { "" };
					StringOps.concatAll(Joined, new String[] { "", Method, "\n" });
					String Request = Joined[0];
					String[] Protocol = { "" };
					String[] UserName = { "" };
					String[] Password = { "" };
					String[] Host = { "" };
					short[] Port = { (short)0 };
					String[] Path = { "" };
					String[] Anchor = { "" };
					String[] Parameters = { "" };
					// Only the path and the query parsed from the request URI enter the canonical
					// request.
					SBStrUtils.parseURL(RequestUri, true, Protocol, UserName, Password, Host, Port, Path, Anchor, Parameters);
					String RequestPath = Path[0];
					String RequestQuery = Parameters[0];
					// An empty path is canonicalised as "/".
					if (RequestPath == null || RequestPath.length() == 0)
						RequestPath = "/";
					// With URL encoding on, the path is decoded and then re-encoded, so keys that
					// were already encoded come out encoded once.
					RequestPath = FUseURLEncoding ? SBEncoding.urlEncode(SBEncoding.urlDecode(RequestPath, false), "", false) : RequestPath;
					Joined = new String[] { Request };
					StringOps.concatAll(Joined, new String[] { Request, RequestPath, "\n" });
					Request = Joined[0];
					if (RequestQuery != null && RequestQuery.length() > 0)
					{
						//exclude question mark
						if (SBStrUtils.stringStartsWith(RequestQuery, "?"))
							RequestQuery = SBStrUtils.stringSubstring(RequestQuery, 2);
						//sort params
						TElStringList SortedQueryList = new TElStringList();
						try
						{
							t = new TElStringTokenizer();
							try
							{
								t.setReturnEmptyTokens(false);
								t.setDelimiters("&");
								t.setSourceString(RequestQuery);
								t.getAll(SortedQueryList);
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { t });
							}
							// Sorted parameters are rejoined with '&', and each gets a '='.
							// Example: "uploadId=x&partNumber=2" becomes
							// "partNumber=2&uploadId=x".
							SortedQueryList.sort();
							String SortedQuery = "";
							int tmp = SortedQueryList.getCount() - 2;
							if (tmp >= 0)
								for (int i = 0; i <= tmp; i++)
								{
									Joined = new String[] { SortedQuery };
									StringOps.concatAll(Joined, new String[] { SortedQuery, formatUriParameter(NestedVars, SortedQueryList.getString(i)), "&" });
									SortedQuery = Joined[0];
								}
							Joined = new String[] { SortedQuery };
							StringOps.concat(SortedQuery, formatUriParameter(NestedVars, SortedQueryList.getString(SortedQueryList.getCount() - 1)), Joined);
							RequestQuery = Joined[0];
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { SortedQueryList });
						}
					}
					Joined = new String[] { Request };
					StringOps.concatAll(Joined, new String[] { Request, RequestQuery, "\n" });
					String CanonicalRequest = Joined[0];
					TElStringList HeadersList_SortedList = new TElStringList();
					try
					{
						int tmp1 = actualHeaders.getCount() - 1;
						if (tmp1 >= 1)
						{
							String CurrentKey = "";
							// Entry 0 is the request line, so headers start at index 1.
							for (int i = 1; i <= tmp1; i++)
							{
								String CurrentHeader = actualHeaders.getString(i);
								String[] tmpVarString = { "" };
								String[] tmpVarString1 = { "" };
								if (!SBStrUtils.stringSplitPV(CurrentHeader, tmpVarString, tmpVarString1, ':'))
									continue;
								// Names are trimmed and lowercased; values are trimmed.
								String CurrentName = SBStrUtils.lowerCase(SBStrUtils.stringTrim(tmpVarString[0]));
								String CurrentValue = SBStrUtils.stringTrim(tmpVarString1[0]);
								if (CurrentValue != null && CurrentValue.length() > 0)
								{
									// quoted values are left as they are
									int ch = StringOps.toAnsiChar(CurrentValue.charAt(0)) & 0xff;
									if (ch != 34 && ch != 39)
										CurrentValue = eliminateWhitespace(NestedVars, CurrentValue);
								}
								//since duplicate headers produce muliple lines after preserve order sorting the stamp has to be applied
								Joined = new String[] { CurrentKey };
								StringOps.concatAll(Joined, new String[] { CurrentName, "[", SBUtils.intToHex(i, 4), "]:", CurrentValue });
								CurrentKey = Joined[0];
								HeadersList_SortedList.add(CurrentKey);
							}
						}
						HeadersList_SortedList.sort();
						int tmp = HeadersList_SortedList.getCount() - 1;
						String CanonicalHeaders = "";
						String SignedHeaders = "";
						if (tmp >= 0)
						{
							String PreviousName = "";
							for (int i = 0; i <= tmp; i++)
							{
								HeadersList_SortedList.getString(i);
								String CurrentHeader = HeadersList_SortedList.getString(i);
								String[] tmpVarString = { "" };
								String[] tmpVarString1 = { "" };
								if (!SBStrUtils.stringSplitPV(CurrentHeader, tmpVarString, tmpVarString1, ':'))
									continue;
								String CurrentKey = tmpVarString[0];
								String CurrentValue = tmpVarString1[0];
								//need to cut away artificial index used for preserve order sorting here
								String HeaderName = SBStrUtils.stringSubstring(CurrentKey, 1, SBStrUtils.stringIndexOf(CurrentKey, '[') - 1);
								if (SBStrUtils.compareStr(HeaderName, PreviousName) != 0)
								{
									if (CanonicalHeaders != null && CanonicalHeaders.length() > 0)
									{
										Joined = new String[] { CanonicalRequest };
										// Each finished name:value line goes into the canonical
										// request followed by a newline, while SignedHeaders
										// collects names separated by ';'. Example: host: h and
										// x-amz-date: d give "host:h", "x-amz-date:d" and
										// "host;x-amz-date;".
										StringOps.concatAll(Joined, new String[] { CanonicalRequest, CanonicalHeaders, "\n" });
										CanonicalRequest = Joined[0];
									}
									Joined = new String[] { CanonicalHeaders };
									StringOps.concatAll(Joined, new String[] { HeaderName, ":", CurrentValue });
									CanonicalHeaders = Joined[0];
									Joined = new String[] { SignedHeaders };
									StringOps.concatAll(Joined, new String[] { SignedHeaders, HeaderName, ";" });
									SignedHeaders = Joined[0];
									PreviousName = HeaderName;
								}
								else
								{
									// repeated header: its values are joined with commas
									Joined = new String[] { CanonicalHeaders };
									StringOps.concatAll(Joined, new String[] { CanonicalHeaders, ",", CurrentValue });
									CanonicalHeaders = Joined[0];
								}
							}
						}
						if (CanonicalHeaders != null && CanonicalHeaders.length() > 0)
						{
							Joined = new String[] { CanonicalRequest };
							StringOps.concatAll(Joined, new String[] { CanonicalRequest, CanonicalHeaders, "\n" });
							CanonicalRequest = Joined[0];
						}
						// A blank line separates the header block from the signed header names.
						Joined = new String[] { CanonicalRequest };
						StringOps.concat(CanonicalRequest, "\n", Joined);
						CanonicalRequest = Joined[0];
						// SignedHeaders is shortened by its last character, which removes the
						// trailing ';'.
						if (SignedHeaders != null && SignedHeaders.length() > 0)
							SignedHeaders = SBStrUtils.stringSubstring(SignedHeaders, 0, (SignedHeaders == null ? 0 : SignedHeaders.length()) - 1);
						Joined = new String[] { CanonicalRequest };
						StringOps.concatAll(Joined, new String[] { CanonicalRequest, SignedHeaders, "\n" });
						CanonicalRequest = Joined[0];
						signedHeadersIDs[0] = SignedHeaders;
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] { HeadersList_SortedList });
					}
					// The payload hash is appended as lower-case hex with no newline after it.
					String PayloadHash = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(hashedPayload));
					Joined = new String[] { CanonicalRequest };
					StringOps.concat(CanonicalRequest, PayloadHash, Joined);
					byte[] RequestBytes = SBStrUtils.strToUTF8(Joined[0]);
					HashFunction = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
					try
					{
						HashFunction.update(RequestBytes, 0, RequestBytes != null ? RequestBytes.length : 0);
						Result = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(HashFunction.finish()));
					}
					catch (Throwable e)
					{
						SBUtils.freeAndNil(new Object[] { HashFunction });
						throw e;
					}
				}
				catch (Exception e)
				{
					Result = "";
					throw e;
				}
				SBUtils.freeAndNil(new Object[] { HashFunction });
			}
			catch (Exception __dummyCatchVar4)
			{
				// If the default handler swallows the error, the empty Result is returned.
				if (SBBaseClasses.defaultExceptionHandler(__dummyCatchVar4, getInternalObjectID()))
					throw __dummyCatchVar4;
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] SignedHeadersMessage = { "" };
				StringOps.concat("SignedHeadersIDs: ", signedHeadersIDs[0], SignedHeadersMessage);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", SignedHeadersMessage[0]);
				String[] ResultMessage = { "" };
				StringOps.concat("Result: ", Result, ResultMessage);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", ResultMessage[0]);
			}
			return Result;
		}
		catch (Throwable __dummyExceptionalVar)
		{
			throw rethrow$(__dummyExceptionalVar);
		}
		
	}
	
	public final void closeSession()
	{
		// Detaches the output target before closing so the client stops writing into it.
		if (FHTTPClient != null)
		{
			FHTTPClient.setOutputStream(null);
			FHTTPClient.close(false);
		}
	}
	
	/**
	 * Builds the request URL from scheme prefix, bucket, resource path and subresource. Ordinal 1
	 * always uses the bucket as a host prefix, ordinal 2 always puts it in the path, and other
	 * values choose the path only when a bucket character appears in the upper-case table.
	 * Example: prefix P, bucket b, resource /k give P + "b." + FBaseURL + "/k", or P + FBaseURL +
	 * "/b/k" in path style.
	 */
	public final String composeResourceURL(String aContainerName, String aStorageItemId, String AResourceId, String aResourceName)
	{
		String Result;
		String[] Joined;
		if (FBucketAccessType.fpcOrdinal() != 1)
		{
			boolean usePathStyle = FBucketAccessType.fpcOrdinal() == 2;
			if (!usePathStyle)
			{
				// a bucket name with upper-case letters cannot be used as a host name
				int tmp = (aStorageItemId == null ? 0 : aStorageItemId.length()) - 1;
				if (tmp >= 0)
					for (int i = 0; i <= tmp; i++)
						for (int j = 0; j <= 25; j++)
							if (aStorageItemId.charAt(i) == composeResourceUrlUppercaseAlphabet[j])
							{
								usePathStyle = true;
								break;
							}
			}
			if (usePathStyle)
			{
				// Without a bucket the path begins with the resource; a "/" is inserted unless the
				// resource already starts with one.
				if (aStorageItemId == null || aStorageItemId.length() <= 0)
				{
					Joined = new String[] { "" };
					if (AResourceId == null || AResourceId.length() <= 0 || AResourceId.charAt(0) != '/')
						StringOps.concatAll(Joined, new String[] { aContainerName, FBaseURL, "/", AResourceId, aResourceName });
					else
						StringOps.concatAll(Joined, new String[] { aContainerName, FBaseURL, AResourceId, aResourceName });
					return Joined[0];
				}
				Joined = new String[] { "" };
				StringOps.concatAll(Joined, new String[] { aContainerName, FBaseURL, "/", aStorageItemId, AResourceId, aResourceName });
				Result = Joined[0];
				// A URL naming only the bucket gets a trailing slash.
				if ((AResourceId == null || AResourceId.length() == 0) && (aResourceName == null || aResourceName.length() == 0))
				{
					Joined = new String[] { Result };
					StringOps.concat(Result, "/", Joined);
					Result = Joined[0];
				}
				return Result;
			}
		}
		Joined = new String[] { "" };
		// Host style without a bucket simply joins the prefix, base, resource and subresource.
		if (aStorageItemId == null || aStorageItemId.length() <= 0)
			StringOps.concatAll(Joined, new String[] { aContainerName, FBaseURL, AResourceId, aResourceName });
		else
			StringOps.concatAll(Joined, new String[] { aContainerName, aStorageItemId, ".", FBaseURL, AResourceId, aResourceName });
		Result = Joined[0];
		return Result;
	}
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
        // Example: ordinal 5 passes the first test, and 5 - 6 = -1 compares unsigned as a huge
        // value, giving false; ordinal 7 gives 1 < 2, which is true.
        if (Integer.compareUnsigned(ordinal, 3) >= 0 && ordinal != 4)
        {
            if (Integer.compareUnsigned(ordinal - 6, 2) >= 0)
                return false;
        }
        return true;
    }

    // SHA-256 digest of empty data
    static byte[] emptySha256Hash;

    /**
     * Turns a key into a path that starts with one '/'. Null or empty keys give "/", a leading '/'
     * is dropped before encoding, and the rest is URL-encoded when FUseURLEncoding is on. Example:
     * "/a" and "a" both give "/a".
     */
    public final String encodeKey(String key) {
        String result;
        result = "/";
        if (key == null)
            return result;
        if (key.length() == 0)
            return result; 
        if (key.charAt(0) == '/') 
            key = SBStrUtils.stringSubstring(key, 2);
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
    
    /**
     * Undoes prepareHTTPRequest's per-request setup. It restores the client's own prepared-headers
     * handler and clears the saved copy, rewinds the output stream so callers can parse from the
     * start, appends x-amz- response headers to FAWSHeaders and closes the connection. Callers run
     * it in finally blocks so the hook is restored even when the request throws.
     */
    public final void finalizeHTTPRequest()
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "FinalizeHTTPRequest", "Finalize HTTPRequest");
        }
        FHTTPClient.setOnPreparedHeaders(FOriginalPreparedHeaders);
        new TSBHTTPHeadersEvent().fpcDeepCopy(FOriginalPreparedHeaders);
        if (FHTTPClient.getOutputStream() != null)
            FHTTPClient.getOutputStream().setPosition(0);
        {
            int tmp = FHTTPClient.getResponseHeaders().getCount() - 1;
            int fpcVar = -1;
			if (tmp >= 0)
            do
            {
                fpcVar++;
                // Only response headers starting with "x-amz-" are kept; FAWSHeaders was cleared
                // when the request was prepared.
                if (SBStrUtils.stringStartsWith(FHTTPClient.getResponseHeaders().getString(fpcVar), "x-amz-"))
                    FAWSHeaders.add(FHTTPClient.getResponseHeaders().getString(fpcVar));
            }
            while (!(tmp <= fpcVar));
        }
        try
        {
            // A close failure goes to the default handler instead of replacing the request's own
            // result.
            FHTTPClient.close(true);
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
        }
    }
    
    public TElStringList getAWSHeaders() {
        // Returns the live list, which the next prepared request clears.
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

    /**
     * Payload hash for requests without a body. Other algorithms hash zero bytes on the spot,
     * while 28932 returns a copy of the first 32 bytes of emptySha256Hash, so callers may change
     * the result.
     */
    public final byte[] getEmptyDataV4SigHash() {
        byte[] Result;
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

    /**
     * Fills every output for one object. Outside embedded mode it sends a HEAD, or a GET for bytes
     * 0-0 when the head-request option is off, and accepts 200, 206 and 416. In embedded mode it
     * reads the embedded security metadata through dsGetEmbSecMetadata instead. In both modes
     * metadata comes from FAWSHeaders and the other fields from the client's last response
     * headers.
     */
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
        
        // Starts empty, so only embedded mode can return plain security metadata here.
        plainSecMetadata[0] = SBUtils.emptyArray();
        String resourceKey = encodeKey(objectKey);
        if (!FEmbeddedMetadataMode)
        {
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
                    ArrayHelper.concat("Range: ", "bytes=0-0", rangeHeader);
                    headers.add(rangeHeader[0]); 
                    prepareHTTPRequest("GET", bucketName, resourceKey, "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null); 
                }
                else
                prepareHTTPRequest("HEAD", bucketName, resourceKey, "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null); 
            }
            finally
            {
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
            
            // 416 is accepted because a one-byte range cannot be met on an empty object.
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
        
        // metadata is cleared, so the caller's list holds only this object's entries.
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
        
        // Defaults: empty strings, the current time and size -1; any header missing from the
        // response keeps its default.
        contentType[0] = "";
        contentDisposition[0] = "";
        contentEncoding[0] = "";
        lastModified[0] = new java.util.Date();
        eTag[0] = "";
        size[0] = -1;
        {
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
        
        // Example: a ranged GET on a 1000-byte object returns Content-Length 1, so size is reset
        // to -1 instead of reporting 1.
        if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
            size[0] = -1; 
        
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
        // A copy is returned, so changing it does not change the stored handler.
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
    
    /**
     * Maps the hash algorithm to the payload-hash header name: 28929 gives x-amz-content-sha1,
     * 28932 (28929 + 3) x-amz-content-sha256, 28934 (28932 + 2) x-amz-content-sha512, and anything
     * else x-amz-content-unknown.
     */
    public final String getV4SigHashAlgName(int hashAlgID)
    {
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
        // Leaves the bucket ACL XML in FOutputStream for the caller to read before the next
        // request.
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
        
        if (statusCode != 200)
            raiseServerError(statusCode);
    }

    public final void internalGetObjectACL(String bucket,String key
            , TElStringList headers) {
        String resourceUrl, scheme;
        int status;
        key = encodeKey(key);
        // The key is encoded first and used both for signing and for the URL.
        prepareHTTPRequest("GET", bucket, key, "?acl", "", "", 
                getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
        scheme = getHTTPPrefix();
        try {
            resourceUrl = composeResourceURL(scheme, bucket, key, "?acl");
            status = FHTTPClient.get(resourceUrl);
        } finally {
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
        list = (TSBObject) tmpVar[0];
    }

    public final String performIAMRequest(String payload, TElStringList requestHeaders, TElStringList responseHeaders) {
        String result = "";
        return result;
    }

    /**
     * Resets and configures the shared client for one request: redirects, HTTP version, date,
     * content type, custom headers and the security token. It then either signs at once (Version
     * 2) or installs the Version 4 hook, and chooses the output target. It must be followed by the
     * client call and finalizeHTTPRequest.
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
        // Up to 3 redirections, always over HTTP/1.1.
        FHTTPClient.setMaxRedirections(3);
        FHTTPClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
        // Headers from the previous response are dropped as soon as the next request is prepared.
        FAWSHeaders.clear();
        // The date is taken once here and read back by both signing paths, so the signed date and
        // the x-amz-date header agree.
        FHTTPClient.getRequestParameters().setDate(SBDateUtils.utcNow());
        FHTTPClient.getRequestParameters().setContentType(contentType);
        // Custom headers are rebuilt from scratch, so nothing carries over from the previous
        // request.
        FHTTPClient.getRequestParameters().getCustomHeaders().clear();
        if (!useV4Signature) {
            // An empty FLastV4SigHash marks a Version 2 request.
            FLastV4SigHash = new byte[(0)];
        }
        else {
            // Version 4 signing sends the request date and the payload hash as headers
            String contentHash = SBStrUtils.stringToLower(SBBufferUtils.binaryToString(contentV4SigHash));
            // Adds x-amz-date from the request date, then the payload-hash header holding the
            // lower-case hex of contentV4SigHash.
            FHTTPClient.getRequestParameters().getCustomHeaders().add("x-amz-date: " + 
                    SBDateUtils.dateTimeToGeneralizedTime(FHTTPClient.getRequestParameters().getDate(), "T"));
            FHTTPClient.getRequestParameters().getCustomHeaders().add(getV4SigHashAlgName(FVersion4SignatureHashAlgorithm) + ": " + contentHash);
            FLastV4SigHash = SBBufferUtils.cloneArray(contentV4SigHash);
        }
        // Caller headers come after the Version 4 headers and before the security token.
        if (requestHeaders != null) {
            for (i = 0; i <= requestHeaders.getCount() - 1; i++) {
                FHTTPClient.getRequestParameters().getCustomHeaders().add(requestHeaders.getString(i));
            }
        }
        if ((FSecurityToken != null) && (FSecurityToken.length()) > 0) {
            FHTTPClient.getRequestParameters().getCustomHeaders().add("x-amz-security-token: " + 
                    FSecurityToken);
        }
        if (!useV4Signature) {
            if (FOnBeforeRequestSigning.method.method != null) {
                FOnBeforeRequestSigning.invoke(this, FHTTPClient);
            }
            // Version 2 computes the signature now, from the state set above, so every header must
            // already be in place.
            signature = calculateSignature(method, bucket, resourceId, subResource, contentMD5);
            authorization = "AWS " + FKeyID + ":" + signature;
            FHTTPClient.getRequestParameters().setAuthorization(authorization);
            // The client's current handler is saved before being replaced; finalizeHTTPRequest
            // puts it back.
            FHTTPClient.getOnPreparedHeaders().fpcDeepCopy(FOriginalPreparedHeaders);
            FHTTPClient.setOnPreparedHeaders(new TSBHTTPHeadersEvent(this,"handleHTTPClientPreparedHeadersDummy"
                    , new Class[] { DestructibleObject.class, TElStringList.class }));
        }
        else {
            // The authorization header is computed later, once the final headers are known
            FHTTPClient.getRequestParameters().setAuthorization("");
            // Saved the same way as in the Version 2 branch, so finalizeHTTPRequest restores it
            // either way.
            FHTTPClient.getOnPreparedHeaders().fpcDeepCopy(FOriginalPreparedHeaders);
            FHTTPClient.setOnPreparedHeaders(new TSBHTTPHeadersEvent(this,"handleHTTPClientPrepareHeadersForV4Signing"
                    , new Class[] { DestructibleObject.class, TElStringList.class }));
            // Version 4 requests prefer keep-alive connections.
            FHTTPClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
        }
        // FOutputStream is truncated on every request, even when a caller stream receives the
        // body.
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
            // The root must be ListAllMyBucketsResult; anything else raises error 129035.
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
                            // A missing CreationDate becomes the current time.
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
            Object[] tmpVar = new Object[1];
            tmpVar[0] = doc;
            SBUtils.freeAndNil(tmpVar);
            doc = (TElXMLDOMDocument) (tmpVar[0]);
        }
    }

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
            // The location is the text of the root element; an empty root gives an empty string.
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
            // Outputs start at -1 and empty strings, so callers can tell missing fields apart.
            code[0] = -1;
            message[0] = "";
            requestID[0] = "";
            hostID[0] = "";
            doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
            if (SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "Error") == 0) {
                node = doc.getDocumentElement().findNode("Code");
                if (node != null) {
                    // The code is parsed as an integer, so a non-numeric error code stays -1.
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
            // A body that is neither Error nor CopyObjectResult raises error 129035.
            if (SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "CopyObjectResult") != 0) {
                throw new EElAWSS3DataStorageError(129035, "Unexpected message");
            }
        } finally {
            Object[] tmpVar = new Object[1];
            tmpVar[0] = doc;
            SBUtils.freeAndNil(tmpVar);
            doc = (TElXMLDOMDocument) (tmpVar[0]);
        }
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
	/**
	 * Strict alphabet copied by validateBucketName when the liberal-naming option is off.
	 */
	static char[] validateBucketName$$383$AlphabetBase;	

	/**
	 * Wider alphabet chosen by validateBucketName when awsoptLiberalBucketNaming is set.
	 */
	static char[] validateBucketName$$383$AlphabetBaseExt;	

	/**
	 * Extra characters allowed inside a bucket name but not at its end or twice in a row.
	 */
	static char[] validateBucketName$$383$AlphabetEx;	

	/**
	 * extracts the upload ID from a multipart upload initiation response
	 */
	public final String processMultipartUploadInitiateResult(TElStream Stream)
	{
		String Result = "";

		String[] defaultStr;
		TElDumper tmpObject_0;
		TElXMLDOMDocument Doc;
		TElXMLDOMNode Node;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Stream != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessMultipartUploadInitiateResult", "Stream:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessMultipartUploadInitiateResult", Stream);
		}
		Doc = new TElXMLDOMDocument();
		try {
			Doc.loadFromStream(Stream, false, (short) 4, "utf-8", false);
			if (SBStrUtils.compareStr(Doc.getDocumentElement().getLocalName(), "InitiateMultipartUploadResult") != 0) {
				throw new EElAWSS3DataStorageError(129035, "Unexpected message");
			}

			// A missing UploadId is treated like a wrong root element and raises error 129035.
			Node = Doc.getDocumentElement().findNode("UploadId");
			if (Node == null) {
				throw new EElAWSS3DataStorageError(129035, "Unexpected message");
			}

			Result = SBAWSDataStorage.getNodeInnerXML(Node);
		} finally {
			Object[] os = { Doc };
			SBUtils.freeAndNil(os);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			tmpObject_0 = SBDumper.Dumper;
			defaultStr = new String[1];
			ArrayHelper.initElement(defaultStr, 0);
			defaultStr[0] = "";
			ArrayHelper.concat("Result: ", Result, defaultStr);
			tmpObject_0.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessMultipartUploadInitiateResult", defaultStr[0]);
		}

		return Result;
	}

	/**
	 * throws an exception, describing the server error in the HTTP client
	 */
	public final void raiseServerError(int Code)
	{
		String[] defaultStr;
		TElDumper tmpObject_0;
		String Message;
		String ErrorCode;
		TElXMLDOMDocument Doc;
		TElXMLDOMNode Root;
		TElXMLDOMNode Node;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			tmpObject_0 = SBDumper.Dumper;
			defaultStr = new String[1];
			ArrayHelper.initElement(defaultStr, 0);
			defaultStr[0] = "";
			ArrayHelper.concat("Code: ", SBStrUtils.intToStr(Code), defaultStr);
			tmpObject_0.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "RaiseServerError", defaultStr[0]);
		}

		Message = SBStrUtils.EmptyString;
		ErrorCode = Message;
		// The error body is read from the client's output stream, which is FOutputStream unless
		// the request streamed into a caller stream.
		if (SBStreams.streamSize(FHTTPClient.getOutputStream()) != 0) {
			Doc = new TElXMLDOMDocument();
			try {
				Doc.loadFromStream(FHTTPClient.getOutputStream());
				Node = Doc.findNode("Error");
				if (Node != null) {
					Root = Node;
					Node = Root.findNode("Code");
					if (Node != null) {
						ErrorCode = ((TElXMLDOMElement)Node).getTextContent();
					}
					Node = Root.findNode("Message");
					if (Node != null) {
						Message = ((TElXMLDOMElement)Node).getTextContent();
					}

				}
			} finally {
				Object[] os = { Doc };
				SBUtils.freeAndNil(os);
			}

		}

		// Example: a 403 whose body holds Code and Message gives the longer message with both; an
		// empty body gives just the status code and reason phrase.
		if (SBStrUtils.stringIsEmpty(ErrorCode) && SBStrUtils.stringIsEmpty(Message)) {
			Message = SBStrUtils.format("HTTP request failed with code %d (%s)", new java.lang.Object[] { Code, FHTTPClient.getServerReasonPhrase() });
			throw new EElAWSS3DataStorageError(129029, Code, Message);
		}

		Message = SBStrUtils.format("HTTP request failed with code %d (%s)\r\nError code: %s\r\nMessage: %s", new java.lang.Object[] { Code, FHTTPClient.getServerReasonPhrase(), ErrorCode, Message });
		// The method always throws error 129029 carrying the HTTP status.
		throw new EElAWSS3DataStorageError(129029, Code, Message);
	}

	/**
	 * frees a bucket object
	 */
	public final void releaseBucket(final TElAWSS3DataStorageBucket Value)
	{
		// Frees the given bucket object.
		Object[] os = { Value };
		SBUtils.freeAndNil(os);
	}

	/**
	 * account access key
	 */
	public void setAccessKey(String value)
	{
		FAccessKey = value;
	}

	/**
	 * selects authentication type
	 */
	public void setAuthType(TSBAWSAuthType value)
	{
		FAuthType = value;
	}

	/**
	 * base URL for AWS operations; the scheme and the path are stripped
	 */
	public final void setBaseURL(String value)
	{
		int Ind;

		Ind = SBStrUtils.stringIndexOf(value, "://");
		if (Ind >= 1) {
			value = SBStrUtils.stringSubstring(value, Ind + 3);
		}

		FBaseURL = value;
		Ind = SBStrUtils.stringIndexOf(FBaseURL, '/');
		if (Ind >= 1) {
			FBaseURL = SBStrUtils.stringSubstring(FBaseURL, 1, Ind - 1);
		}

	}

	/**
	 * selects default bucket access mode
	 */
	public void setBucketAccessType(TSBAWSS3BucketAccessType value)
	{
		FBucketAccessType = value;
	}

	/**
	 * Assigns a policy to a bucket to define its lifecycle
	 */
	public final void setBucketLifecyclePolicy(String Bucket, String Policy, TElStringList ExtraHeaders)
	{
		TElStringList Headers;
		String Resource;
		String Headers_MD5;
		String httpPrefix;
		int Result;

		Headers = new TElStringList();
		try {
			if (ExtraHeaders != null) {
				Headers.setText(ExtraHeaders.getText());
			}

			byte[] data;
			data = SBStrUtils.strToUTF8(Policy);
			int dataSize;
			dataSize = 0;
			if (data != null) {
				dataSize = java.lang.reflect.Array.getLength(data);
			}
			byte[] hashCode;
			// Content-MD5 is the base64 of the algorithm 28930 digest of the UTF-8 policy, sent as
			// a header and also passed to the Version 2 signature.
			hashCode = TElHashFunction.hash(TElHashFunction.class, 28930, data, 0, dataSize);
			Headers_MD5 = SBEncoding.base64EncodeArray(hashCode, true);
			String[] header = new String[1];
			ArrayHelper.initElement(header, 0);
			header[0] = "";
			ArrayHelper.concat("Content-MD5: ", Headers_MD5, header);
			Headers.add(header[0]);
			// The Version 4 payload hash covers the policy text posted as the body.
			prepareHTTPRequest("PUT", Bucket, "/", "?lifecycle", "", Headers_MD5, SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, Policy), Headers, FUseVersion4Signatures, null);
			httpPrefix = getHTTPPrefix();
			try {
				Resource = composeResourceURL(httpPrefix, Bucket, "/", "?lifecycle");
				Result = FHTTPClient.put(Resource, Policy);
			} finally {
				finalizeHTTPRequest();
			}

			// Either 200 or 204 is accepted.
			switch (Result) {
				case 200:
					break;
				case 204:
					break;
				default:
					raiseServerError(Result);
					break;
			}

		} finally {
			Object[] os = { Headers };
			SBUtils.freeAndNil(os);
		}

	}

	@Override
	public void setEmbeddedMetadataMode(boolean Value)
	{
		super.setEmbeddedMetadataMode(Value);
	}

	/**
	 * access to the HTTP client component
	 */
	public final void setHTTPClient(TElHTTPSClient Value)
	{
		FHTTPClient = Value;
	}

	/**
	 * key identifier
	 */
	public void setKeyID(String Value)
	{
		FKeyID = Value;
	}

	/**
	 * part size for multipart uploads
	 */
	public void setMultipartUploadPartSize(long Value)
	{
		FMultipartUploadPartSize = Value;
	}

	/**
	 * file size threshold beyond which multipart uploads are used
	 */
	public void setMultipartUploadThreshold(long Value)
	{
		FMultipartUploadThreshold = Value;
	}

	/**
	 * sets the handler called before a request is signed
	 */
	public void setOnBeforeRequestSigning(TSBAWSS3BeforeRequestSigningEvent value)
	{
		// The handler is copied in, so later changes to value do not affect the stored handler.
		value.fpcDeepCopy(FOnBeforeRequestSigning);
	}

	/**
	 * defines various options for AWS operations
	 */
	public void setOptions(int value)
	{
		FOptions = value;
	}

	/**
	 * access protocol to use
	 */
	public void setProtocol(TSBAWSProtocol value)
	{
		FProtocol = value;
	}

	/**
	 * select AWS storage region
	 */
	public final void setRegion(TSBAWSS3Region value)
	{
		// Each known ordinal sets host and region ID together; ordinal 1 and any value above 15
		// fall to the default endpoint and region.
		switch (value.fpcOrdinal()) {
			case 0:
				// keeps the current base URL and region ID
				break;
			case 2:
				FBaseURL = "s3-external-1.amazonaws.com";
				FRegionID = "us-east-1";
				break;
			case 3:
				FBaseURL = "s3-us-west-2.amazonaws.com";
				FRegionID = "us-west-2";
				break;
			case 4:
				FBaseURL = "s3-us-west-1.amazonaws.com";
				FRegionID = "us-west-1";
				break;
			case 5:
				FBaseURL = "s3-eu-west-1.amazonaws.com";
				FRegionID = "eu-west-1";
				break;
			case 6:
				FBaseURL = "s3-eu-central-1.amazonaws.com";
				FRegionID = "eu-central-1";
				break;
			case 7:
				FBaseURL = "s3-ap-southeast-1.amazonaws.com";
				FRegionID = "ap-southeast-1";
				break;
			case 8:
				FBaseURL = "s3-ap-southeast-2.amazonaws.com";
				FRegionID = "ap-southeast-2";
				break;
			case 9:
				FBaseURL = "s3-ap-northeast-1.amazonaws.com";
				FRegionID = "ap-northeast-1";
				break;
			case 10:
				FBaseURL = "s3-sa-east-1.amazonaws.com";
				FRegionID = "sa-east-1";
				break;
			case 11:
				FBaseURL = "s3-ap-northeast-2.amazonaws.com";
				FRegionID = "ap-northeast-2";
				break;
			case 12:
				FBaseURL = "s3-us-east-2.amazonaws.com";
				FRegionID = "us-east-2";
				break;
			case 13:
				FBaseURL = "s3-ca-central-1.amazonaws.com";
				FRegionID = "ca-central-1";
				break;
			case 14:
				FBaseURL = "s3-ap-south-1.amazonaws.com";
				FRegionID = "ap-south-1";
				break;
			case 15:
				FBaseURL = "s3-eu-west-2.amazonaws.com";
				FRegionID = "eu-west-2";
				break;
			default:
				FBaseURL = "s3.amazonaws.com";
				FRegionID = "us-east-1";
				break;
		}

		// FRegion records the requested value, even in the default branch.
		FRegion = value;
	}

	/**
	 * AWS storage region identifier for signing
	 */
	public void setRegionID(String value)
	{
		// Changes only the signing region; the host in FBaseURL stays as it is.
		FRegionID = value;
	}

	/**
	 * number of times to retry the HTTP request
	 */
	public void setRetryCount(int value)
	{
		FRetryCount = value;
	}

	public void setSecMetadataID(String value)
	{
		FSecMetadataID = value;
	}

	/**
	 * security token
	 */
	public void setSecurityToken(String value)
	{
		FSecurityToken = value;
	}

	/**
	 * whether CRC checks are used
	 */
	public void setUseCRCCheck(boolean value)
	{
		FUseCRCCheck = value;
	}

	/**
	 * whether uploads are deferred
	 */
	public void setUseDelayedPut(boolean value)
	{
		FUseDelayedPut = value;
	}

	/**
	 * use SSL
	 */
	public void setUseSSL(boolean value)
	{
		FUseSSL = value;
	}

	/**
	 * whether the resource URI is URL-encoded
	 */
	public void setUseURLEncoding(boolean value)
	{
		FUseURLEncoding = value;
	}

	/**
	 * whether Version 4 Signature generation for Amazon S3 should be used
	 */
	public void setUseVersion4Signatures(boolean value)
	{
		FUseVersion4Signatures = value;
	}

	/**
	 * hash algoithm used for digital signatures of Amazon S3 requests
	 */
	public void setVersion4SignatureHashAlgorithm(int value)
	{
		FVersion4SignatureHashAlgorithm = value;
	}

	/**
	 * returns the stream size of the stream or -1 if size is not available
	 */
	public final long tryGetStreamSize(TElStream Stream)
	{
		long Result;

		try {
			// Returns -1 when the size cannot be read and the default handler swallows the error.
			Result = SBStreams.streamSize(Stream);
		} catch (java.lang.Exception __dummyCatchVar0) {
			if (SBBaseClasses.defaultExceptionHandler(__dummyCatchVar0, this.getInternalObjectID())) {
				throw __dummyCatchVar0;
			} else {
				Result = -1;
			}
		}

		return Result;
	}

	/**
	 * validates the bucket name
	 */
	public final void validateBucketName(String Value)
	{
		// Checks length 3 to 63. The first character must be in the base alphabet (the wider one
		// with the liberal option), the last must not be an extra character, every character must
		// be in base or extra, and no two extra characters may be adjacent.
		int I;
		int Len;
		char[] AlphabetBase;
		char[] AlphabetEx;
		AwsDataStorageValidateBucketNameVars vars;
		vars = new AwsDataStorageValidateBucketNameVars();
		Len = Value != null ? Value.length() : 0;
		if (Len < 3 || Len > 63) {
			throw new EElAWSS3Error(129040, "Invalid bucket name");
		}

		if ((getOptions() & SBAWSDataStorage.awsoptLiberalBucketNaming) != 0) {
			// The liberal-naming bit in FOptions selects the wider alphabet.
			AlphabetBase = copyCharArray(vars, validateBucketName$$383$AlphabetBaseExt);
		} else {
			AlphabetBase = copyCharArray(vars, validateBucketName$$383$AlphabetBase);
		}

		AlphabetEx = copyCharArray(vars, validateBucketName$$383$AlphabetEx);
		if (!charPresentInArray(vars, Value.charAt(0), AlphabetBase)) {
			throw new EElAWSS3Error(129040, "Invalid bucket name");
		}

		// A name may not end with an extra character.
		if (charPresentInArray(vars, Value.charAt(Len - 1), AlphabetEx)) {
			throw new EElAWSS3Error(129040, "Invalid bucket name");
		}

		for (I = 1; I <= Len - 1; I++) {
			// Every character after the first must come from the base or the extra alphabet.
			if (!charPresentInArray(vars, Value.charAt(I), AlphabetBase) && !charPresentInArray(vars, Value.charAt(I), AlphabetEx)) {
				throw new EElAWSS3Error(129040, "Invalid bucket name");
			}

		}

		// the last character is never in AlphabetEx, so charAt(I + 1) is not reached for I = Len - 1
		for (I = 1; I <= Len - 1; I++) {
			if (charPresentInArray(vars, Value.charAt(I), AlphabetEx) && charPresentInArray(vars, Value.charAt(I + 1), AlphabetEx)) {
				throw new EElAWSS3Error(129040, "Invalid bucket name");
			}

		}

	}

	/**
	 * validates key name
	 */
	public final void validateKeyName(String Value)
	{
		// Keys must be 1 to 1024 characters long; null counts as empty.
		if (Value == null || Value.length() < 1) {
			throw new EElAWSS3Error(129040, "Invalid key name");
		}

		if (Value != null && Value.length() > 1024) {
			throw new EElAWSS3Error(129040, "Invalid key name");
		}

	}

	/**
	 * Casting to an inferred unchecked type lets checked exceptions pass through methods that do
	 * not declare them; the throw inside never returns, so callers write throw rethrow$(e) only to
	 * end the block.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
