/*
 * Handles sign operations on the server side. It decides whether an incoming operation is one it
 * serves, runs each request through the before-sign, sign and complete events, and turns any
 * failure into an error message. process builds the response and lets OnBeforeSignRequest veto it.
 * It then gets the signature from sign, which delegates to OnSignRequest, and reports through
 * OnSignRequestComplete. prepareCertificates is a separate public helper that picks a signing
 * certificate from a store, collects the certificates to send with it and fires
 * OnCertificatesFound; the handler owns its search criteria and remote signing parameters and
 * frees both in Destroy.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCErrorMessage;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCOperation;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDCSignOperationHandler extends TElDCOperationHandler
{
	/**
	 * Event holders are exchanged only through the getters and setters below, which copy rather
	 * than share, so a caller's event object and the handler's stay separate.
	 */
	protected TSBDCSignRequestEvent FOnSignRequest = new TSBDCSignRequestEvent();
	protected TSBDCBeforeSignRequestEvent FOnBeforeSignRequest = new TSBDCBeforeSignRequestEvent();
	protected TSBDCSignRequestCompleteEvent FOnSignRequestComplete = new TSBDCSignRequestCompleteEvent();
	protected TSBDCRemoteSignEvent FOnRemoteSign = new TSBDCRemoteSignEvent();
	protected TSBDCCertificatesFoundEvent FOnCertificatesFound = new TSBDCCertificatesFoundEvent();
	protected TElDCSignCertificateSearchCriteria FCertSearchCriteria = new TElDCSignCertificateSearchCriteria();
	/**
	 * Selects the branch in prepareCertificates. False considers only certificates with a private
	 * key and matches them against the search criteria. True picks by the index in
	 * FRemoteSigningParams or by subject, with no private key required.
	 */
	protected boolean FRemoteSigningMode = false;
	protected TElRemoteSigningParams FRemoteSigningParams = new TElRemoteSigningParams();
	/**
	 * When true and both the search criteria and the requested signer info are empty,
	 * prepareCertificates selects no certificate at all instead of taking the first one with a
	 * private key.
	 */
	protected boolean FRequireDefinedSignCert = false;
	/**
	 * Set by process after each request: true only when it failed with an EElDCServerError
	 * carrying the code checked there, and reset to false at the start of every call.
	 */
	protected boolean FNoSigningCertificate = false;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Destructor.
	 */
	@Override
	public void Destroy() {
		// freeAndNil takes a one-element holder because Java cannot pass a field by reference;
		// reading the slot back stores what it leaves, so the field does not keep pointing at a
		// freed object. Both owned objects are released before the base class is destroyed.
		Object[] paramsHolder = {FRemoteSigningParams};
		SBUtils.freeAndNil(paramsHolder);
		FRemoteSigningParams = (TElRemoteSigningParams) paramsHolder[0];
		Object[] criteriaHolder = {FCertSearchCriteria};
		SBUtils.freeAndNil(criteriaHolder);
		FCertSearchCriteria = (TElDCSignCertificateSearchCriteria) criteriaHolder[0];
		super.Destroy();
	}
	/**
	 * Adds a certificate to the given part of the Request Parameter.
	 */
	public final void addCertToRDN(TElX509Certificate certificate, TElRelativeDistinguishedName mainPart, byte[] customPartOID) {
		// Serializes the certificate in two passes. The first call with an empty buffer reports
		// the needed length in locLen, the second fills a buffer of that size, and the result is
		// trimmed to the length written. For a 900-byte certificate, pass one sets locLen to 900,
		// rdnValue becomes 900 bytes and pass two fills it.
		byte[][] locBuf = new byte[1][];
		ArrayHelper.initByteArray(locBuf, 0);
		locBuf[0] = new byte[0];
		int[] locLen = {0};
		// first call only determines the required buffer size
		certificate.saveToBuffer(locBuf, locLen);
		byte[] rdnValue = new byte[locLen[0]];
		rdnValue = (byte[])ArrayHelper.resize(locBuf[0], rdnValue, false, true);
		locBuf = new byte[1][];
		ArrayHelper.initByteArray(locBuf, 0);
		locBuf[0] = rdnValue;
		certificate.saveToBuffer(locBuf, locLen);
		rdnValue = (byte[])ArrayHelper.resize(locBuf[0], new byte[locLen[0]], false, true);
		// The encoded certificate is added under customPartOID, passing 4 as the third argument.
		// The local buffer is then released through a holder, the same way freeAndNil is used.
		mainPart.add(customPartOID, rdnValue, ((byte)(4)));
		byte[][] releaseBuf = new byte[1][];
		ArrayHelper.initByteArray(releaseBuf, 0);
		releaseBuf[0] = rdnValue;
		SBUtils.releaseArray(releaseBuf);
	}
	/**
	 * Returns the owned instance itself, so edits to it change how prepareCertificates selects a
	 * certificate.
	 */
	public TElDCSignCertificateSearchCriteria getCertSearchCriteria() {
		return FCertSearchCriteria;
	}
	/**
	 * Tells if the last processed request failed with the no-signing-certificate error.
	 */
	public boolean getNoSigningCertificate() {
		return FNoSigningCertificate;
	}
	/**
	 * Returns a copy, so assigning a handler on the returned event has no effect until it is
	 * passed back through setOnBeforeSignRequest; the other event getters behave the same way.
	 */
	public TSBDCBeforeSignRequestEvent getOnBeforeSignRequest() {
		TSBDCBeforeSignRequestEvent result = new TSBDCBeforeSignRequestEvent();
		FOnBeforeSignRequest.fpcDeepCopy(result);
		return result;
	}
	public TSBDCCertificatesFoundEvent getOnCertificatesFound() {
		TSBDCCertificatesFoundEvent result = new TSBDCCertificatesFoundEvent();
		FOnCertificatesFound.fpcDeepCopy(result);
		return result;
	}
	public TSBDCRemoteSignEvent getOnRemoteSign() {
		TSBDCRemoteSignEvent result = new TSBDCRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(result);
		return result;
	}
	public TSBDCSignRequestEvent getOnSignRequest() {
		TSBDCSignRequestEvent result = new TSBDCSignRequestEvent();
		FOnSignRequest.fpcDeepCopy(result);
		return result;
	}
	public TSBDCSignRequestCompleteEvent getOnSignRequestComplete() {
		TSBDCSignRequestCompleteEvent result = new TSBDCSignRequestCompleteEvent();
		FOnSignRequestComplete.fpcDeepCopy(result);
		return result;
	}
	public boolean getRemoteSigningMode() {
		return FRemoteSigningMode;
	}
	public TElRemoteSigningParams getRemoteSigningParams() {
		return FRemoteSigningParams;
	}
	public boolean getRequireDefinedSignCert() {
		return FRequireDefinedSignCert;
	}
	/**
	 * Returns true if the operation is a sign operation and its operation ID is accepted
	 * by this handler.
	 */
	@Override
	public boolean isOperationSupported(TSBDCOperation operation, String operationID) {
		boolean result;
		String[] msg;
		// Logging is guarded by a null dumper check and a non-zero level, so no messages are built
		// when dumping is off; concat writes its result into the one-element msg array.
		TElDumper dumpObj = SBDumper.Dumper;
		if (dumpObj != null && dumpObj.getLevel().fpcOrdinal() != 0) {
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Operation: ", SBStrUtils.intToStr(operation.fpcOrdinal()), msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "IsOperationSupported",
				msg[0]);
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("OperationID: ", operationID, msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "IsOperationSupported",
				msg[0]);
		}
		// Only the operation whose ordinal is 1 can pass; the ID checks below can only narrow
		// that.
		result = operation.fpcOrdinal() == 1;
		if (result) {
			// An empty or null ID is accepted when the accepted list is empty, or when the list
			// holds that value. A non-empty ID must be in the list, so an empty list rejects it.
			// Example: list {"A"} accepts "A" and rejects "B" and "", while an empty list accepts
			// only an empty or null ID.
			if (operationID == null || operationID.length() <= 0) {
				result =  !(FAcceptedOperationIDs.getCount() != 0 && FAcceptedOperationIDs.indexOf(operationID) < 0);
			} else {
				result =  !(FAcceptedOperationIDs.indexOf(operationID) < 0);
			}

			// if no accepted operation IDs were specified, then OperationID must be empty.
			// If accepted operation IDs are specified, then OperationId must be one
			// of the accepted operation IDs.
		}
		dumpObj = SBDumper.Dumper;
		if (dumpObj != null && dumpObj.getLevel().fpcOrdinal() != 0) {
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "IsOperationSupported",
				msg[0]);
		}
		return result;
	}
	public final void prepareCertificates(TSBDCRequestedCertificatesOption requestedCertificates, TElRelativeDistinguishedName signingCertInfo, TElCustomCertStorage certStorage, TElX509Certificate[] signingCertificate, TElCustomCertStorage certificateChain) {
		// Outputs are reset first: signingCertificate[0] stays null and the chain stays empty when
		// nothing matches, and a caller detects that no certificate was chosen by the null.
		signingCertificate[0] = null;
		certificateChain.clear();
		int signingIndex = -1;
		if (!FRemoteSigningMode) {
			// not remote signing
			if (FRequireDefinedSignCert && FCertSearchCriteria.empty() && signingCertInfo.getCount() == 0) {
				// nothing to sign with
			} else {
				// Local mode reads certStorage without the null check the remote branch makes.
				// Only certificates with a private key are candidates, and the first one that
				// passes is chosen.
				for (int i = 0, stop = certStorage.getCount() - 1; i <= stop; i++) {
					TElX509Certificate cert = certStorage.getCertificate(i);
					if (cert.getPrivateKeyExists()) {
						// With no search criteria, a certificate is taken when no signer info was
						// requested or its subject contains the requested attributes. A candidate
						// that fails this test still falls through to the criteria checks below.
						if (FCertSearchCriteria.empty() && (signingCertInfo.getCount() == 0 || cert.getSubjectRDN().contains(signingCertInfo, true))) {
							// no search criteria set: select the first certificate with a private key that matches the signer info
							signingCertificate[0] = cert;
							signingIndex = i;
							break;
						}

						TName subject = new TName();
						cert.getSubjectName().fpcDeepCopy(subject);
						// Checks run in the order common name, fingerprint, key identifier, key
						// usage. Each later check runs only while accept is still false, and a
						// certificate with an empty common name never matches on name.
						boolean accept = !SBStrUtils.stringIsEmpty(subject.CommonName) && SBStrUtils.stringEquals(subject.CommonName, FCertSearchCriteria.getCommonName());
						
						// otherwise fall back to the fingerprint
						if (!accept && !SBStrUtils.stringIsEmpty(FCertSearchCriteria.getFingerprint())) {
							// The configured fingerprint string is compared with the MD5, SHA-1
							// and SHA-256 digests rendered as text, so one criterion can name a
							// certificate by any of the three.
							String md5 = SBBufferUtils.digestToStr128(cert.getHashMD5(), true);
							String sha1 = SBBufferUtils.digestToStr160(cert.getHashSHA1(), true);
							String sha256 = SBBufferUtils.digestToStr256(cert.getHashSHA256(), true);
							
							// try to match the provided hex fingerprint
							accept = SBStrUtils.stringEquals(md5, FCertSearchCriteria.getFingerprint(), true) || SBStrUtils.stringEquals(sha1, FCertSearchCriteria.getFingerprint(), true) || SBStrUtils.stringEquals(sha256, FCertSearchCriteria.getFingerprint(), true);
						}
						
						if (!accept && !SBStrUtils.stringIsEmpty(FCertSearchCriteria.getKeyID())) {
							// The value of the subject key identifier extension is converted to a
							// string before it is compared with the configured KeyID.
							accept = SBStrUtils.stringEquals(SBBufferUtils.binaryToString(cert.getExtensions().getSubjectKeyIdentifier().getValue()), FCertSearchCriteria.getKeyID(), true);
						}
						
						// Operator precedence reads this as accept || (key usage set &&
						// checkKeyUsage), so the key usage check runs only when nothing earlier
						// matched.
						accept = accept || !SBStrUtils.stringIsEmpty(FCertSearchCriteria.getKeyUsage()) && SBDCServer.checkKeyUsage(cert, FCertSearchCriteria.getKeyUsage());
						
						if (accept) {
							signingCertificate[0] = cert;
							signingIndex = i;
							break;
						}

					}

				}
			}
		} else {
			// remote signing mode
			if (certStorage != null) {
				// An in-range index wins outright, even if the certificate's subject does not
				// match signingCertInfo; an index of -1 or one past the end falls back to the
				// subject search. Example: index 2 with 3 certificates selects the third, while
				// index 3 searches.
				if (FRemoteSigningParams.getCertificateIndex() >= 0 && certStorage.getCount() > FRemoteSigningParams.getCertificateIndex()) {
					signingCertificate[0] = certStorage.getCertificate(FRemoteSigningParams.getCertificateIndex());
					signingIndex = FRemoteSigningParams.getCertificateIndex();
				} else {
					for (int i = 0, stop = certStorage.getCount() - 1; i <= stop; i++) {
						// selecting the first certificate passed in the request 
						if (signingCertInfo.getCount() == 0 || certStorage.getCertificate(i).getSubjectRDN().contains(signingCertInfo, true)) {
							signingCertificate[0] = certStorage.getCertificate(i);
							signingIndex = i;
							break;
						}

					}

				}

			}

		}

		// For ordinal 2 the issuer chain is walked upward from the signing certificate, adding
		// each issuer found. The walk stops when the store has no issuer or the one just added is
		// self-signed, so a self-signed root is included. The do-while body runs at least once, so
		// even a self-signed signing certificate gets one issuer lookup.
		if (signingCertificate[0] != null && requestedCertificates.fpcOrdinal() == 2) {
			TElX509Certificate current = signingCertificate[0];
			do {
				int i = certStorage.getIssuerCertificate(current);
				if (i < 0) {
					current = null;
				} else {
					current = certStorage.getCertificate(i);
					certificateChain.add(current, false);
				}

			}
			while (!(current == null || current.getSelfSigned()));
		} else if (signingCertificate[0] != null) {
			// For ordinal 3 every other certificate in the store is added. It is skipped by index
			// so the signing certificate is not duplicated in the chain.
			if (requestedCertificates.fpcOrdinal() == 3) {
				for (int i = 0, stop = certStorage.getCount() - 1; i <= stop; i++) {
					if (i != signingIndex) {
						certificateChain.add(certStorage.getCertificate(i), false);
					}

				}

			}

		}

		// unsigned comparison: ordinal >= 2
		if (signingCertificate[0] != null && ((requestedCertificates.fpcOrdinal() ^ 0x80000000) >= -2147483646)) {
			// A null method.method means no handler is assigned; the same test guards every event
			// in this class.
			if (FOnCertificatesFound.method.method != null) {
				FOnCertificatesFound.invoke(this, signingCertificate[0], certificateChain);
			}

		}

	}
	/**
	 * Processes a sign request and returns the response message, or an error message
	 * if the request could not be signed.
	 */
	@Override
	public TElDCBaseMessage process(TElDCOperationRequestMessage request) {
		TElDCBaseMessage result;
		TElDCOperationResponseMessage response = null;
		TElDumper dumpObj;
		String[] msg;
		TSBBoolean proceed = new TSBBoolean();
		dumpObj = SBDumper.Dumper;
		if (dumpObj != null && dumpObj.getLevel().fpcOrdinal() != 0 && request != null) {
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Msg Operation: ", SBStrUtils.intToStr(request.getOperation().fpcOrdinal()), msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Process",
				msg[0]);
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Msg OperationID: ", request.getOperationID(), msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Process",
				msg[0]);
			dumpObj = SBDumper.Dumper;
			dumpObj.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Process",
				("Msg Source:"));
			dumpObj = SBDumper.Dumper;
			dumpObj.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Process",
				request.getSource(),0,(request.getSource() != null) ? ((byte[])(request.getSource())).length : 0);
			dumpObj = SBDumper.Dumper;
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Process",
				("Msg HashAlgorithm:"));
			dumpObj = SBDumper.Dumper;
			dumpObj.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Process",
				request.getHashAlgorithm(),0,(request.getHashAlgorithm() != null) ? ((byte[])(request.getHashAlgorithm())).length : 0);
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Msg TransactionID: ", request.getTransactionID(), msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Process",
				msg[0]);
		}
		// Cleared before any work so the flag reflects only this request, even when the previous
		// one failed.
		FNoSigningCertificate = false;
		try {
			response = new TElDCOperationResponseMessage(request);
			response.setOperation(request.getOperation());

			// proceed starts true, so with no OnBeforeSignRequest handler the request goes on. A
			// handler can set it false, or fill the response keys and output parameters before
			// signing.
			TSBBoolean.assign(true).fpcDeepCopy(proceed);
			if (FOnBeforeSignRequest.method.method != null) {
				FOnBeforeSignRequest.invoke(this, request.getSource(), request.getHashAlgorithm(), request.getRequestedCertificates(), request.getSigningCertInfo(), request.getPars(), response.getKeysRDN(), response.getPars(), proceed);
			}

			if (TSBBoolean.not(proceed)) {
				// The veto is raised as an exception so it leaves through the same catch path as
				// any signing failure and becomes an error message.
				throw new EElDCServerError("Operation interrupted by user");
			}

			// The signature bytes become the operation result. When no OnSignRequest handler is
			// set, an empty array is stored rather than an error.
			response.setOperationResult(sign(request.getSource(), request.getHashAlgorithm(), request.getRequestedCertificates(), request.getSigningCertInfo(), request.getPars(), response.getKeysRDN(), response.getPars()));
			if (FOnSignRequestComplete.method.method != null) {
				// The complete event runs after the result is stored, so it receives the same
				// inputs plus the final signature.
				FOnSignRequestComplete.invoke(this, request.getSource(), request.getHashAlgorithm(), request.getRequestedCertificates(), request.getSigningCertInfo(), request.getPars(), response.getKeysRDN(), response.getPars(), response.getOperationResult());
			}

			result = response;
		} catch (java.lang.Exception e) {
			// When the default handler claims the exception it is rethrown unchanged and no error
			// message is built; the flag keeps the false value set at the start.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw sneakyThrow(e);
			}

			// remember whether the request failed for lack of a signing certificate (error code 131078)
			if (e instanceof EElDCServerError && ((EElDCServerError)e).getErrorCode() == 131078) {
				FNoSigningCertificate = true;
			} else {
				FNoSigningCertificate = false;
			}

			// The partly built response is freed and nulled before the error message replaces it,
			// so only one message object leaves this method.
			Object[] responseHolder = {response};
			SBUtils.freeAndNil(responseHolder);
			response = (TElDCOperationResponseMessage) responseHolder[0];
			TElDCErrorMessage errorMessage = new TElDCErrorMessage(request);
			result = errorMessage;
			errorMessage.setErrorMessage(e.getMessage());
			// Exceptions outside the library's own error type get code -1; library errors keep
			// their own code in the error message.
			errorMessage.setCode((!(e instanceof EObnoRixError)) ? -1 : ((EObnoRixError)e).getErrorCode());
		}

		dumpObj = SBDumper.Dumper;
		if (dumpObj != null && dumpObj.getLevel().fpcOrdinal() != 0) {
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			// Both the try and the catch branch assign result or throw, so it is set by the time
			// its ID and name are logged.
			ArrayHelper.concat("Result ID: ", result.getID(), msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Process",
				msg[0]);
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result Name: ", result.getName(), msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Process",
				msg[0]);
		}
		return result;
	}
	/**
	 * Stores the reference without copying; the handler then owns it and Destroy frees it, so the
	 * object is not valid after the handler is destroyed.
	 */
	public void setCertSearchCriteria(TElDCSignCertificateSearchCriteria value) {
		FCertSearchCriteria = value;
	}
	public void setOnBeforeSignRequest(TSBDCBeforeSignRequestEvent value) {
		// Copies the caller's event into the existing field, so later changes to value do not
		// reach the handler.
		value.fpcDeepCopy(FOnBeforeSignRequest);
	}
	public void setOnCertificatesFound(TSBDCCertificatesFoundEvent value) {
		value.fpcDeepCopy(FOnCertificatesFound);
	}
	public void setOnRemoteSign(TSBDCRemoteSignEvent value) {
		value.fpcDeepCopy(FOnRemoteSign);
	}
	public void setOnSignRequest(TSBDCSignRequestEvent value) {
		value.fpcDeepCopy(FOnSignRequest);
	}
	public void setOnSignRequestComplete(TSBDCSignRequestCompleteEvent value) {
		value.fpcDeepCopy(FOnSignRequestComplete);
	}
	public void setRemoteSigningMode(boolean value) {
		FRemoteSigningMode = value;
	}
	public void setRequireDefinedSignCert(boolean value) {
		FRequireDefinedSignCert = value;
	}
	/**
	 * Signs the provided data by firing the OnSignRequest event. Returns an empty
	 * array if no handler is assigned.
	 * @param data The data to be signed.
	 * @param hashAlgorithm The hash algorithm OID.
	 * @param requestedCertificates Which certificates are requested along with the signature.
	 * @param signingCertInfo Information identifying the signing certificate.
	 * @param pars The input parameters of the request.
	 * @param keysRDN The keys part of the response.
	 * @param outputPars The output parameters of the response.
	 */
	public byte[] sign(byte[] data, byte[] hashAlgorithm, 
		TSBDCRequestedCertificatesOption requestedCertificates, 
		TElRelativeDistinguishedName signingCertInfo, 
		TElRelativeDistinguishedName pars, 
		TElRelativeDistinguishedName keysRDN, 
		TElRelativeDistinguishedName outputPars)
	{
		// Starts as an empty array, so callers get a zero-length signature when OnSignRequest is
		// unassigned; a handler's return value replaces it as it is.
		byte[] result = new byte[0];
		TElDumper dumpObj;
		String[] msg;
		dumpObj = SBDumper.Dumper;
		// The data is logged only at trace level, while the hash algorithm and the counts go to
		// debug, keeping the bulky payload out of debug output.
		if (dumpObj != null && dumpObj.getLevel().fpcOrdinal() != 0) {
			dumpObj = SBDumper.Dumper;
			dumpObj.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Sign",
				("Data:"));
			dumpObj = SBDumper.Dumper;
			dumpObj.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Sign",
				data,0,(data != null) ? ((byte[])(data)).length : 0);
			dumpObj = SBDumper.Dumper;
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Sign",
				("HashAlg:"));
			dumpObj = SBDumper.Dumper;
			dumpObj.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Sign",
				hashAlgorithm,0,(hashAlgorithm != null) ? ((byte[])(hashAlgorithm)).length : 0);
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("RequestedCertificates: ", SBStrUtils.intToStr(requestedCertificates.fpcOrdinal()), msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Sign",
				msg[0]);
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("SigningCertInfo Count: ", SBStrUtils.intToStr(signingCertInfo.getCount()), msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Sign",
				msg[0]);
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("InputPars Count: ", SBStrUtils.intToStr(pars.getCount()), msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Sign",
				msg[0]);
			dumpObj = SBDumper.Dumper;
			msg = new String[1];
			ArrayHelper.initStringArray(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Keys Count: ", SBStrUtils.intToStr(keysRDN.getCount()), msg);
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Sign",
				msg[0]);
		}
		if (FOnSignRequest.method.method != null) {
			// keysRDN and outputPars are the response's own fields when called from process, so
			// the handler writes response values directly.
			result = FOnSignRequest.invoke(this, data, hashAlgorithm, requestedCertificates, signingCertInfo, pars, keysRDN, outputPars);
		}

		dumpObj = SBDumper.Dumper;
		if (dumpObj != null && dumpObj.getLevel().fpcOrdinal() != 0) {
			dumpObj = SBDumper.Dumper;
			dumpObj.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Sign",
				("Result:"));
			dumpObj = SBDumper.Dumper;
			dumpObj.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCSignOperationHandler", "Sign",
				result,0,(result != null) ? ((byte[])(result)).length : 0);
		}
		return result;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the throwable passes out unchanged. At the
		// call site T is inferred as RuntimeException, which lets a checked exception escape a
		// method that does not declare it. The method never returns normally; its return type lets
		// callers write throw sneakyThrow(e) so the compiler sees the branch end.
		throw (T) thrown;
	}
}
