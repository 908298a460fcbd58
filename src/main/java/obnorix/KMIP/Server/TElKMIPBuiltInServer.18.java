package obnorix.KMIP.Server;
import support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPActivationDateAttribute;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCryptographicParametersAttribute;
import obnorix.KMIP.TElKMIPDeactivationDateAttribute;
import obnorix.KMIP.TElKMIPMACVerifyRequest;
import obnorix.KMIP.TElKMIPModifyAttributeRequest;
import obnorix.KMIP.TElKMIPProcessStartDateAttribute;
import obnorix.KMIP.TElKMIPProtectStopDateAttribute;

/**
 * Built-in handlers for MAC Verify and Modify Attribute; each one dumps the request when a dumper
 * is active, resets the status and reports failures through failureResponse.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer  {
	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();
	@Override
	public void doMACVerify(TElKMIPMACVerifyRequest request, TSBInteger response) {
		TSBBoolean rejected;
		TSBBoolean verified;
		rejected = new TSBBoolean();
		verified = new TSBBoolean();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", "Execution of the request to perform message authentication code (MAC) verify operation on the provided data using a Managed Cryptographic Object as the key for the MAC verify operation");
			String[] idText = new String[1];
			ArrayHelper.initStrings(idText, 0);
			idText[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), idText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", idText[0]);
			SBKMIPAttributes.dumperKMIPCryptographicParameters(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", request.getCryptographicParameters());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", request.getData(), 0, request.getData() != null ? request.getData().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", "MAC Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", request.getMacData(), 0, request.getMacData() != null ? request.getMacData().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", "Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", request.getCorrelationValue(), 0, request.getCorrelationValue() != null ? request.getCorrelationValue().length : 0);
			String[] initText = new String[1];
			ArrayHelper.initStrings(initText, 0);
			initText[0] = "";
			ArrayHelper.concat("Init Indicator: ", SBUtils.sbBoolToStr(request.getInitIndicator()), initText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", initText[0]);
			String[] finalText = new String[1];
			ArrayHelper.initStrings(finalText, 0);
			finalText[0] = "";
			ArrayHelper.concat("Final Indicator: ", SBUtils.sbBoolToStr(request.getFinalIndicator()), finalText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", finalText[0]);
		}
		// The status starts at 0 and every failure path below overwrites it.
		TSBInteger.assign(0).fpcDeepCopy(response);
		String objectID;
		objectID =  request.getUniqueIdentifier();
		// An empty identifier falls back to the placeholder only when placeholder use is enabled;
		// if it is still empty, the request fails with status 1.
		if ((objectID == null || objectID.length() == 0) && FCanUseIDPlaceholder) {
			objectID = FIDPlaceholder;
		}
		{
			if (objectID == null || objectID.length() == 0) {
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(response);
					return;
				}
			}
			short[] storageID = new short[1];
			boolean[] archived = new boolean[1];
			int itemIdx = findObject(objectID, storageID, archived);
			if (itemIdx == -1) {
				TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(response);
				return;
			}
			if (archived[0]) {
				TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(response);
				return;
			}
			int objectState;
			int usageMask;
			objectState = 0;
			// If the state lookup throws, objectState stays 0, which lies outside 2 to 4, so the
			// request fails with status 12 instead of propagating the error.
			try {
				objectState = getObjectState(storageID[0], itemIdx);
			} catch (Throwable ignoredException) {
			}
			// only object states 2 to 4 allow the operation
			if (objectState < 2 || objectState > 4) {
				TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object state is not suitable for performing the operation", request.getUniqueID(), null)).fpcDeepCopy(response);
				return;
			}
			// the object must be of type 2 (symmetric key)
			boolean isSymmetricKey = false;
			try {
				isSymmetricKey = getIntegerAttributeValue(storageID[0], itemIdx, "Object Type", 0) == 2;
			} catch (Throwable ignoredException) {
			}
			if (isSymmetricKey) {
				usageMask = 0;
				try {
					usageMask = getIntegerAttributeValue(storageID[0], itemIdx, "Cryptographic Usage Mask", 0);
				} catch (Throwable ignoredException) {
				}
				// Bit 256 of the usage mask must be set; a mask that cannot be read counts as 0
				// and is refused.
				if ((usageMask & 256) != 0) {
					// Only a request without the Init Indicator is processed; any request with it
					// set is refused with status 8.
					if (!(request.getInitIndicator())) {
						int algorithm;
						algorithm = 0;
						// Parameters sent in the request take precedence over the stored
						// attribute; the stored attribute is freed once its algorithm is read.
						if (request.getCryptographicParameters() == null) {
							TElKMIPAttribute algorithmAttr = null;
							algorithmAttr = getKMIPAttribute(storageID[0], itemIdx, "Cryptographic Parameters", 0);
							if (algorithmAttr == null) {
								TSBInteger.assign(failureResponse(request.getOperation(), 7, "Cryptographic parameters not set", request.getUniqueID(), null)).fpcDeepCopy(response);
								return;
							}
							algorithm = SBKMIPCommon.hmacAlgorithmFromKMIP(((TElKMIPCryptographicParametersAttribute) algorithmAttr).getCryptographicAlgorithm());
							{
								Object[] varObj = {algorithmAttr};
								SBUtils.freeAndNil(varObj);
								algorithmAttr = (TElKMIPAttribute) varObj[0];
							}
						}
						else {
							algorithm = SBKMIPCommon.hmacAlgorithmFromKMIP(request.getCryptographicParameters().getCryptographicAlgorithm());
						}
						// A mapped value of 32767 is treated as having no usable HMAC algorithm
						// for the key.
						if (algorithm == 32767) {
							TSBInteger.assign(failureResponse(request.getOperation(), 7, "Illegal algorithm for symmetric key", request.getUniqueID(), null)).fpcDeepCopy(response);
							return;
						}
						if (!(FStorage.getKeys(itemIdx) instanceof TElSymmetricKeyMaterial)) {
							TSBInteger.assign(failureResponse(request.getOperation(), 10, "Object type does not match type of cryptographic object provided", request.getUniqueID(), null)).fpcDeepCopy(response);
							return;
						}
						TSBBoolean.assign(false).fpcDeepCopy(rejected);
						byte[] correlationValue;
						{
							TElKMIPBuiltInBeforeVerifyMACEventParams tempVar =new TElKMIPBuiltInBeforeVerifyMACEventParams();
							try 
							{
								tempVar.CorrelationValue = request.getCorrelationValue();
								// The before-handler may replace the correlation value and set
								// Reject; a cloned copy is kept so freeing the params does not
								// affect what the after-handler receives.
								tempVar.Reject = TSBBoolean.assign(rejected);
								doBeforeVerifyMAC(objectID, algorithm, tempVar);
								correlationValue = SBBufferUtils.cloneArray(tempVar.CorrelationValue);
								TSBBoolean.assign(tempVar.Reject).fpcDeepCopy(rejected);
							}
							finally
							{
								Object[] TempObj = {tempVar};
								SBUtils.freeAndNil(TempObj);
								tempVar = (TElKMIPBuiltInBeforeVerifyMACEventParams) TempObj[0];
							}
						}
						if (!(TSBBoolean.assign(rejected))) {
							TSBBoolean.assign(false).fpcDeepCopy(verified);
							String logMsg;
							logMsg = "";
							try {
								TElHMACKeyMaterial h;
								h = new TElHMACKeyMaterial(null);
								byte[] hmac;
								try {
									// The key bytes are cloned into a temporary HMAC key object,
									// which is freed even when hashing throws.
									h.setKey(SBBufferUtils.cloneArray((((TElSymmetricKeyMaterial) FStorage.getKeys(itemIdx))).getKey()));
									hmac = TElHashFunction.hash(TElHashFunction.class, algorithm, h, request.getData(), 0, request.getData() != null ? request.getData().length : 0);
								}
								finally
								{
									Object[] TempObj = {h};
									SBUtils.freeAndNil(TempObj);
									h = (TElHMACKeyMaterial) TempObj[0];
								}
								// verified is true only when the computed HMAC and the supplied
								// MAC data have the same content.
								TSBBoolean.assign(SBBufferUtils.compareContent(hmac, request.getMacData())).fpcDeepCopy(verified);
							}
							catch(Exception ignoredException)
							{
								// Any error while hashing leaves verified false, sets status 10
								// and keeps the message for the failure response.
								TSBInteger.assign(10).fpcDeepCopy(response);
								logMsg = ignoredException.getMessage();
							}
							{
								TElKMIPBuiltInAfterVerifyMACEventParams tempVar2 =new TElKMIPBuiltInAfterVerifyMACEventParams();
								try 
								{
									tempVar2.CorrelationValue = correlationValue;
									tempVar2.IsValid = TSBBoolean.assign(verified);
									tempVar2.OperationStatus = TSBInteger.assign(response);
									// The after-handler can overrule both the validity result and
									// the operation status, and its values are the ones acted on.
									doAfterVerifyMAC(objectID, tempVar2);
									SBBufferUtils.cloneArray(tempVar2.CorrelationValue);
									TSBBoolean.assign(tempVar2.IsValid).fpcDeepCopy(verified);
									TSBInteger.assign(tempVar2.OperationStatus).fpcDeepCopy(response);
								}
								finally
								{
									Object[] TempObj2 = {tempVar2};
									SBUtils.freeAndNil(TempObj2);
									tempVar2 = (TElKMIPBuiltInAfterVerifyMACEventParams) TempObj2[0];
								}
							}
							// A nonzero status ends with a failure; the stored message is used
							// only when hashing threw, otherwise a base failure carries just the
							// code.
							if (!(TSBInteger.equal(response, 0))) {
								if (!(SBStrUtils.stringIsEmpty(logMsg))) {
									failureResponse(request.getOperation(), TSBInteger.assign(response), logMsg, request.getUniqueID(), null);
								}
								else {
									baseFailureResponse(request.getOperation(), TSBInteger.assign(response), request.getUniqueID());
								}
								return;
							}
							if (!(TSBBoolean.assign(verified))) {
								// Validity value 2 is sent when verification fails and 1 when it
								// succeeds, both with operation status 0.
								macVerify(0, objectID, 2, SBUtils.emptyArray(), request.getUniqueID(), null, null);
								return;
							}
							macVerify(0, objectID, 1, SBUtils.emptyArray(), request.getUniqueID(), null, null);
							return;
						}
						// Reached only when the before-handler set Reject, so no HMAC is computed.
						TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(response);
						return;
					}
					TSBInteger.assign(failureResponse(request.getOperation(), 8, "Multi-part signature verify not supported", request.getUniqueID(), null)).fpcDeepCopy(response);
					return;
				}
				TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be used for generate MAC", request.getUniqueID(), null)).fpcDeepCopy(response);
				return;
			}
			// A non-symmetric object gets the same status and message as a key lacking the usage
			// bit.
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be used for generate MAC", request.getUniqueID(), null)).fpcDeepCopy(response);
		}
	}

	@Override
	public void doModifyAttribute(TElKMIPModifyAttributeRequest request, TSBInteger response) {
		TSBBoolean rejected;
		TSBInteger newStatus;
		rejected = new TSBBoolean();
		newStatus = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoModifyAttribute", "Execution of the request to modify the value of an existing attribute instance associated with a Managed Object");
			String[] idText = new String[1];
			ArrayHelper.initStrings(idText, 0);
			idText[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), idText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoModifyAttribute", idText[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoModifyAttribute", "Modified attribute:");
			SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoModifyAttribute", request.getAttribute());
		}
		TSBInteger.assign(0).fpcDeepCopy(response);
		String uuid;
		uuid =  request.getUniqueIdentifier();
		if ((uuid == null || uuid.length() == 0) && FCanUseIDPlaceholder) {
			uuid = FIDPlaceholder;
		}
		if (uuid == null || uuid.length() == 0) {
			TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		short[] storageID = new short[1];
		boolean[] archived = new boolean[1];
		int itemIdx = findObject(uuid, storageID, archived);
		if (itemIdx == -1) {
			TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		if (archived[0]) {
			TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		int objectState;
		objectState = 0;
		// A failed state lookup leaves objectState at 0, which passes the internal-error range
		// check below.
		try {
			objectState = getObjectState(storageID[0], itemIdx);
		}
		catch(Throwable ignoredException)
		{
		}
		// states from -7 to -2 are treated as an internal error
		if (objectState >= -7 && objectState <= -2) {
			TSBInteger.assign(failureResponse(request.getOperation(), 256, "Internal error", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		boolean readOnly;
		readOnly = request.getAttribute().getReadOnly();
		if (readOnly) {
			// some read-only date attributes may still be changed in states 1 and 2
			if (request.getAttribute() instanceof TElKMIPActivationDateAttribute && objectState == 1) {
				readOnly = false;
			}
			else {
				// A read-only Process Start Date may change in states 1 or 2 only while the stored
				// date is still later than now; if that date cannot be read, it stays read-only.
				if (request.getAttribute() instanceof TElKMIPProcessStartDateAttribute && (objectState == 1 || objectState == 2)) {
					try {
						readOnly = !SBDateUtils.dateTimeAfter(getDateTimeAttributeValue(storageID[0], itemIdx, "Process Start Date", 0), SBDateUtils.dateTimeNow());
					}
					catch(Throwable ignoredException)
					{
						readOnly = true;
					}
				}
				else {
					// The Protect Stop Date follows the same rule as the Process Start Date.
					if (request.getAttribute() instanceof TElKMIPProtectStopDateAttribute && (objectState == 1 || objectState == 2)) {
						try {
							readOnly = !SBDateUtils.dateTimeAfter(getDateTimeAttributeValue(storageID[0], itemIdx, "Protect Stop Date", 0), SBDateUtils.dateTimeNow());
						}
						catch(Throwable ignoredException)
						{
							readOnly = true;
						}
					}
					else {
						if (request.getAttribute() instanceof TElKMIPDeactivationDateAttribute && (objectState == 1 || objectState == 2)) {
							readOnly = false;
						}
					}
				}
			}
		}
		if (readOnly) {
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Attribute is read only", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		TSBBoolean.assign(false).fpcDeepCopy(rejected);
		// The handler sees the new attribute before anything is stored and can veto the change,
		// which yields status 12.
		doBeforeModifyAttribute(uuid, request.getAttribute(), rejected);
		if (TSBBoolean.assign(rejected)) {
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		String logMsg;
		logMsg = "";
		try {
			byte[] tempBuf;
			// Only an attribute that already has a non-empty stored value is replaced; a missing
			// or empty one gives status 1 rather than being created.
			tempBuf = getAttributeValue(storageID[0], itemIdx, request.getAttribute().getName(), request.getAttribute().getIndex());
			if (tempBuf != null && tempBuf.length > 0) {
				setAttributeValue(storageID[0], itemIdx, request.getAttribute().getName(), request.getAttribute().getIndex(), attributeToByteArray(request.getAttribute()));
			}
			else {
				TSBInteger.assign(1).fpcDeepCopy(response);
				logMsg = "The specified attribute does not exist";
			}
		}
		catch(Exception ignoredException)
		{
			// An exception from reading or writing the attribute becomes status 256 with its
			// message.
			TSBInteger.assign(256).fpcDeepCopy(response);
			logMsg = ignoredException.getMessage();
		}
		// The after-handler gets a copy of the current status and may change it, so response keeps
		// the store outcome for comparison below.
		response.fpcDeepCopy(newStatus);
		doAfterModifyAttribute(uuid, request.getAttribute(), newStatus);
		// The outcome depends on both codes: if the store step succeeded but the handler set a
		// nonzero status, a base failure with the handler's status is sent; if the store step
		// failed and the handler cleared the status, the stored failure and its message are
		// reported; if both are nonzero, the handler's status is used with the stored message.
		if (!(TSBInteger.not_equal(response, 0))) {
			if (TSBInteger.not_equal(newStatus, 0)) {
				TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(newStatus), request.getUniqueID())).fpcDeepCopy(response);
			}
		}
		else if (!(TSBInteger.not_equal(newStatus, 0))) {
			failureResponse(request.getOperation(), TSBInteger.assign(response), logMsg, request.getUniqueID(), null);
		}
		else {
			TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(newStatus), logMsg, request.getUniqueID(), null)).fpcDeepCopy(response);
		}
		// The success response is sent only when the final status is 0.
		if (TSBInteger.equal(response, 0)) {
			modifyAttribute(0, uuid, request.getAttribute(), request.getUniqueID(), null, null);
		}
	}
}
