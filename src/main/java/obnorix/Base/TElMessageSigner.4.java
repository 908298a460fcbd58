package obnorix.Base;

import support.ArrayHelper;

/**
Message signer class for PKCS#7 data types. 
 *
 */
public class TElMessageSigner extends TElMessageProcessor {

	
	protected TElCustomCertStorage FCertStorage;
	
	protected byte[] FDataHash;
	
	protected TElCustomCertStorage FRecipientCerts;
	
	protected TElCustomTSPClient FTSPClient;
	
	protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
	
	protected boolean FIncludeCertificates = true;
	
	protected boolean FIncludeChain = false;
	
	protected int FAlgorithm = 28932;
	
	protected int FMacAlgorithm;
	
	protected boolean FUseUndefSize;
	
	protected TSBMessageSignatureType FSignatureType;
	
	protected boolean FUsePSS;
	
	protected short FSigningOptions;
	
	protected byte[] FContentType;
	
	protected byte[] FDigestEncryptionAlgorithm;
	
	protected java.util.Date FSigningTime;
	
	protected TSBSignOperationType FOperationType;
	
	protected int FExtraSpace;
	
	protected boolean FInputIsHash;
	
	public byte[] getContentType() {
		return FContentType;
	}
	
	public byte[] getDataHash() {
		return FDataHash;
	}
	
	public byte[] getDigestEncryptionAlgorithm() {
		return FDigestEncryptionAlgorithm;
	}
	
	public int getExtraSpace() {
		return FExtraSpace;
	}
	
	public int getHashAlgorithm() {
		return FAlgorithm;
	}
	
	public boolean getIncludeCertificates() {
		return FIncludeCertificates;
	}
	
	public boolean getIncludeChain() {
		return FIncludeChain;
	}
	
	public boolean getInputIsHash() {
		return FInputIsHash;
	}
	
	public int getMacAlgorithm() {
		return FMacAlgorithm;
	}
	
	public TElCustomCertStorage getRecipientCerts() {
		return FRecipientCerts;
	}
	
	public TSBMessageSignatureType getSignatureType() {
		return (FSignatureType == TSBMessageSignatureType.mstPublicKey) ? TSBMessageSignatureType.mstPublicKey : FSignatureType;
	}
	
	public short getSigningOptions() {
		return FSigningOptions;
	}
	
	public java.util.Date getSigningTime() {
		return FSigningTime;
	}
	
	public TElCustomTSPClient getTSPClient() {
		return FTSPClient;
	}
	
	public TElPKCS7Attributes getUnauthenticatedAttributes() {
		return FUAttributes;
	}
	
	public boolean getUsePSS() {
		return FUsePSS;
	}
	
	public boolean getUseUndefSize() {
		return FUseUndefSize;
	}
	
