package obnorix.KMIP.Server;

import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCryptographicParametersAttribute;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPSignatureVerifyRequest;

/**
* ObnoRix KMIP server component.
*/
public class TElKMIPBuiltInServer extends TElKMIPBaseServer {
	
	/**
	 * Temporary file for storing certificates and keys
	 */
	protected String FStoreFileName = "kmip.tmp";

	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

	/**
	 * Handles a single-part signature verify request. Every early return first records a failure
	 * through failureResponse and stores its code in ResultStatus; a successful path ends in
	 * signatureVerify instead.
	 */
	@Override
	public void doSignatureVerify(TElKMIPSignatureVerifyRequest Request, TSBInteger ResultStatus) {
		
		TSBBoolean Reject = new TSBBoolean();
    	TSBPublicKeyVerificationResult VerificationResult = TSBPublicKeyVerificationResult.pkvrSuccess;
    	TElPublicKeyMaterial KeyMaterial = null;
    	int ObjectType = 0;
    	String ErrorMsg = "";
    	
    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", 
				"Execution of the request to perform a signature verify operation on the provided data using a Managed Cryptographic Object as the key for the signature verification operation");
			String[] str = new String[1];
			ArrayHelper.init(str, 0);
			str[0] = "";
			ArrayHelper.append("UniqueIdentifier: ", Request.getUniqueIdentifier(), str);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", str[0]);
			SBKMIPAttributes.dumperKMIPCryptographicParameters(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", 
				Request.getCryptographicParameters());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", Request.getData(), 0, Request.getData() != null ? Request.getData().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", "Signature Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", Request.getSignatureData(), 0, Request.getSignatureData() != null ? Request.getSignatureData().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", "Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", Request.getCorrelationValue(), 0, Request.getCorrelationValue() != null ? Request.getCorrelationValue().length : 0);
			ArrayHelper.init(str, 0);
			str[0] = "";
			ArrayHelper.append("Init Indicator: ", SBUtils.sbBoolToStr(Request.getInitIndicator()), str);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", str[0]);
			ArrayHelper.init(str, 0);
			str[0] = "";
			ArrayHelper.append("Final Indicator: ", SBUtils.sbBoolToStr(Request.getFinalIndicator()), str);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", str[0]);
		}
		// Status 0 is the starting value; any nonzero value left after the after-verify event
		// turns the reply into a failure.
		TSBInteger.assign(0).fpcDeepCopy(ResultStatus);

		String UniqueIdentifier = Request.getUniqueIdentifier();
		// The placeholder is used only when the request carries no identifier and
		// FCanUseIDPlaceholder is set; an empty placeholder still fails below.
		if ((((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0))) && FCanUseIDPlaceholder) {
			UniqueIdentifier = FIDPlaceholder;
		}

		if ((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0)) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 1, "UniqueIdentifier is empty", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		short[] FoundObjectTypeRef = { (short)0 };
		boolean[] IsArchivedRef = { false };
		// findObject returns -1 for an unknown identifier and fills the type and archived flag
		// through the one-element arrays.
		int ObjectIndex = findObject(UniqueIdentifier, FoundObjectTypeRef, IsArchivedRef);
		short FoundObjectType = FoundObjectTypeRef[0];
		boolean isArchived = IsArchivedRef[0];
		if (ObjectIndex == -1) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 1, "Object not found", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}
		if (isArchived) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 13, "Object is archived", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		// check object state: only states 2..4 are accepted
		int ObjectState = 0;
		try {
			// A throwing lookup is ignored; the state then stays 0 and falls outside 2..4, so the
			// request is rejected.
			ObjectState = getObjectState(FoundObjectType, ObjectIndex);
		} catch (Throwable e) {}

		if ((ObjectState < 2) || (ObjectState > 4)) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 12, "Object state is not suitable for performing the operation", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		// check operation permissions
		int UsageMask = 0;
		try {
			// A failed lookup leaves the mask at 0, which fails the bit test below.
			UsageMask = getIntegerAttributeValue(FoundObjectType, ObjectIndex, "Cryptographic Usage Mask", 0);
		} catch (Throwable e) {}

		// Bit value 2 must be set: a mask of 3 passes, a mask of 1 does not.
		if ((((UsageMask & 2) == 0))) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 12, "Object specified is not able to be used for signature verification", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		// object type is required for further processing
		try {
			// If this lookup fails, ObjectType stays 0 and key loading later reports status 12.
			ObjectType = getIntegerAttributeValue(FoundObjectType, ObjectIndex, "Object Type", 0);
		} catch (Throwable e) {}

		// Requests that start a multi-part sequence are refused before any algorithm work.
		if (Request.getInitIndicator()) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 8, "Multi-part signature verify not supported", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		// determine algorithm parameters
		int CryptoAlgorithm = 32767;
		int HashAlgorithm = 32767;
		TElKMIPAttribute AttrCryptParams = getKMIPAttribute(FoundObjectType, ObjectIndex, "Cryptographic Parameters", 0);
		// Parameters must come from the stored object, the request, or both.
		if (AttrCryptParams == null) {
			if (Request.getCryptographicParameters() == null) {
				TSBInteger.assign(failureResponse(Request.getOperation(), 7, "Cryptographic parameters not set", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
				return;
			}
		} else {
			try {
				CryptoAlgorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPCryptographicParametersAttribute)AttrCryptParams).getCryptographicAlgorithm());
				HashAlgorithm = SBKMIPCommon.hashAlgorithmFromKMIP(((TElKMIPCryptographicParametersAttribute)AttrCryptParams).getHashAlgorithm());
			} finally {
				SBUtils.freeAndNil(new Object[]{ AttrCryptParams });
			}
		}

		// use algorithm parameters provided in the request if they are specified
		if (Request.getCryptographicParameters() != null) {
			int ReqCryptoAlgorithm, ReqHashAlgorithm;
			// A positive digital signature algorithm gives both values at once; otherwise the
			// separate algorithm and hash fields are used.
			if (Request.getCryptographicParameters().getDigitalSignatureAlgorithm() <= 0) {
				ReqCryptoAlgorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(Request.getCryptographicParameters().getCryptographicAlgorithm());
				ReqHashAlgorithm = SBKMIPCommon.hashAlgorithmFromKMIP(Request.getCryptographicParameters().getHashAlgorithm());
			} else {
				int[] TmpCryptoAlgorithm = { 32767 };
				int[] TmpHashAlgorithm = { 32767 };

				SBKMIPCommon.publicAndHashAlgorithmFromKMIP(Request.getCryptographicParameters().getDigitalSignatureAlgorithm(), TmpCryptoAlgorithm, TmpHashAlgorithm);
				ReqCryptoAlgorithm = TmpCryptoAlgorithm[0];
				ReqHashAlgorithm = TmpHashAlgorithm[0];
			}

			// A mismatch is checked only when both sides name an algorithm; otherwise the request
			// value, if set, wins.
			if ((ReqCryptoAlgorithm != 32767) && (CryptoAlgorithm != 32767)) {
				if (!(CryptoAlgorithm == ReqCryptoAlgorithm)) {
					TSBInteger.assign(failureResponse(Request.getOperation(), 7, "Illegal crypto algorithm", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
					return;
				}
			}

			if (ReqCryptoAlgorithm != 32767) {
				CryptoAlgorithm = ReqCryptoAlgorithm;
			}

			if (ReqHashAlgorithm != 32767) {
				HashAlgorithm = ReqHashAlgorithm;
			}
		}

		TElPublicKeyCrypto Crypto = null;
		// Only these four algorithm values map to a crypto class; any other value, including
		// 32767, is refused.
		if (CryptoAlgorithm == 29697) {
			Crypto = new TElRSAPublicKeyCrypto();
		} else if (CryptoAlgorithm == 29698) {
			Crypto = new TElDSAPublicKeyCrypto();
		} else if (CryptoAlgorithm == 29701 || CryptoAlgorithm == 29702) {
			Crypto = new TElECDSAPublicKeyCrypto();
		} else {
			TSBInteger.assign(failureResponse(Request.getOperation(), 7, "Illegal crypto algorithm", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		if (HashAlgorithm != 32767) Crypto.setHashAlgorithm(HashAlgorithm);

		TSBBoolean.assign(false).fpcDeepCopy(Reject);
		byte[] CorrelationValue = Request.getCorrelationValue();

		// execute before verify event
		TElKMIPBuiltInBeforeVerifyEventParams BeforeVerifyEventParams = new TElKMIPBuiltInBeforeVerifyEventParams();
		try {
			BeforeVerifyEventParams.CorrelationValue = CorrelationValue;
			BeforeVerifyEventParams.Reject = TSBBoolean.assign(Reject);
			doBeforeVerify(UniqueIdentifier, HashAlgorithm, BeforeVerifyEventParams);
                        
			// The handler may replace the correlation value and set Reject; both are read back
			// after it returns.
			CorrelationValue = SBBufferUtils.cloneArray(BeforeVerifyEventParams.CorrelationValue);
			TSBBoolean.assign(BeforeVerifyEventParams.Reject).fpcDeepCopy(Reject);
		} finally {
			SBUtils.freeAndNil(new Object[]{ BeforeVerifyEventParams });
		}

		if (TSBBoolean.assign(Reject)) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		// attempt to verify
		try {
			// get keys from store
			if (ObjectType >= 1) {
				// Type 1 takes the key from the certificate list. Type 3 (ObjectType - 1 == 2)
				// needs public key material in the key list. Other types give status 12.
				if (ObjectType == 1) { // Certificate
					KeyMaterial = FStorage.getCertificates(ObjectIndex).getKeyMaterial();
					Crypto.setKeyMaterial(KeyMaterial);
				} else if (ObjectType - 1 == 2) {
					if (FStorage.getKeys(ObjectIndex) instanceof TElPublicKeyMaterial) {
						KeyMaterial = (TElPublicKeyMaterial)FStorage.getKeys(ObjectIndex);
						Crypto.setKeyMaterial(KeyMaterial);
					} else {
						TSBInteger.assign(10).fpcDeepCopy(ResultStatus);
						ErrorMsg = "Object type does not match type of cryptographic object provided";
					}
				} else {
					TSBInteger.assign(12).fpcDeepCopy(ResultStatus);
					ErrorMsg = "Object specified is not able to be used for signature verification";
				}

			} else {
				TSBInteger.assign(12).fpcDeepCopy(ResultStatus);
				ErrorMsg = "Object specified is not able to be used for signature verification";
			}

			// An exception from key loading or verification sets status 10 and keeps the exception
			// message for the reply.
			VerificationResult = Crypto.verifyDetached(Request.getData(), 0, Request.getData() != null ? Request.getData().length : 0, Request.getSignatureData(), 0, Request.getSignatureData() != null ? Request.getSignatureData().length : 0);
		} catch (Exception Ex) {
			TSBInteger.assign(10).fpcDeepCopy(ResultStatus);
			ErrorMsg = Ex.getMessage();
		}

		// execute after verify event, which may change the result and status
		TElKMIPBuiltInAfterVerifyEventParams AfterVerifyEventParams = new TElKMIPBuiltInAfterVerifyEventParams();
		try {
			AfterVerifyEventParams.CorrelationValue = CorrelationValue;
			AfterVerifyEventParams.ValidationResult = VerificationResult;
			AfterVerifyEventParams.OperationStatus = TSBInteger.assign(ResultStatus);
			doAfterVerify(UniqueIdentifier, AfterVerifyEventParams);
                        
			CorrelationValue = SBBufferUtils.cloneArray(AfterVerifyEventParams.CorrelationValue);
			VerificationResult = AfterVerifyEventParams.ValidationResult;
			TSBInteger.assign(AfterVerifyEventParams.OperationStatus).fpcDeepCopy(ResultStatus);
		} finally {
			SBUtils.freeAndNil(new Object[]{ AfterVerifyEventParams });
		}

		// report failure if a status was set
		if (!(TSBInteger.equal(ResultStatus, 0))) {
			if (!SBStrUtils.stringIsEmpty(ErrorMsg)) {
				failureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), ErrorMsg, Request.getUniqueID(), null);
			} else {
				baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
			}

			return;
		}

		// Ordinal 0 maps to 1, ordinal 2 maps to 3, and every other ordinal maps to 2.
		switch (VerificationResult.fpcOrdinal()) {
			case 0:
				signatureVerify(0, UniqueIdentifier, 1, SBUtils.emptyArray(), SBUtils.emptyArray(), Request.getUniqueID(), null, null);
				break;
			case 2:
				signatureVerify(0, UniqueIdentifier, 3, SBUtils.emptyArray(), SBUtils.emptyArray(), Request.getUniqueID(), null, null);
				break;
			default:
				signatureVerify(0, UniqueIdentifier, 2, SBUtils.emptyArray(), SBUtils.emptyArray(), Request.getUniqueID(), null, null);
		}
	}

	/**
	 * Opens the certificate and key storage at FStoreFileName, creating the file when it does not
	 * exist yet.
	 */
	@Override
	public void doStartProcess() {
		boolean Created = false;
		if (!(currentFSAdapter().fileExists(FStoreFileName))) {
			FStorage.createNew(true, FStoreFileName);
			Created = true;
		} else {
			FStorage.open(FStoreFileName);
			Created = false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (!Created) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoStartProcess", "Open existing storage");
			} else {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoStartProcess", "Create new storage");
			}
		}
	}

	/**
	 * Marks every batch item that still holds status 0 with status 3. Items that already carry a
	 * nonzero status are left unchanged.
	 */
	@Override
	public void doUndoResponeses(TElKMIPResponseMessage ResponseMessage) {
		// A batch count of 3 gives HighIx 2, so items 0..2 are visited. A count of 0 gives -1 and
		// the loop is skipped.
		int HighIx = (ResponseMessage.getBatchCount() - 1);
		if (HighIx >= 0) {
			int i = -1;
			do {
				++i;
				if (ResponseMessage.getBatchItem(i).getResultStatus() == 0) ResponseMessage.getBatchItem(i).setResultStatus(3);
			} while (!((HighIx <= i)));
		}
	}

}
