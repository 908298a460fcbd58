/*
 * Builds RFC 3161 time-stamp requests and parses time-stamp authority replies for subclasses that
 * implement the transport in `timestamp`. `createRequest` picks either a bare DER request from
 * `createRequestRFC3161` or that same request signed by `createRequestCMS`, depending on
 * `FRequestFormat`. `processReply` decodes a Base64 or raw reply, stores a copy in `FReplyBlob`,
 * extracts the status and token, and hands the token to `processTimestampToken`. That method fills
 * the shared `FTSPInfo` and runs certificate validation through the event handlers.
 * `matchTSPRequirements` is meant to run after a reply has been parsed, since it reads the nonce,
 * imprint and certificates that parsing left in `FTSPInfo`.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public abstract class TElCustomTSPClient extends TElTSPClass {
	protected int FCMSSignHashAlgorithm;
	/**
	 * Used only as the certificate source for the CMS signer in `createRequestCMS`; `Destroy`
	 * drops the reference without freeing the storage.
	 */
	protected TElCustomCertStorage FCertStorage;
	/**
	 * Hash algorithm whose OID goes into the message imprint; `matchTSPRequirements` also uses it
	 * to check the reply's imprint.
	 */
	protected int FHashAlgorithm;
	protected boolean FIncludeCertificates;
	protected TSBTSPBeforeSignEvent FOnBeforeSign = new TSBTSPBeforeSignEvent();
	protected TSBCertificateValidationEvent FOnCertificateValidate = new TSBCertificateValidationEvent();
	protected TSBTSPErrorEvent FOnTSPError = new TSBTSPErrorEvent();
	/**
	 * Holds both the request nonce and everything parsed from the reply, so it carries state from
	 * one request/reply round to the next.
	 */
	protected TElClientTSPInfo FTSPInfo;
	
	/**
	 * Bit flags tested against the `SBTSPClient.tso*` constants; `justProcessReply` changes it
	 * only for the duration of one call.
	 */
	protected int FOptions;
	
	protected int FRequestFormat;
	/**
	 * Copy of the decoded reply bytes from the latest `processReply` call, kept even when parsing
	 * fails.
	 */
	protected byte[] FReplyBlob;
	protected byte[] FReqPolicy;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElCustomTSPClient() {
		super();
		// The info object keeps a back-reference to this client through `FOwner`.
		FTSPInfo = new TElClientTSPInfo();
		FTSPInfo.FOwner = this;
		setIncludeCertificates(true);
		FHashAlgorithm = 28932;
		FCMSSignHashAlgorithm = 28932;
		FReqPolicy = SBUtils.emptyArray();
		FOptions = 0;
		FRequestFormat = SBTSPClient.tsfRFC3161;
		FReplyBlob = SBUtils.emptyArray();
	}

	public TElCustomTSPClient(TSBBaseObject owner) {
		FTSPInfo = new TElClientTSPInfo();
		FTSPInfo.FOwner = this;
		setIncludeCertificates(true);
		FHashAlgorithm = 28932;
		FCMSSignHashAlgorithm = 28932;
		FReqPolicy = SBUtils.emptyArray();
		FOptions = 0;
		FRequestFormat = SBTSPClient.tsfRFC3161;
		FReplyBlob = SBUtils.emptyArray();
	}

	@Override
	public void Destroy() {
		// Frees the owned info object; the one-element array lets `freeAndNil` clear the field.
		Object []tspInfoRef = new Object[]{FTSPInfo}; SBUtils.freeAndNil(tspInfoRef); FTSPInfo = (TElClientTSPInfo) tspInfoRef[0];
		byte [][]reqPolicyRef = new byte[1][]; ArrayHelper.initByteArrayElement(reqPolicyRef, 0); reqPolicyRef[0] = FReqPolicy; SBUtils.releaseArray(reqPolicyRef); FReqPolicy = reqPolicyRef[0];
		FCertStorage = null;
		super.Destroy();
	}


	/**
	 * Any format value other than `tsfRFC3161` takes the CMS path. The random generator is seeded
	 * before either builder runs.
	 */
	public final int createRequest(byte [] data, byte [][/* ref */] reply) {
		int result = 0;
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		if (FRequestFormat != SBTSPClient.tsfRFC3161) {
			byte [][]requestRef = new byte[1][]; ArrayHelper.initByteArrayElement(requestRef, 0); requestRef[0] = reply[0]; result = createRequestCMS(data, requestRef); reply[0] = requestRef[0];
		}
		 else {
			byte [][]requestRef = new byte[1][]; ArrayHelper.initByteArrayElement(requestRef, 0); requestRef[0] = reply[0]; result = createRequestRFC3161(data, requestRef); reply[0] = requestRef[0];
		}
		return result;
	}

	public final int createRequestCMS(byte [] data, byte [][/* ref */] reply) {
		byte [] imprint;
		TElMessageSigner messageSigner = null;
		int result = 0;
		TSBInteger blobSize = new TSBInteger();
		
		imprint = new byte[0];
		// The unsigned RFC 3161 request becomes the content that gets signed.
		byte [][]imprintRef = new byte[1][]; ArrayHelper.initByteArrayElement(imprintRef, 0); imprintRef[0] = imprint; createRequestRFC3161(data, imprintRef); imprint = imprintRef[0];
		messageSigner = new TElMessageSigner();
		try {
			messageSigner.setHashAlgorithm(FCMSSignHashAlgorithm);
			messageSigner.setCertStorage(FCertStorage);
			messageSigner.setIncludeCertificates(true);
			messageSigner.setUseUndefSize(false);
			// The before-sign handler runs after the defaults are set, so it can override the hash
			// algorithm, storage or other signer settings.
			if (FOnBeforeSign.method.method != null) {
				FOnBeforeSign.invoke(this, messageSigner);
			}
			// the first call only determines the required blob size
			TSBInteger.assign(0).fpcDeepCopy(blobSize);
			messageSigner.sign(imprint, reply[0], blobSize, false);
			// The second call signs into a buffer sized to the length the first call reported, and
			// its status becomes the method's result.
			result = messageSigner.sign(imprint, reply[0] = (byte []) ArrayHelper.setLength(reply[0], new byte[TSBInteger.assign(blobSize)], false, true), blobSize, false);
			// Trims the buffer to the length the signer actually wrote back into `blobSize`.
			reply[0] = (byte []) ArrayHelper.setLength(reply[0], new byte[TSBInteger.assign(blobSize)], false, true);
		}
		finally {
			Object []signerRef = new Object[]{messageSigner}; SBUtils.freeAndNil(signerRef); messageSigner = (TElMessageSigner) signerRef[0];
			byte [][]imprintReleaseRef = new byte[1][]; ArrayHelper.initByteArrayElement(imprintReleaseRef, 0); imprintReleaseRef[0] = imprint; SBUtils.releaseArray(imprintReleaseRef);
		}
		return result;
	}

	public final int createRequestRFC3161(byte [] data, byte [][/* ref */] reply) {
		TElByteArrayList rfc3161Req = null;
		int result = 0;
		byte[] request;

		rfc3161Req = new TElByteArrayList();
		try {
			// RFC3161 timestamping request structure:
			// TSAReq = SEQUENCE { Version (1),
			// MessageImprint (2),
			// PolicyID OPTIONAL (3),
			// Nonce OPTIONAL (4),
			// CertReq OPTIONAL (5),
			// Other OPTIONALS (6) }
			// Adding Version
			rfc3161Req.add(SBASN1.writeInteger(1, (byte)2));
			// Adding Message Imprint
			rfc3161Req.add(messageImprint(data));
			// Adding Policy ID if it is necessary
			if (FReqPolicy != null && FReqPolicy.length > 0) {
				// A non-empty policy is always written, whatever the options say.
				rfc3161Req.add(SBASN1.writeOID(FReqPolicy));
			}
			 else {
				// With no policy set, the `tsoIncludeReqPolicy` flag still forces the policy field
				// to be written, using the null or empty `FReqPolicy`.
				if ((getOptions() & SBTSPClient.tsoIncludeReqPolicy) == SBTSPClient.tsoIncludeReqPolicy) {
					rfc3161Req.add(SBASN1.writeOID(FReqPolicy));
				}
			}
			// Analyzing and adding the nonce if it is necessary
			if (FTSPInfo.getNonce()!= null && FTSPInfo.getNonce().length != 0) {
				// the nonce is limited to 8 bytes
				if ((FTSPInfo.FNonce != null) && (FTSPInfo.FNonce.length > 8)) {
					// The truncation keeps the first 8 bytes and is written back into `FTSPInfo`,
					// so the stored nonce matches what is sent. For example, a 10-byte nonce
					// becomes its first 8 bytes, and `matchTSPRequirements` later compares against
					// that.
					FTSPInfo.FNonce = (byte [])ArrayHelper.setLength(FTSPInfo.FNonce, new byte[8], false, true);
				}
				// Tag 2 is the ASN.1 INTEGER tag, so the nonce bytes are emitted as an INTEGER
				// body without re-encoding.
				rfc3161Req.add(SBASN1.writePrimitive((byte)2, FTSPInfo.FNonce));
			}
			// Adding IncludeCerts option
			rfc3161Req.add(SBASN1.writeBoolean(FIncludeCertificates));
			// Constructing full request
			request = SBASN1.writeListSequence(rfc3161Req);
		}
		finally {
			Object []listRef = new Object[]{rfc3161Req}; SBUtils.freeAndNil(listRef); rfc3161Req = (TElByteArrayList) listRef[0];
		}
		// `result` is never changed from 0, so this method reports success whenever it returns
		// normally.
		reply[0] = request;
		return result;
	}

	/**
	 * Starts by setting `doContinue` to true. Without a handler, the caller's `validity` and
	 * `reason` come back unchanged and `doContinue` stays true. With a handler, all three go in
	 * and out through a parameters object.
	 */
	public void doCertificateValidate( TElX509Certificate certificate, TElCustomCertStorage issuersCache, TSBCertificateValidity[] validity, int[] reason, TSBBoolean doContinue) {
		TElCertificateValidationEventParams p = null;
		
		TSBBoolean.assign(true).fpcDeepCopy(doContinue);
		if (FOnCertificateValidate.method.method != null) {
			p = new TElCertificateValidationEventParams();
			try {
				p.Validity = validity[0];
				p.Reason = reason[0];
				p.DoContinue = TSBBoolean.assign(doContinue);
				FOnCertificateValidate.invoke(this, certificate, issuersCache, p);
				validity[0] = p.Validity;
				reason[0] = p.Reason;
				TSBBoolean.assign(p.DoContinue).fpcDeepCopy(doContinue);
			}
			finally {
				Object []paramsRef = new Object[]{p}; SBUtils.freeAndNil(paramsRef); p = (TElCertificateValidationEventParams) paramsRef[0];
			}
		}
	}

	/**
	 * Error reports are dropped silently when no handler is assigned.
	 */
	public final void doTSPError(int messageType, int error, int errorReason, String errorMessage) {
		if (FOnTSPError.method.method != null) {
			FOnTSPError.invoke(this, messageType, error, errorReason, errorMessage);
		}
	}

	public int getCMSSignHashAlgorithm() {
		return FCMSSignHashAlgorithm;
	}

	public TElCustomCertStorage getCertStorage() {
		return FCertStorage;
	}

	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}


	public boolean getIncludeCertificates() {
		return FIncludeCertificates;
	}

	/**
	 * Returns a copy, so changing the returned event does not rebind the handler; use the setter
	 * for that.
	 */
	public TSBTSPBeforeSignEvent getOnBeforeSign() {
		TSBTSPBeforeSignEvent result = new TSBTSPBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}

	public TSBCertificateValidationEvent getOnCertificateValidate() {
		TSBCertificateValidationEvent result = new TSBCertificateValidationEvent();
		FOnCertificateValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBTSPErrorEvent getOnTSPError() {
		TSBTSPErrorEvent result = new TSBTSPErrorEvent();
		FOnTSPError.fpcDeepCopy(result);
		return result;
	}

	public int getOptions() {
		return FOptions;
	}

	/**
	 * Returns the stored array itself rather than a copy.
	 */
	public byte[] getReplyBlob() {
		return FReplyBlob;
	}

	public byte [] getReqPolicy() {
		return FReqPolicy;
	}

	public int getRequestFormat() {
		return FRequestFormat;
	}

	public TElClientTSPInfo getTSPInfo() {
		return FTSPInfo;
	}

	/**
	 * The ignore-bad-signature and ignore-bad-nonce flags are forced on for a single
	 * `processReply` call. The `finally` block restores the caller's options even if parsing
	 * throws.
	 */
	public final int justProcessReply(byte [] reply, int[] errorCode, int[] errorReason, byte [][/* ref */] tstReply, String[] errorMessage) {
		int result = 0;
		tstReply[0] = null;
		errorMessage[0] = null;
		errorCode[0] = 0;
		errorReason[0] = 0;
		int savedOptions = FOptions;
		FOptions |= SBTSPClient.tsoIgnoreBadSignature | SBTSPClient.tsoIgnoreBadNonce;
		try {
		int[] errorCodeRef = new int[1]; int[] errorReasonRef = new int[1]; byte [][]tstReplyRef = new byte[1][]; ArrayHelper.initByteArrayElement(tstReplyRef, 0);		String []errorMessageRef = new String[1]; ArrayHelper.initStringElement(errorMessageRef, 0);
		result = processReply(reply, errorCodeRef, errorReasonRef, tstReplyRef, errorMessageRef); errorCode[0] = errorCodeRef[0]; errorReason[0] = errorReasonRef[0]; tstReply[0] = tstReplyRef[0];
		errorMessage[0] = errorMessageRef[0];
		}
		finally {
			FOptions = savedOptions;
		}
		
		return result;
	}

	/**
	 * Checks are done in order, and the first failure sets the code. A nonce mismatch gives 83975,
	 * unless the ignore flag is set. An imprint mismatch gives 83974. Certificates in the reply
	 * that were not requested give 83976. The argument is the data compared against the reply's
	 * message imprint.
	 */
	public final int matchTSPRequirements(byte [] nonce) {
		int result = 0;
		// Leading zeros are trimmed before comparing, so a nonce sent as 00 2A matches a response
		// nonce of 2A. An INTEGER encoder can drop or add such a zero.
		if (((getOptions() & SBTSPClient.tsoIgnoreBadNonce) != 0) || SBBufferUtils.compareMem(SBBufferUtils.trimLeadingZeros(FTSPInfo.getNonce()), SBBufferUtils.trimLeadingZeros(FTSPInfo.getResponseNonce()))) {
			if (!validateImprint(FHashAlgorithm, nonce, FTSPInfo.FMessageImprint)) {
				result = 83974;
			}
			else {
				if (!getIncludeCertificates() && getTSPInfo().getCertificates().getCount() > 0) {
					result = 83976;
				}
			}
		}
		 else {
			result = 83975;
		}
		return result;
	}

	/**
	 * Produces SEQUENCE { SEQUENCE { hash OID }, OCTET STRING imprintData }. The algorithm
	 * identifier carries no parameters, and `imprintData` is wrapped as given without being
	 * hashed.
	 */
	public final byte [] messageImprint(byte [] imprintData) {
		byte[] result;
		TElByteArrayList messageImprint = null;
		TElByteArrayList mimTBS = null;
		byte[] hashAlgorithmParameters;

		messageImprint = new TElByteArrayList();
		try {
			messageImprint.add(SBASN1.writeOID(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm)));
			hashAlgorithmParameters = SBASN1.writeListSequence(messageImprint);
		} finally {
			Object []messageImprintRef = new Object[]{messageImprint}; SBUtils.freeAndNil(messageImprintRef); messageImprint = (TElByteArrayList) messageImprintRef[0];
		}

		mimTBS = new TElByteArrayList();
		try {
			mimTBS.add(hashAlgorithmParameters);
			mimTBS.add(SBASN1.writeOctetString(imprintData));
			result = SBASN1.writeListSequence(mimTBS);
		} finally {
			Object []mimTBSRef = new Object[]{mimTBS}; SBUtils.freeAndNil(mimTBSRef); mimTBS = (TElByteArrayList) mimTBSRef[0];
		}

		return result;
	}

	public final int processReply(byte [] reply, int[] errorCode, int[] errorReason, byte [][/* ref */] tstReply, String[] errorMessage) {
		int result = 0;
		ProcessReplyContext context = new ProcessReplyContext();
		byte[] temp;
		TElASN1ConstrainedTag tsrTag = null;
		TElASN1CustomTag statusTag;
		TElASN1ConstrainedTag statusInfoTag = null;
		TElASN1SimpleTag textTag = null;
		TElASN1SimpleTag rawTextTag = null;
		TElASN1SimpleTag failInfoTag = null;
		TElASN1CustomTag checkedTag;
		TElASN1ConstrainedTag tstTag;
		TElASN1CustomTag tokenTag;
		int exitCode;
		
		tstReply[0] = null;
		errorMessage[0] = null;
		temp = new byte[0];
		errorCode[0] = 0;
		errorReason[0] = 0;
		context.self = this;
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		try {
			errorMessage[0] = "";
			int tempLen = (reply != null) ? reply.length : 0;
			// The Unicode Base64 test comes first. The buffer is sized to the input length as an
			// upper bound, then trimmed to the decoded length the decoder reports.
			if (SBPEM.isBase64UnicodeSequence(reply, 0, (reply != null) ? reply.length : 0)) {
				temp = (byte[]) ArrayHelper.setLength(temp, new byte[(reply != null) ? reply.length : 0], false, true);
				byte [][]decodedRef = new byte[1][]; ArrayHelper.initByteArrayElement(decodedRef, 0); decodedRef[0] = temp; int[] decodedLenRef = new int[]{tempLen}; SBEncoding.base64UnicodeDecode(reply, decodedRef, decodedLenRef); temp = decodedRef[0]; tempLen = decodedLenRef[0];
				temp = (byte[]) ArrayHelper.setLength(temp, new byte[tempLen], false, true);
			}
			else if (SBPEM.isBase64Sequence(reply, 0, (reply != null) ? reply.length : 0)) {
				temp = (byte[]) ArrayHelper.setLength(temp, new byte[(reply != null) ? reply.length : 0], false, true);
				byte [][]decodedRef = new byte[1][]; ArrayHelper.initByteArrayElement(decodedRef, 0); decodedRef[0] = temp; int[] decodedLenRef = new int[]{tempLen}; SBEncoding.base64Decode(reply, decodedRef, decodedLenRef); temp = decodedRef[0]; tempLen = decodedLenRef[0];
				temp = (byte[]) ArrayHelper.setLength(temp, new byte[tempLen], false, true);
			}
			else {
				temp = reply;
			}
			tstReply[0] = SBUtils.emptyArray();
			errorCode[0] = 0;
			errorReason[0] = 0;
			// The blob is stored before any ASN.1 parsing, so it holds the decoded bytes even if
			// parsing fails.
			context.self.FReplyBlob = SBBufferUtils.cloneArray(temp);
			// Decoding the status tag
			try {
				tsrTag = TElASN1ConstrainedTag.createInstance();
				// Default result; it stays 83973 unless a token reaches `processTimestampToken`.
				result = 83973;
				status_parsed: {
					try {
						load_failed: {
							int loadResult;
							try {
								// A load error that the default handler does not rethrow only
								// leaves the labelled block. `exitCode` then becomes 2, and the
								// method returns 83973.
								loadResult = tsrTag.loadFromBufferSingle(temp);
							}
							catch (Exception ee) {
								if (SBBaseClasses.defaultExceptionHandler(ee, context.self.getInternalObjectID()))
								{
									throw ee;
								}
								break load_failed;
							}
							if ((loadResult != -1) && (tsrTag.getCount() != 0)) {
								tstTag = (TElASN1ConstrainedTag)tsrTag.getField(0);
								if (tstTag != null && tstTag.getIsConstrained() && tstTag.getCount() >= 1) {
									statusTag = tstTag.getField(0);
									if (statusTag != null) {
										// A primitive first field means there is no status info,
										// so the whole decoded reply is parsed as a token. That
										// token is kept only for result 0 or 8204; any other
										// outcome leaves the result at 83973.
										if (!statusTag.getIsConstrained()) {
											// no status info: the reply is a bare timestamp token
											int tokenResult = processTimestampToken(context, temp);
											if ((tokenResult == 0) || (tokenResult == 8204)) {
												tstReply[0] = SBBufferUtils.cloneArray(temp);
												result = tokenResult;
											}
										}
										else {
											statusInfoTag = (TElASN1ConstrainedTag)statusTag;
											if (statusInfoTag.getIsConstrained()) {
												failInfoTag = (TElASN1SimpleTag)statusInfoTag.getField(0);
												// The first status-info field must be a primitive
												// INTEGER (tag 2); its value becomes `errorCode`.
												if (failInfoTag != null && !failInfoTag.getIsConstrained() && (failInfoTag.getTagId() & 255) == 2) {
													// --------- StatusInfo parsing --------------
													errorCode[0] = SBASN1Tree.asn1ReadInteger(failInfoTag);
													checkedTag = statusInfoTag.getField(1);
													// If the second field is constructed, its first
													// element is read as the status text. If the second
													// field is missing, the third is tried instead.
													if (checkedTag != null && checkedTag.getIsConstrained()) {
														rawTextTag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)checkedTag).getField(0);
														checkedTag = rawTextTag;
														if ((rawTextTag != null) && (!rawTextTag.getIsConstrained())) {
															errorMessage[0] = SBASN1Tree.asn1ReadString(rawTextTag.getContent(), rawTextTag.getTagId() & 255);
														}
													}
													else if (checkedTag == null) {
														checkedTag = statusInfoTag.getField(2);
													}
													if ((checkedTag != null) && (!checkedTag.getIsConstrained())) {
														textTag = (TElASN1SimpleTag) checkedTag;
													}
													// Only a primitive BIT STRING (tag 3) is read as the
													// failure reason.
													if ((textTag != null) && ((textTag.getTagId() & 255) == 3)) {
														errorReason[0] = SBASN1Tree.asn1ReadInteger(textTag);
													}
													// --------- Timestamp token parsing ---------------
													// extracting raw tst token that follows PKIStatusInfo
													tokenTag = (TElASN1ConstrainedTag) tstTag.getField(1);
													// Without a token, `exitCode` 0 makes control fall
													// through to the final status check. For example,
													// status 2 with no token returns 81925, while status
													// 0 or 1 with no token returns 0.
													if (tokenTag == null || !tokenTag.getIsConstrained()) {
														exitCode = 0;
														break status_parsed;
													}
													tstReply[0] = (byte[]) ArrayHelper.setLength(tstReply[0], new byte[0], false, true);
													// The first save uses an empty buffer to learn the
													// encoded size, the second writes into a buffer of
													// that size, and the last resize trims to the length
													// actually written.
													byte [][]sizeBufRef = new byte[1][]; ArrayHelper.initByteArrayElement(sizeBufRef, 0); sizeBufRef[0] = tstReply[0]; int[] tokenLenRef = new int[1]; int[] sizeRef = new int[]{0}; tokenTag.saveToBuffer(sizeBufRef, sizeRef); tstReply[0] = sizeBufRef[0];
													tokenLenRef[0] = sizeRef[0];
													tstReply[0] = (byte[]) ArrayHelper.setLength(tstReply[0], new byte[sizeRef[0]], false, true);
													byte [][]tokenBufRef = new byte[1][]; ArrayHelper.initByteArrayElement(tokenBufRef, 0); tokenBufRef[0] = tstReply[0]; tokenTag.saveToBuffer(tokenBufRef, tokenLenRef); tstReply[0] = tokenBufRef[0];
													tstReply[0] = (byte[]) ArrayHelper.setLength(tstReply[0], new byte[tokenLenRef[0]], false, true);
													result = processTimestampToken(context, tstReply[0]);
												}
											}
										}
									}
								}
							}
						}
						// Reached on every path except the missing-token break, so the parsed
						// `result` is returned directly.
						exitCode = 2;
					}
					finally {
						Object []tsrTagRef = new Object[]{tsrTag}; SBUtils.freeAndNil(tsrTagRef); tsrTag = (TElASN1ConstrainedTag) tsrTagRef[0];
					}
				}
				if (exitCode != 0) {
					return result;
				}
			}
			catch (Exception ee) {
				if (SBBaseClasses.defaultExceptionHandler(ee, context.self.getInternalObjectID()))
				{
					throw ee;
				}
				// A parsing exception that is not rethrown is reported as status 2 with reason 25,
				// so the final check returns 81925.
				errorCode[0] = 2;
				errorReason[0] = 25;
			}
			return (errorCode[0] != 0 && errorCode[0] != 1) ? 81925 : 0;
		}
		finally {
			byte [][]tempReleaseRef = new byte[1][]; ArrayHelper.initByteArrayElement(tempReleaseRef, 0); tempReleaseRef[0] = temp; SBUtils.releaseArray(tempReleaseRef);
		}
	}

	public static final int processTimestampToken(ProcessReplyContext context, byte [] token) {
		int result;
		TSBBoolean continueValidation = new TSBBoolean();
		TSBCertificateValidity signerValidity;
		
		// The ignore-bad-signature flag is copied from the options on every call, so a restore
		// done by `justProcessReply` takes effect on the next call.
		context.self.FTSPInfo.setIgnoreBadSignature((context.self.getOptions() & SBTSPClient.tsoIgnoreBadSignature) == SBTSPClient.tsoIgnoreBadSignature);
		result = context.self.FTSPInfo.parseCMS(token);
		// Signer certificate validation - additional validations
		if (result == 0) {
			// Signer validation runs only when certificates were requested and bad signatures are
			// not being ignored.
			if (context.self.getIncludeCertificates() && (!context.self.FTSPInfo.getIgnoreBadSignature())) {
				// Validation starts from `cvInvalid` with `continueValidation` true. Without a
				// handler, `doCertificateValidate` leaves both values unchanged, so the condition
				// below fails and the result stays 0.
				signerValidity = TSBCertificateValidity.cvInvalid;
				TSBBoolean.assign(true).fpcDeepCopy(continueValidation);
				TSBCertificateValidity []validityRef = new TSBCertificateValidity[1]; ArrayHelper.initElement(validityRef, 0, TSBCertificateValidity.cvOk); validityRef[0] = signerValidity;
				context.self.doCertificateValidate(context.self.FTSPInfo.getSignerCertificate(), context.self.FTSPInfo.getCertificates(), validityRef, new int[]{0}, continueValidation); signerValidity = validityRef[0];
				// 8204 is returned only when a handler leaves the validity at a non-zero ordinal
				// and also clears `continueValidation`.
				if ((signerValidity.fpcOrdinal() != 0) && TSBBoolean.not(continueValidation))
					result = 8204;
			}
		}
		return result;
	}


	public void setCMSSignHashAlgorithm(int value) {
		FCMSSignHashAlgorithm = value;
	}

	public final void setCertStorage(TElCustomCertStorage value) {
		FCertStorage = value;
	}

	public void setHashAlgorithm(int value) {
		FHashAlgorithm = value;
	}

	public void setIncludeCertificates(boolean value) {
		FIncludeCertificates = value;
	}

	public void setOnBeforeSign(TSBTSPBeforeSignEvent value) {
		// Copies into the existing field object instead of replacing it, so references held
		// elsewhere see the new handler.
		value.fpcDeepCopy(FOnBeforeSign);
	}

	public void setOnCertificateValidate(TSBCertificateValidationEvent value) {
		value.fpcDeepCopy(FOnCertificateValidate);
	}

	public void setOnTSPError(TSBTSPErrorEvent value) {
		value.fpcDeepCopy(FOnTSPError);
	}

	public void setOptions(int value) {
		FOptions = value;
	}

	public final void setReqPolicy(byte [] value) {
		// Stores a copy, so later changes to the caller's array do not affect requests.
		FReqPolicy = SBBufferUtils.cloneArray(value);
	}

	public void setRequestFormat(int value) {
		FRequestFormat = value;
	}

	/**
	 * Subclasses send the request and fill the reply; this class has no transport code of its own.
	 */
	public abstract int timestamp( byte [] digest,  TElTSPReply TSPReply);

	public static void fpc_init_typed_consts_helper() {
	}
}
