package obnorix.KMIPServer;

import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.TElKMIPActivateRequest;
import obnorix.KMIPCommon.TElKMIPAddAttributeRequest;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;
import obnorix.KMIPCommon.TElKMIPCancelRequest;
import obnorix.KMIPCommon.TElKMIPCertifyRequest;
import obnorix.KMIPCommon.TElKMIPCheckRequest;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPCreateRequest;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPCredentialList;
import obnorix.KMIPCommon.TElKMIPDecryptRequest;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest;
import obnorix.KMIPCommon.TElKMIPDeriveKeyRequest;
import obnorix.KMIPCommon.TElKMIPDestroyRequest;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIPCommon.TElKMIPEncryptRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributeListRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributesRequest;
import obnorix.KMIPCommon.TElKMIPGetRequest;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIPCommon.TElKMIPHashRequest;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPLocateRequest;
import obnorix.KMIPCommon.TElKMIPMACRequest;
import obnorix.KMIPCommon.TElKMIPMACVerifyRequest;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPModifyAttributeRequest;
import obnorix.KMIPCommon.TElKMIPNonce;
import obnorix.KMIPCommon.TElKMIPObtainLeaseRequest;
import obnorix.KMIPCommon.TElKMIPPollRequest;
import obnorix.KMIPCommon.TElKMIPProtocolVersion;
import obnorix.KMIPCommon.TElKMIPQueryRequest;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;
import obnorix.KMIPCommon.TElKMIPReCertifyRequest;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;
import obnorix.KMIPCommon.TElKMIPRegisterRequest;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPRekeyRequest;
import obnorix.KMIPCommon.TElKMIPRequestBatchItem;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;
import obnorix.KMIPCommon.TElKMIPValidateRequest;
import obnorix.KMIPCommon.TElKMIPValidateResponse;

