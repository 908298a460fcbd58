package obnorix.Cloud;

import support.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElAWSS3DataStorage extends TElCustomDataStorage 
{
	static char[] validateBucketName$$383$AlphabetBase;	

	static char[] validateBucketName$$383$AlphabetBaseExt;	

	static char[] validateBucketName$$383$AlphabetEx;	

	protected TElHTTPSClient FHTTPClient;	

	protected String FSecurityToken;	

	protected TSBAWSS3BeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBAWSS3BeforeRequestSigningEvent();

	protected TSBAWSProtocol FProtocol = TSBAWSProtocol.awspREST;	

	protected TSBAWSAuthType FAuthType;	

	protected String FKeyID;	

	protected String FAccessKey;	

	protected boolean FUseSSL;	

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

		// Tracing only runs when a dumper exists with a non-zero level. The stream is dumped only
		// when it is not null.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Stream != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessMultipartUploadInitiateResult", "Stream:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessMultipartUploadInitiateResult", Stream);
		}
		Doc = new TElXMLDOMDocument();
		try {
			// The document is freed in the finally block, so the upload ID is read out as a string
			// before that happens.
			Doc.loadFromStream(Stream, false, (short) 4, "utf-8", false);
			// Only an InitiateMultipartUploadResult root that has an UploadId child is accepted.
			// Anything else fails with error 129035.
			if (SBStrUtils.compareStr(Doc.getDocumentElement().getLocalName(), "InitiateMultipartUploadResult") != 0) {
				throw new EElAWSS3DataStorageError(129035, "Unexpected message");
			}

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
		// The response body sits in the client's output stream. It is parsed as XML only if it is
		// non-empty, and only an Error element with Code or Message children is used.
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

		// With neither an error code nor a message, only the status and reason phrase are
		// reported. If either one is present, the longer form is used and the missing field is
		// left empty.
		if (SBStrUtils.stringIsEmpty(ErrorCode) && SBStrUtils.stringIsEmpty(Message)) {
			Message = SBStrUtils.format("HTTP request failed with code %d (%s)", new java.lang.Object[] { Code, FHTTPClient.getServerReasonPhrase() });
			throw new EElAWSS3DataStorageError(129029, Code, Message);
		}

		Message = SBStrUtils.format("HTTP request failed with code %d (%s)\r\nError code: %s\r\nMessage: %s", new java.lang.Object[] { Code, FHTTPClient.getServerReasonPhrase(), ErrorCode, Message });
		throw new EElAWSS3DataStorageError(129029, Code, Message);
	}

	/**
	 * frees a bucket object
	 */
	public final void releaseBucket(final TElAWSS3DataStorageBucket Value)
	{
		// This clears only the local array slot. The caller's reference still points to the freed
		// bucket.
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
			// Keeps the characters before the first '/'. A value without a '/' is kept whole.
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
				// The caller's header list is copied as text, so the Content-MD5 line added below
				// never reaches the caller's list.
				Headers.setText(ExtraHeaders.getText());
			}

			byte[] data;
			data = SBStrUtils.strToUTF8(Policy);
			int dataSize;
			dataSize = 0;
			// A null policy gives no bytes, so the digest is taken over zero bytes.
			if (data != null) {
				dataSize = java.lang.reflect.Array.getLength(data);
			}
			byte[] hashCode;
			hashCode = TElHashFunction.hash(TElHashFunction.class, 28930, data, 0, dataSize);
			// The digest of the UTF-8 policy text is sent both as the Content-MD5 header and as an
			// argument to request preparation, which signs it.
			Headers_MD5 = SBEncoding.base64EncodeArray(hashCode, true);
			String[] header = new String[1];
			ArrayHelper.initElement(header, 0);
			header[0] = "";
			ArrayHelper.concat("Content-MD5: ", Headers_MD5, header);
			Headers.add(header[0]);
			prepareHTTPRequest("PUT", Bucket, "/", "?lifecycle", "", Headers_MD5, SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, Policy), Headers, FUseVersion4Signatures, null);
			httpPrefix = getHTTPPrefix();
			try {
				Resource = composeResourceURL(httpPrefix, Bucket, "/", "?lifecycle");
				// The status is read only after the request has been finalized. The finally block
				// runs finalizeHTTPRequest even when put throws.
				Result = FHTTPClient.put(Resource, Policy);
			} finally {
				finalizeHTTPRequest();
			}

			// Both 200 and 204 count as success. Any other status raises a server error, which
			// always throws.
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
		// The argument must not be null. Its handler is copied into the existing field rather than
		// replacing the field object.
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
		// Each listed region overwrites both the base URL and the region ID. To use a custom
		// endpoint, call setBaseURL or setRegionID after this method, not before it. Ordinal 1 and
		// any unlisted ordinal fall to the default endpoint.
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

		FRegion = value;
	}

	/**
	 * AWS storage region identifier for signing
	 */
	public void setRegionID(String value)
	{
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
			// Gives -1 when the size cannot be read and the default exception handler does not ask
			// for the exception to be rethrown.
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
		int I;
		int Len;
		char[] AlphabetBase;
		char[] AlphabetEx;
		$SBAWSDataStorage$$_fpc_nestedvars$383 $SBAWSDataStorage$$_fpc_nestedvars$383Var;
		$SBAWSDataStorage$$_fpc_nestedvars$383Var = new $SBAWSDataStorage$$_fpc_nestedvars$383();
		Len = Value != null ? Value.length() : 0;
		// Null counts as length 0 and is rejected here, so the charAt calls below always have at
		// least 3 characters to read.
		if (Len < 3 || Len > 63) {
			throw new EElAWSS3Error(129040, "Invalid bucket name");
		}

		if ((getOptions() & SBAWSDataStorage.awsoptLiberalBucketNaming) != 0) {
			AlphabetBase = $validateBucketName$1470$copyCharArray($SBAWSDataStorage$$_fpc_nestedvars$383Var, validateBucketName$$383$AlphabetBaseExt);
		} else {
			AlphabetBase = $validateBucketName$1470$copyCharArray($SBAWSDataStorage$$_fpc_nestedvars$383Var, validateBucketName$$383$AlphabetBase);
		}

		AlphabetEx = $validateBucketName$1470$copyCharArray($SBAWSDataStorage$$_fpc_nestedvars$383Var, validateBucketName$$383$AlphabetEx);
		// The first character must come from the base alphabet. The liberal-naming option only
		// swaps in the wider base set; the separator set AlphabetEx stays the same.
		if (!$validateBucketName$1470$charPresentInArray($SBAWSDataStorage$$_fpc_nestedvars$383Var, Value.charAt(0), AlphabetBase)) {
			throw new EElAWSS3Error(129040, "Invalid bucket name");
		}

		// A name may not end in a separator character from AlphabetEx.
		if ($validateBucketName$1470$charPresentInArray($SBAWSDataStorage$$_fpc_nestedvars$383Var, Value.charAt(Len - 1), AlphabetEx)) {
			throw new EElAWSS3Error(129040, "Invalid bucket name");
		}

		// Every character after the first must belong to one of the two alphabets. Together with
		// the next loop, this means separators appear only singly.
		for (I = 1; I <= Len - 1; I++) {
			if (!$validateBucketName$1470$charPresentInArray($SBAWSDataStorage$$_fpc_nestedvars$383Var, Value.charAt(I), AlphabetBase) && !$validateBucketName$1470$charPresentInArray($SBAWSDataStorage$$_fpc_nestedvars$383Var, Value.charAt(I), AlphabetEx)) {
				throw new EElAWSS3Error(129040, "Invalid bucket name");
			}

		}

		// the last character is never in AlphabetEx, so charAt(I + 1) is not reached for I = Len - 1
		for (I = 1; I <= Len - 1; I++) {
			if ($validateBucketName$1470$charPresentInArray($SBAWSDataStorage$$_fpc_nestedvars$383Var, Value.charAt(I), AlphabetEx) && $validateBucketName$1470$charPresentInArray($SBAWSDataStorage$$_fpc_nestedvars$383Var, Value.charAt(I + 1), AlphabetEx)) {
				throw new EElAWSS3Error(129040, "Invalid bucket name");
			}

		}

	}

	/**
	 * validates key name
	 */
	public final void validateKeyName(String Value)
	{
		// Key length is checked in Java chars, from 1 to 1024, not in encoded bytes.
		if (Value == null || Value.length() < 1) {
			throw new EElAWSS3Error(129040, "Invalid key name");
		}

		if (Value != null && Value.length() > 1024) {
			throw new EElAWSS3Error(129040, "Invalid key name");
		}

	}
}