	/**
	 * Completes an asynchronous signing from the server's reply. The state type must equal
	 * "standard" (case ignored), or 8224 is returned. If neither the pkcs1sig nor the pkcs7sig
	 * subtype is present, the result is also 8224.
	 */
	public final int internalCompleteAsyncSign(byte[] input, int inputOfs, int inputSize, byte[] output, int outputOfs, TSBInteger outputSize, TElStream inStream, TElStream outStream, long size, TElDCAsyncState asyncState) {
		int ret = 8224;
		byte[] inBuf = new byte[0];
		TElStream storedStream = null;
		String txID = "";
		boolean freeStorage = false;
		boolean cleanIt = false;
		boolean bufferOutput;
		boolean completed = false;
		int streamSize;
		int III;
		if (0 != SBStrUtils.compareStr(SBStrUtils.lowerCase(asyncState.getStateType()), SBStrUtils.lowerCase("standard"))) {
			return ret;
		}
		// ordinal 0 means the response MDC is valid
		if (SBDCDef.defaultDCRequestFactory().verifyResponseMDC(asyncState).fpcOrdinal() != 0) {
			return 8233;
		}
		
		bufferOutput = (null == outStream);
		// see whether we have the signed content stored or not
		cleanIt = (inStream == null) && (inputSize == 0);
		// The stored state is freed only when there is a real output target. A sizing call with a
		// zero output size keeps it, so the call can be repeated with a larger buffer.
		freeStorage = (null != outStream) || (TSBInteger.greater(outputSize, 0));
		if (cleanIt) {
			// read the state from storage
			if (null == SBDCDef.defaultDCRequestFactory().getStateStorage()) {
				return 8234;
			}
			
			for (III = 0; III <= asyncState.getMessages().getCount() - 1; III++) {
				if ((asyncState.getMessages().getMessage(III) instanceof TElDCOperationResponseMessage) && (((TElDCOperationResponseMessage) asyncState.getMessages().getMessage(III)).getOriginalMessage() instanceof TElDCOperationRequestMessage)) {
					txID = ((TElDCOperationRequestMessage) ((TElDCOperationResponseMessage) asyncState.getMessages().getMessage(III)).getOriginalMessage()).getTransactionID();
					break;
				}
			}
			
			if ((txID == null) || (txID.length() == 0)) {
				return 8236;
			}
			
			storedStream = SBDCDef.defaultDCRequestFactory().getStateStorage().openPreSignedStream(txID);
			if (null == storedStream) {
				return 8236;
			}
			
			// Streamed output reads the stored stream directly. Buffered output loads the whole
			// stored content into memory first.
			if (!bufferOutput) {
				input = SBUtils.emptyArray();
				inStream = storedStream;
				inputSize = 0;
			} else {
				inBuf = (byte[]) ArrayHelper.resizeArray(inBuf, new byte[(int) SBStreams.streamSize(storedStream)], false, true);
				
				byte[][] input_tmp = new byte[1][];
				ArrayHelper.initArray(input_tmp, 0);
				input_tmp[0] = inBuf;
				SBStreams.streamRead(storedStream, input_tmp);
				input = input_tmp[0];
				inputSize = (int) ((null != input) ? input.length : 0);
			}
			inputOfs = 0;
			streamSize = 0;
		} else if (!bufferOutput) {
			streamSize = (int) size;
			input = SBUtils.emptyArray();
			inputOfs = 0;
			inputSize = 0;
		} else {
			// When output goes to a buffer, input always comes from the byte array, and any input
			// stream the caller passed is ignored.
			inStream = null;
			streamSize = 0;
		}
		
		try {
			// pkcs1sig is checked first, so it wins when both subtypes are present.
			if (asyncState.subtypePresent("pkcs1sig")) {
				ret = internalCompleteAsyncSignPKCS1(input, inputOfs, inputSize, output, outputOfs, outputSize, inStream, outStream, streamSize, asyncState);
			} else {
				if (asyncState.subtypePresent("pkcs7sig")) {
					ret = internalCompleteAsyncSignPKCS7(input, inputOfs, inputSize, output, outputOfs, outputSize, inStream, outStream, streamSize, asyncState);
				}
			}
			completed = true;
		} finally {
			// The opened stored stream is released on every path.
			if (null != storedStream) {
				Object[] ClLocalVar = {storedStream};
				SBUtils.freeAndNil(ClLocalVar);
				storedStream = (TElStream) ClLocalVar[0];
			}
			// the stored state is dropped after success, and also when an exception was raised
			if (freeStorage) {
				// A nonzero result without an exception keeps the stored state, so the completion
				// can be retried.
				if ((cleanIt) && (!completed || ret == 0)) {
					SBDCDef.defaultDCRequestFactory().getStateStorage().deletePreSignedStream(txID);
				}
			}
		}
		return ret;
	}

