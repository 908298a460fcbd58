package obnorix.KMIP.Server;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAV.Server.IntegerCopier;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPMACRequest;
import obnorix.KMIP.TElKMIPModifyAttributeRequest;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPObtainLeaseRequest;
import obnorix.KMIP.TElKMIPPollRequest;
import obnorix.KMIP.TElKMIPQueryRequest;
import obnorix.KMIP.TElKMIPRNGRetrieveRequest;
import obnorix.KMIP.TElKMIPRNGSeedRequest;
import obnorix.KMIP.TElKMIPReCertifyRequest;
import obnorix.KMIP.TElKMIPRecoverRequest;
import obnorix.PKI.TElCertificateRequest;

/**
 * Handlers for KMIP requests that build their own reply. Each one runs the user events, reads back
 * their out-values, then answers through Sender, which must be a TElKMIPServer or the cast throws
 * ClassCastException. A status of 0 sends the normal reply; any other status sends a failure reply
 * carrying that status.
 */
public class TElKMIPSimpleServer extends TSBBaseObject 
{		
	protected TSBKMIPBuiltInReCertifyEvent FOnReCertify = new TSBKMIPBuiltInReCertifyEvent();
	protected TSBKMIPBuiltInModifyAttributeEvent FOnModifyAttribute = new TSBKMIPBuiltInModifyAttributeEvent();
	protected TSBKMIPSimpleServerRecoverObjectEvent FOnRecoverObject = new TSBKMIPSimpleServerRecoverObjectEvent();
	protected TSBKMIPSimpleServerPollEvent FOnPoll = new TSBKMIPSimpleServerPollEvent();
	protected TSBKMIPSimpleServerRNGSeedEvent FOnRNGSeed = new TSBKMIPSimpleServerRNGSeedEvent();
	/**
	 * Only doCustomQuery reads this in this class, where it switches the advertised operation list
	 * to the shorter 18-entry set.
	 */
	protected boolean FReadOnly = false;

	/**
	 * Runs three stages in order: before, MAC, after. The correlation value and MAC data pass
	 * through each stage, and each stage may replace them.
	 */
	public final void doCustomMAC(DestructibleObject Sender, long ConnectionID, TElKMIPMACRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		TSBBoolean Reject = new TSBBoolean();
		byte[] CorrelationValue;
		byte[] xCorrelationValue;
		byte[] MACData;
		int xIntParam;
		int Alg;

		TSBBoolean.assign(false).fpcDeepCopy(Reject);
		CorrelationValue = KMIPRequest.getCorrelationValue();
		// This dereferences the cryptographic parameters, so a request without them throws before
		// any event fires.
		Alg = SBKMIPCommon.hmacAlgorithmFromKMIP(KMIPRequest.getCryptographicParameters().getCryptographicAlgorithm());
		TElKMIPBuiltInBeforeMACEventParams xKMIPBuiltInBeforeMACEventParams = new TElKMIPBuiltInBeforeMACEventParams();
		try 
		{
			xKMIPBuiltInBeforeMACEventParams.CorrelationValue = CorrelationValue;
			xKMIPBuiltInBeforeMACEventParams.Reject = TSBBoolean.assign(Reject);
			doBeforeMAC(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), Alg, xKMIPBuiltInBeforeMACEventParams);
			// Copied out before the finally block frees the params object, so the value outlives
			// the free.
			xCorrelationValue = SBBufferUtils.cloneArray(xKMIPBuiltInBeforeMACEventParams.CorrelationValue);
			TSBBoolean.assign(xKMIPBuiltInBeforeMACEventParams.Reject).fpcDeepCopy(Reject);
		} 
		finally 
		{
			{
				Object[] TempObjects = new Object[] {xKMIPBuiltInBeforeMACEventParams};
				SBUtils.freeAndNil(TempObjects);
				xKMIPBuiltInBeforeMACEventParams = (TElKMIPBuiltInBeforeMACEventParams) TempObjects[0];
			}
		}