/**
 * Abstract base for a KMIP server. Subclasses supply the do* handlers, and the public helpers
 * below append response batch items to FResponseMessage, which the server owns along with the
 * parsed requests in FRequests.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject 
{
	/**
	 * Starts at 0.0. checkRequestOperation compares its minor number with the response version's
	 * minor, so the value must be current before requests are checked.
	 */
	protected TElKMIPProtocolVersion FRequestProtocolVersion = new TElKMIPProtocolVersion(0, 0);
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
	protected ArrayList FRequests = new ArrayList();
	public final TElKMIPRequestBatchItem getRequests(int index) 
	{
		// An index at or past the current count yields null instead of failing, so callers can
		// probe past the end. Only the upper bound is tested here.
		return ((FRequests.getCount() <= index) ? ((TElKMIPRequestBatchItem) null) : ((TElKMIPRequestBatchItem) FRequests.getItem(index))); 
	}
	public TElKMIPResponseMessage getResponseMessage() { return FResponseMessage; }

	/**
	 * Handlers report their outcome through the TSBBoolean argument ("accepted" or "handled")
	 * rather than through a return value.
	 */
	public abstract void doRequest(int aOperation, TElKMIPCredentialList aCredentialList, TSBBoolean accepted);
	public abstract void doActivateObject(TElKMIPActivateRequest request, TSBBoolean handled);
	public abstract void doAddAttribute(TElKMIPAddAttributeRequest request, TSBBoolean handled);
	public abstract void doAuthenticationValidate(TElKMIPCredentialList request, TSBBoolean handled);
	public abstract void doCancel(TElKMIPCancelRequest request, TSBBoolean handled);
	public abstract void doCertify(TElKMIPCertifyRequest request, TSBBoolean handled);
	public abstract void doCheck(TElKMIPCheckRequest request, TSBBoolean handled);
	public abstract void doCreateObject(TElKMIPCreateRequest request, TSBBoolean handled);
	public abstract void doCreateKeyPair(TElKMIPCreateKeyPairRequest request, TSBBoolean handled);
	public abstract void doCreateSplitKey(TElKMIPCreateSplitKeyRequest request, TSBBoolean handled);
	public abstract void doDecrypt(TElKMIPDecryptRequest request, TSBBoolean handled);
	public abstract void doDeleteAttribute(TElKMIPDeleteAttributeRequest request, TSBBoolean handled);
	public abstract void doDeriveKey(TElKMIPDeriveKeyRequest request, TSBBoolean handled);
	public abstract void doDestroyObject(TElKMIPDestroyRequest request, TSBBoolean handled);
	public abstract void doDiscoverVersions(TElKMIPDiscoverVersionsRequest request, TSBBoolean handled);
	public abstract void doEncrypt(TElKMIPEncryptRequest request, TSBBoolean handled);
	public abstract void doGetAttributeList(TElKMIPGetAttributeListRequest request, TSBBoolean handled);
	public abstract void doGetAttributes(TElKMIPGetAttributesRequest request, TSBBoolean handled);
	public abstract void doGetObject(TElKMIPGetRequest request, TSBBoolean handled);
	public abstract void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest request, TSBBoolean handled);
	public abstract void doHash(TElKMIPHashRequest request, TSBBoolean handled);
	public abstract void doJoinSplitKey(TElKMIPJoinSplitKeyRequest request, TSBBoolean handled);
	public abstract void doLocate(TElKMIPLocateRequest request, TSBBoolean handled);
	public abstract void doMAC(TElKMIPMACRequest request, TSBBoolean handled);
	public abstract void doMACVerify(TElKMIPMACVerifyRequest request, TSBBoolean handled);
	public abstract void doModifyAttribute(TElKMIPModifyAttributeRequest request, TSBBoolean handled);
	public abstract void doObtainLease(TElKMIPObtainLeaseRequest request, TSBBoolean handled);
	public abstract void doPoll(TElKMIPPollRequest request, TSBBoolean handled);
	public abstract void doQuery(TElKMIPQueryRequest request, TSBBoolean handled);
	public abstract void doReCertify(TElKMIPReCertifyRequest request, TSBBoolean handled);
	public abstract void doRegisterObject(TElKMIPRegisterRequest request, TSBBoolean handled);
	public abstract void doRekey(TElKMIPRekeyRequest request, TSBBoolean handled);
	public abstract void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest request, TSBBoolean handled);
	public abstract void doRNGRetrieve(TElKMIPRNGRetrieveRequest request, TSBBoolean handled);
	public abstract void doRNGSeed(TElKMIPRNGSeedRequest request, TSBBoolean handled);
	public abstract void doRecoverObject(TElKMIPRecoverRequest request, TSBBoolean handled);
	public abstract void doRevokeObject(TElKMIPRevokeRequest request, TSBBoolean handled);
	public abstract void doSign(TElKMIPSignRequest request, TSBBoolean handled);
	public abstract void doSignatureVerify(TElKMIPSignatureVerifyRequest request, TSBBoolean handled);
	public abstract void doValidate(TElKMIPValidateRequest request, TSBBoolean handled);
	public abstract void doArchiveObject(TElKMIPArchiveRequest request, TSBBoolean handled);
	public abstract void doUndoResponeses(TElKMIPResponseMessage resp);
	public abstract void doStartProcess();
	public abstract void doFinishProcess(TSBBoolean handled);

	public final void addAttestationType(int atype){ FResponseMessage.addAttestationType(atype); }

	public final void check(int resultStatus, String caseName, byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
	{
		// Shorthand for the full check overload, with 0, 0L and 0 passed for the three middle
		// arguments.
		check(resultStatus, caseName, 0, 0L, 0, uniqueId, extension, asynchronousCorrelationValue);
	}

	public final void signatureVerify(int resultStatus, String caseId, int compromissionId, byte[] compromissionTime, byte[] errorMsg, byte[] vStatus, TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
	{
		// Logging runs only when a dumper exists and its level ordinal is non-zero. A null byte
		// array is logged with length 0 rather than dereferenced.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "Creating response message with result of signature verify operation");
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "" + "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "" + "UniqueIdentifier: " + caseId);
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "" + "Validity Indicator: " + SBStrUtils.intToStr(compromissionId));
			SBDumper.Dumper.writeString(ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "Data:");
			SBDumper.Dumper.writeBinary(ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", compromissionTime, 0, compromissionTime != null ? compromissionTime.length : 0);
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", errorMsg, 0, errorMsg != null ? errorMsg.length : 0);
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "UniqueID:");
			SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", vStatus, 0, vStatus != null ? vStatus.length : 0);
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "SignatureVerify", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
		}

		// 34 is the operation code given to the new batch item, and the returned index addresses
		// that item for every setter below.
		int idx_SignatureVerify = FResponseMessage.addBatchItem(34, resultStatus);

		// Argument names do not match the fields they fill. vStatus becomes UniqueID, caseId
		// becomes UniqueIdentifier, compromissionId becomes ValidityIndicator, compromissionTime
		// becomes Data and errorMsg becomes CorrelationValue. The casts rely on the item added for
		// operation 34 being a TElKMIPSignatureVerifyResponse.
		FResponseMessage.getBatchItem(idx_SignatureVerify).setUniqueID(vStatus);
		((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx_SignatureVerify)).setUniqueIdentifier(caseId);
		((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx_SignatureVerify)).setValidityIndicator(compromissionId);
		((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx_SignatureVerify)).setData(compromissionTime);
		((TElKMIPSignatureVerifyResponse) FResponseMessage.getBatchItem(idx_SignatureVerify)).setCorrelationValue(errorMsg);

		// A null extension leaves the batch item's extension untouched instead of clearing it.
		if (extension != null)
		{
			FResponseMessage.getBatchItem(idx_SignatureVerify).setMessageExtension(extension);
		}

		// Set unconditionally, so a null correlation value is stored as given.
		FResponseMessage.getBatchItem(idx_SignatureVerify).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

		// The item is already in the response message when this check runs. A missing required
		// field ends the call with BatchItemError.
		if (!FResponseMessage.getBatchItem(idx_SignatureVerify).isSet())
			throw BatchItemError.create(FResponseMessage, idx_SignatureVerify, "Required parameters are not specified");

	}

	/**
	 * Builds the batch item answering a Validate request. resultReason fills ValidityIndicator and
	 * compromissionTime fills UniqueID.
	 */
	public final void validate(int resultStatus, int resultReason, byte[] compromissionTime, TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "Creating response message with result for Validate request");
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "" + "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "" + "ValidityIndicator: " + SBStrUtils.intToStr(resultReason));
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "UniqueID:");
			SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", compromissionTime, 0, compromissionTime != null ? compromissionTime.length : 0);
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
		}

		// 23 is the operation code for this batch item. The cast below relies on the resulting
		// item being a TElKMIPValidateResponse.
		int idx_Validate = FResponseMessage.addBatchItem(23, resultStatus);

		FResponseMessage.getBatchItem(idx_Validate).setUniqueID(compromissionTime);
		((TElKMIPValidateResponse) FResponseMessage.getBatchItem(idx_Validate)).setValidityIndicator(resultReason);

		// As in signatureVerify, a null extension leaves any existing one in place.
		if (extension != null)
			FResponseMessage.getBatchItem(idx_Validate).setMessageExtension(extension);

		FResponseMessage.getBatchItem(idx_Validate).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

		// Throws BatchItemError for the item at idx_Validate when its required fields are not all
		// set.
		if (!FResponseMessage.getBatchItem(idx_Validate).isSet())
			throw BatchItemError.create(FResponseMessage, idx_Validate, "Required parameters are not specified");

	}

	public final void clearAttestationTypes(){ FResponseMessage.clearAttestationTypes(); }



	/**
	 * Same lookup as getRequests, including null for an out-of-range index.
	 */
	public final TElKMIPRequestBatchItem getRequest(int Index)
	{
		return getRequests(Index)	;
	}

	/**
	 * FRequests owns its items, so each one is freed before the list drops its references.
	 * Clearing first would leak them.
	 */
	public final void clearRequests()
	{
		int fpcUpperBound = FRequests.getCount() - 1;
		// An empty list has an upper bound of -1, so the free loop is skipped entirely.
		if (0 <= fpcUpperBound)
		{
			int fpcCounter = -1;
			do
			{
				fpcCounter++;
				((EventSender) FRequests.getItem(fpcCounter)).Free();
			}
			while (!(fpcUpperBound <= fpcCounter));
		}
		FRequests.clear();
	}
	/**
	 * Returns true only when the request loaded well enough to dispatch. Every false return has
	 * already reported a failure through failureResponse with the request's operation and
	 * UniqueID.
	 */
	public final boolean checkRequestOperation(TElKMIPRequestBatchItem request)
	{
		// Load result 5 means unparseable and load result 3 means a duplicated field. Both are
		// reported with reason 4.
		if (request.getLoadResult() == 5)
		{
			failureResponse(request.getOperation(), 4, "Message cannot be parsed", request.getUniqueID(), null);
		}
		else
		if (request.getLoadResult() == 3)
		{
			failureResponse(request.getOperation(), 4, "The same field is contained in a header/batch item/payload more than once", request.getUniqueID(), null);
		}
		else
		if ((request.getLoadResult() == 2) && (FResponseMessage.getProtocolVersion().getMinor() == FRequestProtocolVersion.getMinor()))
		{
			failureResponse(request.getOperation(), 7, request.getLoadErrorMessage(), request.getUniqueID(), null);
		}
		else
		{
			return true;
		}
		return false;
	}

	@Override
	public void Destroy()
	{
		// Each field goes through a one-element array so freeAndNil can write back to the slot.
		// The field then takes whatever value freeAndNil left there.
		Object[] tempVar = { FRequestProtocolVersion };
		SBUtils.freeAndNil(tempVar);
		FRequestProtocolVersion = (TElKMIPProtocolVersion) tempVar[0];
		Object[] tempVar2 = { FResponseMessage };
		SBUtils.freeAndNil(tempVar2);
		FResponseMessage = (TElKMIPResponseMessage) tempVar2[0];
		Object[] tempVar3 = { FRequests };
		SBUtils.freeAndNil(tempVar3);
		FRequests = (ArrayList) tempVar3[0];

		// The base class is destroyed last, after this object's own members are released.
		super.Destroy();
	}

	/**
	* Initializes the server with the given protocol version (major and minor).
	* If a correlation pair (nonce) is given, it is copied into the response message.
	*/

	public void initServer(int major, int minor, TElKMIPNonce correlationPair)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Initialization of the server");
			SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "" + "Protocol Version: " + SBStrUtils.intToStr(major) + "." + SBStrUtils.intToStr(minor));
			if (correlationPair != null)
			{
				SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce ID:");
				SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", correlationPair.getID(), 0, correlationPair.getID() != null ? correlationPair.getID().length : 0);
				SBDumper.Dumper.writeString(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce Value:");
				SBDumper.Dumper.writeBinary(ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", correlationPair.getValue(), 0, correlationPair.getValue() != null ? correlationPair.getValue().length : 0);
			}
		}
		// Only the response message's version is set here. FRequestProtocolVersion is left
		// unchanged.
		FResponseMessage.getProtocolVersion().setMajor(major);
		FResponseMessage.getProtocolVersion().setMinor(minor);
		// Without a nonce, the response keeps its existing nonce. With one, the values are
		// assigned into the response's own nonce object rather than replacing that object.
		if (correlationPair != null)
		{
			FResponseMessage.getNonce().assign(correlationPair);
		}
	}

}