	public final int internalCompleteAsyncSignPKCS1(byte[] input, int inputOfs, int inputSize, byte[] output, int outputOfs, TSBInteger outputSize, TElStream inStream, TElStream outStream, long size, TElDCAsyncState asyncState) {
		int ret = 0;
		TElPKCS7Message message = null;
		TElX509Certificate signerCert = null;
		TElPKCS7SignedData signedData = null;
		byte[] tmpHash = new byte[0];
		TElX509Certificate signCert = null;
		TElDCOperationResponseMessage baseOperationResponseMsg = null;
		byte[] bs = new byte[0];
		byte[] sig = new byte[0];

		int tail, I, II, III, J;
		
		// find the operation response (operation ordinal 1) or an error message
		for (III = 0; III <= asyncState.getMessages().getCount() - 1; III++) {
			if ((asyncState.getMessages().getMessage(III) instanceof TElDCOperationResponseMessage) && (((TElDCOperationResponseMessage) asyncState.getMessages().getMessage(III)).getOperation().fpcOrdinal() == 1)) {
				baseOperationResponseMsg = (TElDCOperationResponseMessage) asyncState.getMessages().getMessage(III);
				break;
			}
			// An error message found before the operation response ends the search. An error code
			// of 0 is reported as 8225, so failure is never returned as success.
			if (asyncState.getMessages().getMessage(III) instanceof TElDCErrorMessage) {
				FErrorInfo = ((TElDCErrorMessage) asyncState.getMessages().getMessage(III)).getErrorMessage();
				ret = ((TElDCErrorMessage) asyncState.getMessages().getMessage(III)).getCode();
				if (0 != ret) {
					return ret;
				} else {
					return 8225;
				}
			}
		}
		
		// The response must carry its original operation request, because the hash algorithm is
		// read from it. Otherwise the result is 8224.
		if ((baseOperationResponseMsg != null) && (baseOperationResponseMsg.getOriginalMessage() != null) && (baseOperationResponseMsg.getOriginalMessage() instanceof TElDCOperationRequestMessage)) {
			// Size estimate for buffered output only. Example: 1000 input bytes, no certificates,
			// a 256-byte result, no TSP client and no unsigned attributes give 1000 + 1024 + 256 +
			// 16 + 2048 = 4344.
			if (null == inStream) {
				// estimate the size of the output buffer
				tail = inputSize;
				if (getIncludeCertificates()) {
					for (J = 0; J <= baseOperationResponseMsg.getKeysRDN().getCount() - 1; J++) {
						tail += ((null != baseOperationResponseMsg.getKeysRDN().getValue(J)) ? baseOperationResponseMsg.getKeysRDN().getValue(J).length : 0) + 32;
					}
					
					if (null != FCertStorage) {
						for (J = 0; J <= FCertStorage.getCount() - 1; J++) {
							tail += FCertStorage.getCertificate(J).getCertificateSize() + 20;
						}
						// The chain is counted only when storage holds exactly one certificate.
						// Entries equal to that certificate are skipped so it is not counted
						// twice. The export below follows the same rule.
						if ((FIncludeChain) && (FCertStorage.getCount() == 1) && (FCertStorage.getCertificate(0).getChain() != null)) {
							for (J = 0; J <= FCertStorage.getCertificate(0).getChain().getCount() - 1; J++) {
								if (!FCertStorage.getCertificate(0).getChain().getCertificate(J).equals(FCertStorage.getCertificate(0))) {
									tail += FCertStorage.getCertificate(0).getChain().getCertificate(J).getCertificateSize() + 20;
								}
							}
						}
					}
				}
				tail = tail + 1024 + ((null != baseOperationResponseMsg.getOperationResult()) ? baseOperationResponseMsg.getOperationResult().length : 0) + 16;
				if (null != FTSPClient) {
					tail += 8192;
				} else {
					tail += 2048;
				}
				for (I = 0; I <= FUAttributes.getCount() - 1; I++) {
					tail += 32;
					tail += (null != FUAttributes.getAttribute(I)) ? FUAttributes.getAttribute(I).length : 0;
					for (II = 0; II <= FUAttributes.getValue(I).getCount() - 1; II++) {
						tail += ((null != FUAttributes.getValue(I).getItem(II)) ? FUAttributes.getValue(I).getItem(II).length : 0) + 8;
					}
				}
				// When the buffer is too small, the estimate is written to outputSize and 8196 is
				// returned, so the caller can reallocate and call again.
				if (TSBInteger.lower(outputSize, tail)) {
					TSBInteger.assign(tail).fpcDeepCopy(outputSize);
					return 8196;
				}
			}
			bs = ((TElDCOperationRequestMessage) baseOperationResponseMsg.getOriginalMessage()).getHashAlgorithm();
			sig = baseOperationResponseMsg.getOperationResult();
			// The operation type is reset to sotGeneric in the finally block, even after the early
			// return.
			FOperationType = TSBSignOperationType.sotAsyncComplete;
			try {
				message = new TElPKCS7Message();
				
				if (null != inStream) {
					ret = message.loadFromStream(inStream, (int) size);
				} else {
					ret = message.loadFromBuffer(SBBufferUtils.cloneArray(input, inputOfs, inputSize));
				}
				
				if (0 == ret) {
					// content type ordinal 1 is signed data
					if (message.getContentType().fpcOrdinal() != 1) {
						ret = 8203;
					} else {
						signedData = message.getSignedData();
						if (FIncludeCertificates) {
							if (null != FCertStorage) {
								FCertStorage.exportTo(signedData.getCertificates());
								if ((FIncludeChain) && (FCertStorage.getCount() == 1) && (FCertStorage.getCertificate(0).getChain() != null)) {
									for (J = 0; J <= FCertStorage.getCertificate(0).getChain().getCount() - 1; J++) {
										if (!FCertStorage.getCertificate(0).getChain().getCertificate(J).equals(FCertStorage.getCertificate(0))) {
											signedData.getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(J), false);
										}
									}
								}
							}
						}
						signerCert = new TElX509Certificate(null);
						
						try {
							// Only the first signing-certificate entry becomes signCert. Later
							// signing-certificate entries match neither branch and are ignored.
							// One signerCert object is reloaded for every certificate entry.
							for (II = 0; II <= baseOperationResponseMsg.getKeysRDN().getCount() - 1; II++) {
								tmpHash = baseOperationResponseMsg.getKeysRDN().getValue(II);
								if ((null == signCert) && (SBBufferUtils.compareContent(baseOperationResponseMsg.getKeysRDN().getOID(II), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE))) {
									signCert = new TElX509Certificate(null);
									signCert.loadFromBuffer(tmpHash);
									if (getIncludeCertificates()) {
										signedData.getCertificates().add(signCert, false);
									}

								} else {
									if ((getIncludeCertificates()) && (SBBufferUtils.compareContent(baseOperationResponseMsg.getKeysRDN().getOID(II), SBDCPKIConstants.SB_OID_DC_CERTIFICATE))) {
										signerCert.loadFromBuffer(tmpHash);
										signedData.getCertificates().add(signerCert, false);
									}
								}
							}
							// Without a signing certificate the result is 8194.
							if (null != signCert) {
								signedData.getCertificates().purify();
								// The last signer is filled with the hash algorithm from the
								// original request and the signature returned by the server.
								ret = fillSigner(signedData.getSigner(signedData.getSignerCount() - 1), signCert, bs, sig);
							} else {
								ret = 8194;
							}
						} finally {
							Object[] ClLocalVar = {signerCert};
							SBUtils.freeAndNil(ClLocalVar);
							signerCert = (TElX509Certificate) ClLocalVar[0];
							if (null != signCert) {
								Object[] ClLocalVar1 = {signCert};
								SBUtils.freeAndNil(ClLocalVar1);
								signCert = (TElX509Certificate) ClLocalVar1[0];
							}
						}
						if (0 == ret) {
							if (null == FTSPClient) {
								ret = 0;
							} else {
								ret = timestampMessage(message);
							}
							// Timestamping runs only when a TSP client is set. With signing option
							// bit 2 set, a timestamp failure still writes the output, and the
							// result is then 0.
							if ((0 == ret) || ((2 & getSigningOptions()) != 0)) {
								if (null != inStream) {
									message.saveToStream(outStream);
								} else {
									// Returning here still runs the finally block, which frees the
									// message and restores the operation type.
									if (!message.saveToBuffer(output, outputSize)) {
										ret = 8196;
										return ret;
									}
								}
								ret = 0;
							}
						}
					}
				}
			} finally {
				Object[] ClLocalVar4 = {message};
				SBUtils.freeAndNil(ClLocalVar4);
				message = (TElPKCS7Message) ClLocalVar4[0];
				FOperationType = TSBSignOperationType.sotGeneric;
			}
			return ret;
		} else {
			return 8224;
		}
	}
	
}