		// not(Reject) is false only when a handler set Reject. The status then becomes whatever
		// failureResponse returns, and no further event runs.
		if (!TSBBoolean.not(Reject)) 
		{
			xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 12, "Rejected by user", KMIPRequest.getUniqueID(), null);
			TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
		} 
		else 
		{
			// Preset to 5. If the MAC stage leaves it untouched, a failure reply with 5 goes out
			// instead of an empty MAC.
			TSBInteger.assign(5).fpcDeepCopy(ResultStatus);

			TElKMIPBuiltInMACEventParams xKMIPBuiltInMACEventParams = new TElKMIPBuiltInMACEventParams();
			try 
			{
				xKMIPBuiltInMACEventParams.CorrelationValue = xCorrelationValue;
				xKMIPBuiltInMACEventParams.MACData = SBUtils.emptyArray();
				xKMIPBuiltInMACEventParams.OperationStatus = TSBInteger.assign(ResultStatus);
				doMAC(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), Alg, KMIPRequest.getData(), KMIPRequest.getInitIndicator(), KMIPRequest.getFinalIndicator(), xKMIPBuiltInMACEventParams);
				MACData = SBBufferUtils.cloneArray(xKMIPBuiltInMACEventParams.MACData);
				xCorrelationValue = SBBufferUtils.cloneArray(xKMIPBuiltInMACEventParams.CorrelationValue);
				TSBInteger.assign(xKMIPBuiltInMACEventParams.OperationStatus).fpcDeepCopy(ResultStatus);
			} 
			finally 
			{
				{
					Object[] TempObjects = new Object[] {xKMIPBuiltInMACEventParams};
					SBUtils.freeAndNil(TempObjects);
					xKMIPBuiltInMACEventParams = (TElKMIPBuiltInMACEventParams) TempObjects[0];
				}
			}

			TElKMIPBuiltInAfterMACEventParams xKMIPBuiltInAfterMACEventParams = new TElKMIPBuiltInAfterMACEventParams();
			try 
			{
				// The after event sees the status from the MAC stage and can still overrule it in
				// either direction.
				xKMIPBuiltInAfterMACEventParams.OperationStatus = TSBInteger.assign(ResultStatus);
				xKMIPBuiltInAfterMACEventParams.CorrelationValue = xCorrelationValue;
				xKMIPBuiltInAfterMACEventParams.MACData = MACData;
				doAfterMAC(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), xKMIPBuiltInAfterMACEventParams);
				MACData = SBBufferUtils.cloneArray(xKMIPBuiltInAfterMACEventParams.MACData);
				xCorrelationValue = SBBufferUtils.cloneArray(xKMIPBuiltInAfterMACEventParams.CorrelationValue);
				TSBInteger.assign(xKMIPBuiltInAfterMACEventParams.OperationStatus).fpcDeepCopy(ResultStatus);
			} 
			finally 
			{
				{
					Object[] TempObjects = new Object[] {xKMIPBuiltInAfterMACEventParams};
					SBUtils.freeAndNil(TempObjects);
					xKMIPBuiltInAfterMACEventParams = (TElKMIPBuiltInAfterMACEventParams) TempObjects[0];
				}
			}			

			if (!TSBInteger.equal(ResultStatus, 0)) 
			{
				((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
			} 
			else 
			{
				((TElKMIPServer) Sender).mac(0, KMIPRequest.getUniqueIdentifier(), MACData, xCorrelationValue, KMIPRequest.getUniqueID(), null, null);
			}
		}
	}

	public final void doCustomModifyAttribute(DestructibleObject Sender, long ConnectionID, TElKMIPModifyAttributeRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		TSBBoolean Reject = new TSBBoolean();
		int xIntParam;

		TSBBoolean.assign(false).fpcDeepCopy(Reject);
		// Reject is handed straight to the event here, with no params object.
		doBeforeModifyAttribute(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getAttribute(), Reject);
		if (!TSBBoolean.not(Reject)) 
		{
			xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 12, "Rejected by user", KMIPRequest.getUniqueID(), null);
			TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
		} 
		else 
		{
			TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
			if (FOnModifyAttribute.method.handler != null) {
				FOnModifyAttribute.invoke(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getAttribute(),
						ResultStatus);
			}
			// Runs even when no OnModifyAttribute handler is set, and then sees the preset 5.
			doAfterModifyAttribute(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getAttribute(), ResultStatus);
			if (!TSBInteger.equal(ResultStatus, 0)) 
			{
				((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
			} 
			else 
			{
				((TElKMIPServer) Sender).modifyAttribute(0, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getAttribute(), KMIPRequest.getUniqueID(), null, null);
			}
		}
	}

	public final void doCustomObtainLease(DestructibleObject Sender, long ConnectionID, TElKMIPObtainLeaseRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		TSBBoolean Reject = new TSBBoolean();
		int LeaseTime;
		int xIntParam;
		Date LastChangeDate;

		TSBBoolean.assign(false).fpcDeepCopy(Reject);
		doBeforeObtainLease(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), Reject);
		if (!TSBBoolean.not(Reject)) 
		{
			xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 12, "Rejected by user", KMIPRequest.getUniqueID(),
					null);
			TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
		} 
		else 
		{
			TSBInteger.assign(5).fpcDeepCopy(ResultStatus);

			// Lease time and last change date are read only from this params object, before it is
			// freed.
			TSBKMIPBuiltInObtainLeaseEventParams xKMIPBuiltInObtainLeaseEventParams = new TSBKMIPBuiltInObtainLeaseEventParams();
			try 
			{
				xKMIPBuiltInObtainLeaseEventParams.OperationStatus = TSBInteger.assign(ResultStatus);
				doObtainLease(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), xKMIPBuiltInObtainLeaseEventParams);
				LeaseTime = xKMIPBuiltInObtainLeaseEventParams.LeaseTime;
				LastChangeDate = xKMIPBuiltInObtainLeaseEventParams.LastChangeDate;
				TSBInteger.assign(xKMIPBuiltInObtainLeaseEventParams.OperationStatus).fpcDeepCopy(ResultStatus);
			} 
			finally 
			{
				{
					Object[] TempObjects = new Object[] {xKMIPBuiltInObtainLeaseEventParams};
					SBUtils.freeAndNil(TempObjects);
					xKMIPBuiltInObtainLeaseEventParams = (TSBKMIPBuiltInObtainLeaseEventParams) TempObjects[0];
				}
			}

			// A second params object carries the lease time and last change date from
			// doObtainLease into the after event, which may still change them.
			TSBKMIPBuiltInObtainLeaseEventParams xKMIPBuiltInObtainLeaseEventParams1 = new TSBKMIPBuiltInObtainLeaseEventParams();
			try 
			{
				xKMIPBuiltInObtainLeaseEventParams1.LeaseTime = LeaseTime;
				xKMIPBuiltInObtainLeaseEventParams1.LastChangeDate = LastChangeDate;
				xKMIPBuiltInObtainLeaseEventParams1.OperationStatus = TSBInteger.assign(ResultStatus);
				doAfterObtainLease(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), xKMIPBuiltInObtainLeaseEventParams1);
				LeaseTime = xKMIPBuiltInObtainLeaseEventParams1.LeaseTime;
				LastChangeDate = xKMIPBuiltInObtainLeaseEventParams1.LastChangeDate;
				TSBInteger.assign(xKMIPBuiltInObtainLeaseEventParams1.OperationStatus).fpcDeepCopy(ResultStatus);
			} 
			finally 
			{
				{
					Object[] TempObjects = new Object[] {xKMIPBuiltInObtainLeaseEventParams1};
					SBUtils.freeAndNil(TempObjects);
					xKMIPBuiltInObtainLeaseEventParams1 = (TSBKMIPBuiltInObtainLeaseEventParams) TempObjects[0];
				}
			}			
			if (!TSBInteger.equal(ResultStatus, 0)) 
			{
				((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
			} 
			else 
			{
				((TElKMIPServer) Sender).obtainLease(0, KMIPRequest.getUniqueIdentifier(), LeaseTime, LastChangeDate, KMIPRequest.getUniqueID(), null, null);
			}
		}
	}

	/**
	 * Only sets ResultStatus and sends no reply itself. With no OnPoll handler the caller is left
	 * with 5.
	 */
	public final void doCustomPoll(DestructibleObject Sender, long ConnectionID, TElKMIPPollRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
		if (FOnPoll.method.handler != null) {
			FOnPoll.invoke(Sender, ConnectionID, KMIPRequest.getAsyncCorrelationValue(), ResultStatus);
		}
	}

	public final void doCustomQuery(DestructibleObject Sender, long ConnectionID, TElKMIPQueryRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		ArrayHelper.fillStrings(new String[0], 0);
		int[] Operations = new int[] {};
		int[] ObjectTypes = new int[] {};
		int i;
		String[] ObjectGroups = new String[] {};
		ArrayHelper.fillStrings(ObjectGroups, 0);
		int[] AttestationTypes = new int[] {};
		int[] RNGAlgorithmOptions = new int[] {};

		// Query functions other than 1, 2 and 7 are ignored and leave their list empty. A repeated
		// function rewrites the same slots, so the lists never hold duplicates.
		for (i = 0; i <= KMIPRequest.getQueryFunctionCount() - 1; i++) 
		{
			// 1: supported operations, 2: supported object types, 7: attestation types
			switch (KMIPRequest.getQueryFunction(i)) {
			case 1:
				// Every code in the read-only list below also appears in this full list, in the
				// same relative order.
				if (!FReadOnly) {
					Operations = (int[]) ArrayHelper.resize(Operations, new int[34], false, true);
					Operations[0] = 1;
					Operations[1] = 2;
					Operations[2] = 3;
					Operations[3] = 4;
					Operations[4] = 29;
					Operations[5] = 5;
					Operations[6] = 6;
					Operations[7] = 7;
					Operations[8] = 8;
					Operations[9] = 9;
					Operations[10] = 10;
					Operations[11] = 11;
					Operations[12] = 12;
					Operations[13] = 13;
					Operations[14] = 14;
					Operations[15] = 15;
					Operations[16] = 16;
					Operations[17] = 18;
					Operations[18] = 19;
					Operations[19] = 20;
					Operations[20] = 21;
					Operations[21] = 22;
					Operations[22] = 24;
					Operations[23] = 30;
					Operations[24] = 23;
					Operations[25] = 31;
					Operations[26] = 32;
					Operations[27] = 33;
					Operations[28] = 34;
					Operations[29] = 35;
					Operations[30] = 36;
					Operations[31] = 37;
					Operations[32] = 38;
					Operations[33] = 39;
				} else {
					Operations = (int[]) ArrayHelper.resize(Operations, new int[18], false, true);
					Operations[0] = 8;
					Operations[1] = 9;
					Operations[2] = 10;
					Operations[3] = 11;
					Operations[4] = 12;
					Operations[5] = 16;
					Operations[6] = 24;
					Operations[7] = 30;
					Operations[8] = 23;
					Operations[9] = 31;
					Operations[10] = 32;
					Operations[11] = 33;
					Operations[12] = 34;
					Operations[13] = 35;
					Operations[14] = 36;
					Operations[15] = 37;
					Operations[16] = 38;
					Operations[17] = 39;
				}
				break;
			case 2:
				ObjectTypes = (int[]) ArrayHelper.resize(ObjectTypes, new int[4], false, true);
				ObjectTypes[0] = 1;
				ObjectTypes[1] = 2;
				ObjectTypes[2] = 3;
				ObjectTypes[3] = 4;
				break;
			case 7:
				AttestationTypes = (int[]) ArrayHelper.resize(AttestationTypes, new int[3], false, true);
				AttestationTypes[0] = 1;
				AttestationTypes[1] = 2;
				AttestationTypes[2] = 3;
				break;
			}
		}
		// Query always answers with status 0. Lists that were not asked for go out empty, and RNG
		// algorithm options are always empty.
		TSBInteger.assign(0).fpcDeepCopy(ResultStatus);
		((TElKMIPServer) Sender).query(0, Operations, ObjectTypes, "", "", ObjectGroups, null, AttestationTypes, null, null, null, null, RNGAlgorithmOptions, KMIPRequest.getUniqueID(), null, null); 
	}

	public final void doCustomRNGRetrieve(DestructibleObject Sender, long ConnectionID, TElKMIPRNGRetrieveRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		byte[] Data;
		TSBInteger.assign(5).fpcDeepCopy(ResultStatus);

		TElKMIPSimpleServerRNGRetrieveEventParams xKMIPSimpleServerRNGRetrieveEventParams = new TElKMIPSimpleServerRNGRetrieveEventParams();
		try 
		{
			// Starts empty. The handler must fill Data and set status 0; otherwise the bytes are
			// dropped and a failure reply goes out.
			xKMIPSimpleServerRNGRetrieveEventParams.Data = SBUtils.emptyArray();
			xKMIPSimpleServerRNGRetrieveEventParams.OperationStatus = TSBInteger.assign(ResultStatus);
			doRNGRetrieve(Sender, ConnectionID, KMIPRequest.getDataLength(), xKMIPSimpleServerRNGRetrieveEventParams);
			Data =  SBBufferUtils.cloneArray(xKMIPSimpleServerRNGRetrieveEventParams.Data);
			TSBInteger.assign(xKMIPSimpleServerRNGRetrieveEventParams.OperationStatus).fpcDeepCopy(ResultStatus);
		} 
		finally 
		{
			{
				Object[] TempObjects = new Object[] {xKMIPSimpleServerRNGRetrieveEventParams};
				SBUtils.freeAndNil(TempObjects);
				xKMIPSimpleServerRNGRetrieveEventParams = (TElKMIPSimpleServerRNGRetrieveEventParams) TempObjects[0];
			}
		}
		if (!TSBInteger.equal(ResultStatus, 0)) 
			((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
		else {
			((TElKMIPServer) Sender).rngRetrieve(0, Data, KMIPRequest.getUniqueID(), null, null);
		}
	}

	public final void doCustomRNGSeed(DestructibleObject Sender, long ConnectionID, TElKMIPRNGSeedRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		TSBInteger CompressionDepth = new TSBInteger();
		// Seeds both out-values before the handler runs. Without an OnRNGSeed handler, the status
		// seeded here decides the reply.
		IntegerCopier.copyIntegers(5, ResultStatus, 0, CompressionDepth);
		if (FOnRNGSeed.method.handler != null) {
			FOnRNGSeed.invoke(Sender, ConnectionID, KMIPRequest.getData(), CompressionDepth, ResultStatus);
		}
		if (!TSBInteger.equal(ResultStatus, 0)) {
			((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
		} 
		else {
			((TElKMIPServer) Sender).rngSeed(0, TSBInteger.assign(CompressionDepth), KMIPRequest.getUniqueID(), null, null);
		}
	}

	/**
	 * Re-certification runs the before event, then the handler with the parsed certificate
	 * request, then the after event. The identifier given to the after event and sent in the reply
	 * is NewUID, not the request's identifier.
	 */
	public final void doCustomReCertify(DestructibleObject Sender, long ConnectionID, TElKMIPReCertifyRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		TSBBoolean Reject = new TSBBoolean();
		TSBString NewUID = new TSBString();
		int xIntParam;
		String OG = "";

		TSBBoolean.assign(false).fpcDeepCopy(Reject);
		doBeforeReCertify(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), Reject);
		if (!TSBBoolean.not(Reject)) {
			xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 12, "Rejected by user", KMIPRequest.getUniqueID(), null);
			TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus); 
		}
		else 
		{
			TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
			// A fresh identifier is made before the handler runs, and the handler may replace it.
			// The after event and the reply both use the final value.
			TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(NewUID);
			TElKMIPAttribute Attr;
			// Only the first "Object Group" attribute is read; without one, OG stays "". A request
			// with no template attribute throws here.
			Attr = KMIPRequest.getTemplateAttribute().getItemByName("Object Group", 0);
			if (Attr != null) 
				OG = ((TElKMIPObjectGroupAttribute) Attr).getValue();

			// A null or empty certificate request skips the type check, and the handler receives
			// null instead of a parsed request.
			if ((KMIPRequest.getCertificateRequest() != null) && (KMIPRequest.getCertificateRequest().length > 0)) 
			{
				TElCertificateRequest certReq = new TElCertificateRequest(null);
				try 
				{
					// Types 1 and 4 answer with code 5, and any type outside 1..4 answers with
					// code 7. Each of these returns at once, so the after event never runs, while
					// the finally block still frees certReq.
					switch (KMIPRequest.getCertificateRequestType()) {
					case 1:
						xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 5, "Operation not supported", KMIPRequest.getUniqueID(), null);
						TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
						return;
					case 2:
						certReq.loadFromBuffer(KMIPRequest.getCertificateRequest());
						break;
					case 3:
						certReq.loadFromBufferPEM(KMIPRequest.getCertificateRequest());
						break;
					case 4:
						xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 5, "Operation not supported", KMIPRequest.getUniqueID(), null);
						TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
						return;
						default:
							xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 7, "Invalid certificate request type", KMIPRequest.getUniqueID(), null);
							TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
							return;
					}

					// certReq is freed right after this call, so the handler must not keep a
					// reference to it.
					if (FOnReCertify.method.handler != null) {
						FOnReCertify.invoke(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getOffset(),
								certReq, OG, NewUID, ResultStatus);
					}
				} 
				finally 
				{
					{
						Object[] TempObjects = new Object[] {certReq};
						SBUtils.freeAndNil(TempObjects);
						certReq = (TElCertificateRequest) TempObjects[0];
					}
				}
			} 
			else 
			{
				if (FOnReCertify.method.handler != null) {
					FOnReCertify.invoke(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getOffset(), null, OG, NewUID, ResultStatus);
				}
			}

			// Runs whether or not an OnReCertify handler exists. Without one it sees the preset 5
			// and the generated NewUID.
			doAfterReCertify(Sender, ConnectionID, NewUID, ResultStatus);
			if (!TSBInteger.equal(ResultStatus, 0)) 
			{
				((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
			} 
			else 
			{
				((TElKMIPServer) Sender).reCertify(0, TSBString.assign(NewUID), null, KMIPRequest.getUniqueID(), null, null);
			}
		}
	}

	public final void doCustomRecoverObject(DestructibleObject Sender, long ConnectionID, TElKMIPRecoverRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		// Preset to 5, so without an OnRecoverObject handler the request always gets a failure
		// reply.
		TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
		if (FOnRecoverObject.method.handler != null)
			FOnRecoverObject.invoke(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), ResultStatus);

		if (!TSBInteger.equal(ResultStatus, 0))
			((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
		else
			((TElKMIPServer) Sender).recoverObject(0, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getUniqueID(), null, null);
	}        
}
