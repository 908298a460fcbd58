/*
 * Builds KMIP request messages one batch item at a time and turns a server reply into stored
 * response items plus typed event callbacks. initRequest resets the shared request held in
 * FMessage and sets its header, each operation method appends one batch item tagged with a
 * generated unique ID and throws when isSet reports it incomplete, and completeRequest hands back
 * a separate message assigned from FMessage. processResponse can first check a reply against its
 * request by item unique ID and operation, then rebuilds FResponses from the reply items and fires
 * the event whose response type matches each item. Event holders are created once in the
 * constructor and are only read or written through deep copies.
 */
package obnorix.KMIP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.TELKMPKeyWrappingSpecification;
import obnorix.KMIP.TElKMIPActivateRequest;
import obnorix.KMIP.TElKMIPActivateResponse;
import obnorix.KMIP.TElKMIPAddAttributeRequest;
import obnorix.KMIP.TElKMIPAddAttributeResponse;
import obnorix.KMIP.TElKMIPArchiveRequest;
import obnorix.KMIP.TElKMIPArchiveResponse;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPBatchItemFactory;
import obnorix.KMIP.TElKMIPCancelRequest;
import obnorix.KMIP.TElKMIPCancelResponse;
import obnorix.KMIP.TElKMIPCertificateList;
import obnorix.KMIP.TElKMIPCertifyRequest;
import obnorix.KMIP.TElKMIPCertifyResponse;
import obnorix.KMIP.TElKMIPCheckRequest;
import obnorix.KMIP.TElKMIPCheckResponse;
import obnorix.KMIP.TElKMIPCreateKeyPairRequest;
import obnorix.KMIP.TElKMIPCreateKeyPairResponse;
import obnorix.KMIP.TElKMIPCreateRequest;
import obnorix.KMIP.TElKMIPCreateResponse;
import obnorix.KMIP.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIP.TElKMIPCreateSplitKeyResponse;
import obnorix.KMIP.TElKMIPCredential;
import obnorix.KMIP.TElKMIPCryptographicParameters;
import obnorix.KMIP.TElKMIPDecryptRequest;
import obnorix.KMIP.TElKMIPDecryptResponse;
import obnorix.KMIP.TElKMIPDeleteAttributeRequest;
import obnorix.KMIP.TElKMIPDeleteAttributeResponse;
import obnorix.KMIP.TElKMIPDerivationParameters;
import obnorix.KMIP.TElKMIPDeriveKeyRequest;
import obnorix.KMIP.TElKMIPDeriveKeyResponse;
import obnorix.KMIP.TElKMIPDestroyRequest;
import obnorix.KMIP.TElKMIPDestroyResponse;
import obnorix.KMIP.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIP.TElKMIPDiscoverVersionsResponse;
import obnorix.KMIP.TElKMIPEncryptRequest;
import obnorix.KMIP.TElKMIPEncryptResponse;
import obnorix.KMIP.TElKMIPGetAttributeListRequest;
import obnorix.KMIP.TElKMIPGetAttributeListResponse;
import obnorix.KMIP.TElKMIPGetAttributesRequest;
import obnorix.KMIP.TElKMIPGetAttributesResponse;
import obnorix.KMIP.TElKMIPGetRequest;
import obnorix.KMIP.TElKMIPGetResponse;
import obnorix.KMIP.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIP.TElKMIPGetUsageAllocationResponse;
import obnorix.KMIP.TElKMIPHashRequest;
import obnorix.KMIP.TElKMIPHashResponse;
import obnorix.KMIP.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIP.TElKMIPJoinSplitKeyResponse;
import obnorix.KMIP.TElKMIPLocateRequest;
import obnorix.KMIP.TElKMIPLocateResponse;
import obnorix.KMIP.TElKMIPMACRequest;
import obnorix.KMIP.TElKMIPMACResponse;
import obnorix.KMIP.TElKMIPMACVerifyRequest;
import obnorix.KMIP.TElKMIPMACVerifyResponse;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPMessageFailedResponse;
import obnorix.KMIP.TElKMIPModifyAttributeRequest;
import obnorix.KMIP.TElKMIPModifyAttributeResponse;
import obnorix.KMIP.TElKMIPObject;
import obnorix.KMIP.TElKMIPObtainLeaseRequest;
import obnorix.KMIP.TElKMIPObtainLeaseResponse;
import obnorix.KMIP.TElKMIPPollRequest;
import obnorix.KMIP.TElKMIPProtocolVersionList;
import obnorix.KMIP.TElKMIPQueryRequest;
import obnorix.KMIP.TElKMIPQueryResponse;
import obnorix.KMIP.TElKMIPRNGRetrieveRequest;
import obnorix.KMIP.TElKMIPRNGRetrieveResponse;
import obnorix.KMIP.TElKMIPRNGSeedRequest;
import obnorix.KMIP.TElKMIPRNGSeedResponse;
import obnorix.KMIP.TElKMIPReCertifyRequest;
import obnorix.KMIP.TElKMIPReCertifyResponse;
import obnorix.KMIP.TElKMIPRecoverRequest;
import obnorix.KMIP.TElKMIPRecoverResponse;
import obnorix.KMIP.TElKMIPRegisterRequest;
import obnorix.KMIP.TElKMIPRegisterResponse;
import obnorix.KMIP.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIP.TElKMIPRekeyKeyPairResponse;
import obnorix.KMIP.TElKMIPRekeyRequest;
import obnorix.KMIP.TElKMIPRekeyResponse;
import obnorix.KMIP.TElKMIPRequestMessage;
import obnorix.KMIP.TElKMIPResponseBatchItem;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPRevokeRequest;
import obnorix.KMIP.TElKMIPRevokeResponse;
import obnorix.KMIP.TElKMIPSignRequest;
import obnorix.KMIP.TElKMIPSignResponse;
import obnorix.KMIP.TElKMIPSignatureVerifyRequest;
import obnorix.KMIP.TElKMIPSignatureVerifyResponse;
import obnorix.KMIP.TElKMIPTemplateAttribute;
import obnorix.KMIP.TElKMIPValidateRequest;
import obnorix.KMIP.TElKMIPValidateResponse;

/**
 * Owns FMessage and every item stored in FResponses; Destroy releases both, so objects obtained
 * from getResponses must not outlive the client.
 */
public class TElKMIPClient extends TSBBaseObject
{
	/**
	 * Event holders, one per response type plus message failure, message error and parsing error.
	 * The shown code assigns them only in the constructor; setters copy into them rather than
	 * replacing them, so the do* methods can read method.method without first checking the holder
	 * for null.
	 */
	protected TSBKMIPMessageFailedEvent FOnMessageFailed;
	protected TSBKMIPCreateObjectCompletedEvent FOnCreateObjectCompleted;
	protected TSBKMIPCreateKeyPairCompletedEvent FOnCreateKeyPairCompleted;
	protected TSBKMIPRegisterObjectCompletedEvent FOnRegisterObjectCompleted;
	protected TSBKMIPRekeyCompletedEvent FOnRekeyCompleted;
	protected TSBKMIPRekeyKeyPairCompletedEvent FOnRekeyKeyPairCompleted;
	protected TSBKMIPDeriveKeyCompletedEvent FOnDeriveKeyCompleted;
	protected TSBKMIPCertifyCompletedEvent FOnCertifyCompleted;
	protected TSBKMIPReCertifyCompletedEvent FOnReCertifyCompleted;
	protected TSBKMIPLocateCompletedEvent FOnLocateCompleted;
	protected TSBKMIPCheckCompletedEvent FOnCheckCompleted;
	protected TSBKMIPGetObjectCompletedEvent FOnGetObjectCompleted;
	protected TSBKMIPGetAttributesCompletedEvent FOnGetAttributesCompleted;
	protected TSBKMIPGetAttributeListCompletedEvent FOnGetAttributeListCompleted;
	protected TSBKMIPAddAttributeCompletedEvent FOnAddAttributeCompleted;
	protected TSBKMIPModifyAttributeCompletedEvent FOnModifyAttributeCompleted;
	protected TSBKMIPDeleteAttributeCompletedEvent FOnDeleteAttributeCompleted;
	protected TSBKMIPObtainLeaseCompletedEvent FOnObtainLeaseCompleted;
	protected TSBKMIPGetUsageAllocationCompletedEvent FOnGetUsageAllocationCompleted;
	protected TSBKMIPActivateObjectCompletedEvent FOnActivateObjectCompleted;
	protected TSBKMIPRevokeObjectCompletedEvent FOnRevokeObjectCompleted;
	protected TSBKMIPDestroyObjectCompletedEvent FOnDestroyObjectCompleted;
	protected TSBKMIPArchiveObjectCompletedEvent FOnArchiveObjectCompleted;
	protected TSBKMIPRecoverObjectCompletedEvent FOnRecoverObjectCompleted;
	protected TSBKMIPValidateCompletedEvent FOnValidateCompleted;
	protected TSBKMIPQueryCompletedEvent FOnQueryCompleted;
	protected TSBKMIPDiscoverVersionsCompletedEvent FOnDiscoverVersionsCompleted;
	protected TSBKMIPCancelCompletedEvent FOnCancelCompleted;
	protected TSBKMIPEncryptCompletedEvent FOnEncryptCompleted;
	protected TSBKMIPDecryptCompletedEvent FOnDecryptCompleted;
	protected TSBKMIPSignCompletedEvent FOnSignCompleted;
	protected TSBKMIPSignatureVerifyCompletedEvent FOnSignatureVerifyCompleted;
	protected TSBKMIPMACCompletedEvent FOnMACCompleted;
	protected TSBKMIPMACVerifyCompletedEvent FOnMACVerifyCompleted;
	protected TSBKMIPRNGRetrieveCompletedEvent FOnRNGRetrieveCompleted;
	protected TSBKMIPRNGSeedCompletedEvent FOnRNGSeedCompleted;
	protected TSBKMIPHashCompletedEvent FOnHashCompleted;
	protected TSBKMIPCreateSplitKeyCompletedEvent FOnCreateSplitKeyCompleted;
	protected TSBKMIPJoinSplitKeyCompletedEvent FOnJoinSplitKeyCompleted;
	/**
	 * Fired through doMessageError, which takes a TElKMIPMessageFailedResponse like
	 * doMessageFailed does.
	 */
	protected TSBKMIPMessageErrorEvent FOnMessageError;
	/**
	 * Fired for batch items whose runtime type matches none of the branches in processResponse;
	 * its handler gets a reason string and the abort flag that decides whether the loop goes on.
	 */
	protected TSBKMIPParsingErrorEvent FOnParsingError;
	/**
	 * The request under construction: initRequest resets it, the operation methods append items to
	 * it, and completeRequest returns a separate message assigned from it. Only Destroy frees it.
	 */
	protected TElKMIPRequestMessage FMessage;
	/**
	 * Response items created by processResponse. The client owns them and frees them in
	 * clearResponses, so a reference from getResponses stays usable only until the next
	 * processResponse, clearResponses or Destroy.
	 */
	protected ArrayList FResponses;
    
	/**
	 * Releases the request, every stored response item and the list, in that order, before
	 * base-class teardown.
	 */
	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array so it can free the object and null the slot;
		// reading the slot back stores that null into FMessage.
		Object[] tempObject = new Object[] { FMessage };
		SBUtils.freeAndNil(tempObject);
		FMessage = (TElKMIPRequestMessage)tempObject[0];
		
		// Items are freed through the list, so they must be released before the list itself is
		// freed below; once the list is gone there is no way left to reach them.
		if (FResponses.getCount() > 0)
		{
			clearResponses();
		}
		// Same one-element array pattern as for FMessage, so FResponses ends up null after being
		// freed.
		tempObject = new Object[] { FResponses };
		SBUtils.freeAndNil(tempObject);
		FResponses = (ArrayList)tempObject[0];
		// Base-class teardown runs last, after every object this class owns has been released.
		super.Destroy();
	}

	/**
	 * Creates every event holder and both containers, because the rest of the class dereferences
	 * them without null checks; after construction no handler is attached until a setter copies
	 * one in.
	 */
	public TElKMIPClient()
	{
		super();
		
		FOnMessageFailed = new TSBKMIPMessageFailedEvent();
		FOnCreateObjectCompleted = new TSBKMIPCreateObjectCompletedEvent();
		FOnCreateKeyPairCompleted = new TSBKMIPCreateKeyPairCompletedEvent();
		FOnRegisterObjectCompleted = new TSBKMIPRegisterObjectCompletedEvent();
		FOnRekeyCompleted = new TSBKMIPRekeyCompletedEvent();
		FOnRekeyKeyPairCompleted = new TSBKMIPRekeyKeyPairCompletedEvent();
		FOnDeriveKeyCompleted = new TSBKMIPDeriveKeyCompletedEvent();
		FOnCertifyCompleted = new TSBKMIPCertifyCompletedEvent();
		FOnReCertifyCompleted = new TSBKMIPReCertifyCompletedEvent();
		FOnLocateCompleted = new TSBKMIPLocateCompletedEvent();
		FOnCheckCompleted = new TSBKMIPCheckCompletedEvent();
		FOnGetObjectCompleted = new TSBKMIPGetObjectCompletedEvent();
		FOnGetAttributesCompleted = new TSBKMIPGetAttributesCompletedEvent();
		FOnGetAttributeListCompleted = new TSBKMIPGetAttributeListCompletedEvent();
		FOnAddAttributeCompleted = new TSBKMIPAddAttributeCompletedEvent();
		FOnModifyAttributeCompleted = new TSBKMIPModifyAttributeCompletedEvent();
		FOnDeleteAttributeCompleted = new TSBKMIPDeleteAttributeCompletedEvent();
		FOnObtainLeaseCompleted = new TSBKMIPObtainLeaseCompletedEvent();
		FOnGetUsageAllocationCompleted = new TSBKMIPGetUsageAllocationCompletedEvent();
		FOnActivateObjectCompleted = new TSBKMIPActivateObjectCompletedEvent();
		FOnRevokeObjectCompleted = new TSBKMIPRevokeObjectCompletedEvent();
		FOnDestroyObjectCompleted = new TSBKMIPDestroyObjectCompletedEvent();
		FOnArchiveObjectCompleted = new TSBKMIPArchiveObjectCompletedEvent();
		FOnRecoverObjectCompleted = new TSBKMIPRecoverObjectCompletedEvent();
		FOnValidateCompleted = new TSBKMIPValidateCompletedEvent();
		FOnQueryCompleted = new TSBKMIPQueryCompletedEvent();
		FOnDiscoverVersionsCompleted = new TSBKMIPDiscoverVersionsCompletedEvent();
		FOnCancelCompleted = new TSBKMIPCancelCompletedEvent();
		FOnEncryptCompleted = new TSBKMIPEncryptCompletedEvent();
		FOnDecryptCompleted = new TSBKMIPDecryptCompletedEvent();
		FOnSignCompleted = new TSBKMIPSignCompletedEvent();
		FOnSignatureVerifyCompleted = new TSBKMIPSignatureVerifyCompletedEvent();
		FOnMACCompleted = new TSBKMIPMACCompletedEvent();
		FOnMACVerifyCompleted = new TSBKMIPMACVerifyCompletedEvent();
		FOnRNGRetrieveCompleted = new TSBKMIPRNGRetrieveCompletedEvent();
		FOnRNGSeedCompleted = new TSBKMIPRNGSeedCompletedEvent();
		FOnHashCompleted = new TSBKMIPHashCompletedEvent();
		FOnCreateSplitKeyCompleted = new TSBKMIPCreateSplitKeyCompletedEvent();
		FOnJoinSplitKeyCompleted = new TSBKMIPJoinSplitKeyCompletedEvent();
		FOnMessageError = new TSBKMIPMessageErrorEvent();
		FOnParsingError = new TSBKMIPParsingErrorEvent();
		// FMessage starts as a fresh message; callers normally still run initRequest to set the
		// protocol version and batch options before adding operations.
		FMessage = new TElKMIPRequestMessage();
		FResponses = new ArrayList ();
	}

    /**
     * Passes straight to FMessage. initRequest begins with FMessage.clear(), so add attestation
     * types after initRequest when they belong to the new request.
     */
    public final void addAttestationType(int aAttestationType)
    {
        FMessage.addAttestationType(aAttestationType);
    }
	
	/**
	 * The authentication list's add takes only the credential type and returns the new entry's
	 * index; that entry is fetched and assigned from aCredential, so the list holds its own entry
	 * rather than the caller's object.
	 */
	public final void addAuthentication(TElKMIPCredential aCredential)
	{
		FMessage.getAuthentications().getItem(FMessage.getAuthentications().add(aCredential.getCredentialType())).assign(aCredential);
	}

	/**
	 * Delegates to FMessage; use it to start a new set of attestation types for the next request.
	 */
	public final void clearAttestationTypes()
	{
		FMessage.clearAttestationTypes();
	}
	
	/**
	 * Empties the authentication list of FMessage, so later requests built from it carry no
	 * credentials until addAuthentication is called again.
	 */
	public final void clearAuthentications()
	{
		FMessage.getAuthentications().clear();
	}
	/**
	 * Frees each stored item before emptying the list, because the client owns them; with an empty
	 * list the loop does nothing and clear still runs. Items are freed through the
	 * DestructibleObject cast, so every element stored in FResponses must be of that kind.
	 */
	public final void clearResponses()
	{
		int LIndex;
		
		for(LIndex = 0; LIndex < FResponses.getCount(); LIndex++)
		{
			((DestructibleObject)FResponses.getItem(LIndex)).Free();
		}
		FResponses.clear();		
	}


	/**
	 * Returns a newly created message assigned from FMessage; the caller owns the result and must
	 * free it. FMessage keeps its batch items, so adding more operations and calling again returns
	 * a request that also contains the earlier ones, until initRequest clears FMessage.
	 */
	public final TElKMIPRequestMessage  completeRequest()
	{
		TElKMIPRequestMessage Result;
		Result = new TElKMIPRequestMessage();
		Result.assign(FMessage);
		return Result;		
	}
	
	
	
	/**
	 * Delegates to the six-argument overload first and sets the timestamp afterwards, because that
	 * overload starts by clearing FMessage; set in the other order, the timestamp would be applied
	 * before the clear.
	 */
	public final void initRequest(int aMajor, int aMinor, Date aTimeStamp, boolean aAsynchronousIndicator, boolean aAttestationCapableIndicator, int aBatchErrorContinuationOption, boolean aBatchOrderOption)
	{
		initRequest(aMajor, aMinor, aAsynchronousIndicator, aAttestationCapableIndicator, aBatchErrorContinuationOption, aBatchOrderOption);
		FMessage.setTimeStamp(aTimeStamp);		
	}
	
	/**
	 * Starts with FMessage.clear(), then writes the protocol version and the batch options, so it
	 * must be called before adding operations for a new request, not after. For example,
	 * initRequest(1, 2, false, false, 0, true) sets major 1 and minor 2 on the cleared message.
	 */
	public final void initRequest(int aMajor, int aMinor, boolean aAsynchronousIndicator, boolean aAttestationCapableIndicator, int aBatchErrorContinuationOption, boolean aBatchOrderOption)
	{
		FMessage.clear();		 
		FMessage.getProtocolVersion().setMajor(aMajor);
		FMessage.getProtocolVersion().setMinor(aMinor);
		FMessage.setAsynchronousIndicator(aAsynchronousIndicator);
		FMessage.setAttestationCapableIndicator(aAttestationCapableIndicator);
		FMessage.setBatchErrorContinuationOption(aBatchErrorContinuationOption);
		FMessage.setBatchOrderOption(aBatchOrderOption);
	}
	
	/**
	 * Checks that a reply answers the given request before dispatching it: batch counts must be
	 * equal, and each request item needs a response item with byte-equal unique ID and, unless the
	 * request item is a poll, the same operation. Matching is by ID, not position, so request IDs
	 * A,B against response IDs B,A passes. Any mismatch throws EElKMIPError before FResponses is
	 * touched.
	 */
	public final void processResponse(TElKMIPRequestMessage aRequest, TElKMIPResponseMessage aResponse)
	{
		int LIndex;
		int JIndex;
		boolean LFound;
		
		// Counts are compared first; with three request items and two response items the method
		// throws without looking at any ID.
		if (aResponse.getBatchCount() != aRequest.getBatchCount())
		{
            throw new EElKMIPError("Invalid Message");
		}
		
		// Outer loop over request items; each must find its reply, so the work grows with request
		// count times response count.
		for(LIndex = 0; LIndex < aRequest.getBatchCount(); LIndex++)
		{
			LFound = false;
		
			// Scans all response items for this request item; the first one with the same ID
			// decides the operation check.
			for(JIndex = 0; JIndex < aResponse.getBatchCount(); JIndex++)
			{
				// compareContent compares the ID bytes themselves, not the array references, so
				// IDs parsed from the reply can match those generated when the request was built.
				if (SBBufferUtils.compareContent(aRequest.getBatchItem(LIndex).getUniqueID(), aResponse.getBatchItem(JIndex).getUniqueID()))
				{
					LFound = true;
					// operation 26 (poll) is exempt from the operation match
					if ((aResponse.getBatchItem(JIndex).getOperation() != aRequest.getBatchItem(LIndex).getOperation()) && (aRequest.getBatchItem(LIndex).getOperation() != 26))
					{
						throw new EElKMIPError("Invalid Message");
					}
					// Stops at the first ID match, so later response items carrying the same ID
					// are not examined for this request item.
					break;
				}
			}
			
			// A request item whose ID no response item carries fails the whole message.
			if (!LFound)
			{
				throw new EElKMIPError("Invalid Message");
			}
		}
		
		// Parsing and dispatch run only after every request item has been matched.
		processResponse(aResponse);		
	}

	/**
	 * Rebuilds FResponses from the reply and fires one event per item, in message order. For each
	 * item the factory builds an instance from its operation and result status; that instance is
	 * appended to FResponses and assigned from the message item, and then the message item itself
	 * goes to the do* method chosen by its runtime type. Handlers therefore receive the message's
	 * object, while getResponses returns the client's separate instance.
	 */
	public final void processResponse(TElKMIPResponseMessage aMessage)
	{
		int LIndex;
		// Holder passed by reference to doMessageParsingError so the parsing-error handler can
		// change it for the caller.
		TSBBoolean abort = new TSBBoolean();
		TElKMIPBatchItemFactory LFactory;		
		
		// Earlier responses are freed here, so any item obtained from getResponses before this
		// call must no longer be used.
		clearResponses();
		// The factory lives only for this call and is freed in the finally block whether or not
		// dispatch throws.
		LFactory = new TElKMIPBatchItemFactory();
		try
		{
			// The loop runs with <= count minus one; for a batch count of 0 the bound is -1, the
			// body never runs and FResponses stays empty.
			for (LIndex = 0; LIndex <= aMessage.getBatchCount() - 1; LIndex++)
			{
				// add_2 returns the new index, and getResponses turns it back into the stored item
				// so it can be assigned from the message item. Storing happens before dispatch, so
				// even an item that reaches the unknown-operation branch stays in FResponses.
				getResponses(FResponses.add_2(LFactory.createResponseInstance(aMessage.getBatchItem(LIndex).getOperation(), aMessage.getBatchItem(LIndex).getResultStatus(), true))).assign(aMessage.getBatchItem(LIndex));
				
				// Branches are tried top to bottom and the first instanceof match wins; if one
				// response class extended another, the subclass test would have to come first to
				// reach its own handler.
				if (aMessage.getBatchItem(LIndex) instanceof TElKMIPMessageFailedResponse)
				{
					doMessageFailed((TElKMIPMessageFailedResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPCreateResponse)
				{
					doCreateObjectCompleted((TElKMIPCreateResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPCreateKeyPairResponse)
				{
					doCreateKeyPairCompleted((TElKMIPCreateKeyPairResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPRegisterResponse)
				{
					doRegisterObjectCompleted((TElKMIPRegisterResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPRekeyResponse)
				{
					doRekeyCompleted((TElKMIPRekeyResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPRekeyKeyPairResponse)
				{
					doRekeyKeyPairCompleted((TElKMIPRekeyKeyPairResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPDeriveKeyResponse)
				{
					doDeriveKeyCompleted((TElKMIPDeriveKeyResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPCertifyResponse)
				{
					doCertifyCompleted((TElKMIPCertifyResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPReCertifyResponse)
				{
					doReCertifyCompleted((TElKMIPReCertifyResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPLocateResponse)
				{
					doLocateCompleted((TElKMIPLocateResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPCheckResponse)
				{
					doCheckCompleted((TElKMIPCheckResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPGetResponse)
				{
					doGetObjectCompleted((TElKMIPGetResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPGetAttributesResponse)
				{
					doGetAttributesCompleted((TElKMIPGetAttributesResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPGetAttributeListResponse)
				{
					doGetAttributeListCompleted((TElKMIPGetAttributeListResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPAddAttributeResponse)
				{
					doAddAttributeCompleted((TElKMIPAddAttributeResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPModifyAttributeResponse)
				{
					doModifyAttributeCompleted((TElKMIPModifyAttributeResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPDeleteAttributeResponse)
				{
					doDeleteAttributeCompleted((TElKMIPDeleteAttributeResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPObtainLeaseResponse)
				{
					doObtainLeaseCompleted((TElKMIPObtainLeaseResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPGetUsageAllocationResponse)
				{
					doGetUsageAllocationCompleted((TElKMIPGetUsageAllocationResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPActivateResponse)
				{
					doActivateObjectCompleted((TElKMIPActivateResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPRevokeResponse)
				{
					doRevokeObjectCompleted((TElKMIPRevokeResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPDestroyResponse)
				{
					doDestroyObjectCompleted((TElKMIPDestroyResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPArchiveResponse)
				{
					doArchiveObjectCompleted((TElKMIPArchiveResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPRecoverResponse)
				{
					doRecoverObjectCompleted((TElKMIPRecoverResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPValidateResponse)
				{
					doValidateCompleted((TElKMIPValidateResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPQueryResponse)
				{
					doQueryCompleted((TElKMIPQueryResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPDiscoverVersionsResponse)
				{
					doDiscoverVersionsCompleted((TElKMIPDiscoverVersionsResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPCancelResponse)
				{
					doCancelCompleted((TElKMIPCancelResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPEncryptResponse)
				{
					doEncryptCompleted((TElKMIPEncryptResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPDecryptResponse)
				{
					doDecryptCompleted((TElKMIPDecryptResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPSignResponse)
				{
					doSignCompleted((TElKMIPSignResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPSignatureVerifyResponse)
				{
					doSignatureVerifyCompleted((TElKMIPSignatureVerifyResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPMACResponse)
				{
					doMACCompleted((TElKMIPMACResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPMACVerifyResponse)
				{
					doMACVerifyCompleted((TElKMIPMACVerifyResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPRNGRetrieveResponse)
				{
					doRNGRetrieveCompleted((TElKMIPRNGRetrieveResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPRNGSeedResponse)
				{
					doRNGSeedCompleted((TElKMIPRNGSeedResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPHashResponse)
				{
					doHashCompleted((TElKMIPHashResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPCreateSplitKeyResponse)
				{
					doCreateSplitKeyCompleted((TElKMIPCreateSplitKeyResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPJoinSplitKeyResponse)
				{
					doJoinSplitKeyCompleted((TElKMIPJoinSplitKeyResponse)aMessage.getBatchItem(LIndex));
				}
				else if (aMessage.getBatchItem(LIndex) instanceof TElKMIPMessageFailedResponse)
				{
					doMessageError((TElKMIPMessageFailedResponse)aMessage.getBatchItem(LIndex));
				}
				else
				{
					// Reached when the item's class matches no branch above; the handler receives
					// this fixed reason string.
					doMessageParsingError("Unknown Operation", abort);
		
					// processing stops unless the handler set the flag
					if (TSBBoolean.not(abort))
					{
						break;
					}
				}			
			}
		}
		catch (java.lang.Exception e)
		{
			// The dumper is a shared static that may be null; the error is logged only when it
			// exists and its level ordinal is not 0, and the exception is rethrown unchanged
			// either way. Items already added to FResponses before the failure stay there.
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPClient", "SBKMIPClient", "TElKMIPClient", "ProcessResponse", e.getMessage());
			}
			throw e;
		}
		finally
		{
			// Frees the factory through the same one-element array pattern used in Destroy; this
			// runs on success, on rethrow and on the early break.
			Object[] tempObject = new Object[] { LFactory };
			SBUtils.freeAndNil(tempObject);
			LFactory = (TElKMIPBatchItemFactory)tempObject[0];
		}

	}

    /**
     * Called from the first branch of processResponse for TElKMIPMessageFailedResponse items. The
     * field is read into a local and invoked only when its method is set, so an unassigned event
     * is silently skipped.
     */
    protected final void doMessageFailed(TElKMIPMessageFailedResponse aFailedResponse)
	{
		TSBKMIPMessageFailedEvent eventMethodVar = FOnMessageFailed;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aFailedResponse);
		}
	}
	
	/**
	 * Called for TElKMIPCreateResponse items; the handler gets the message's item, not the
	 * instance stored in FResponses.
	 */
	protected final void doCreateObjectCompleted(TElKMIPCreateResponse aCreateObjectResponse)
	{
		TSBKMIPCreateObjectCompletedEvent eventMethodVar = FOnCreateObjectCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aCreateObjectResponse);
		}
	}

	/**
	 * Called for TElKMIPCreateKeyPairResponse items; no handler means the item is only kept in
	 * FResponses.
	 */
	protected final void doCreateKeyPairCompleted(TElKMIPCreateKeyPairResponse aCreatekeyPairResponse)
	{
		TSBKMIPCreateKeyPairCompletedEvent eventMethodVar = FOnCreateKeyPairCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aCreatekeyPairResponse);
		}
	}

	/**
	 * Called for TElKMIPRegisterResponse items in processResponse, with the client itself as
	 * sender.
	 */
	protected final void doRegisterObjectCompleted(TElKMIPRegisterResponse aRegisterObjectResponse)
	{
		TSBKMIPRegisterObjectCompletedEvent eventMethodVar = FOnRegisterObjectCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aRegisterObjectResponse);
		}
	}
	
	/**
	 * Called for TElKMIPRekeyResponse items; invocation happens only when a handler method has
	 * been copied in by setOnRekeyCompleted.
	 */
	protected final void doRekeyCompleted(TElKMIPRekeyResponse aRekeyResponse)
	{
		TSBKMIPRekeyCompletedEvent eventMethodVar = FOnRekeyCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aRekeyResponse);
		}
	}
	
	/**
	 * Called for TElKMIPRekeyKeyPairResponse items, after the matching instance was already added
	 * to FResponses.
	 */
	protected final void doRekeyKeyPairCompleted(TElKMIPRekeyKeyPairResponse aRekeyKeyPairResponse)
	{
		TSBKMIPRekeyKeyPairCompletedEvent eventMethodVar = FOnRekeyKeyPairCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aRekeyKeyPairResponse);
		}
	}

	/**
	 * Called for TElKMIPDeriveKeyResponse items; the event holder is read once into a local before
	 * the null check.
	 */
	protected final void doDeriveKeyCompleted(TElKMIPDeriveKeyResponse aDeriveKeyResponse)
	{
		TSBKMIPDeriveKeyCompletedEvent eventMethodVar = FOnDeriveKeyCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aDeriveKeyResponse);
		}
	}

	/**
	 * Called for TElKMIPCertifyResponse items; a handler set through setOnCertifyCompleted
	 * receives this client and the response.
	 */
	protected final void doCertifyCompleted(TElKMIPCertifyResponse aCertifyResponse)
	{
		TSBKMIPCertifyCompletedEvent eventMethodVar = FOnCertifyCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aCertifyResponse);
		}
	}

	/**
	 * Called for TElKMIPReCertifyResponse items in message order relative to the other items of
	 * the same reply.
	 */
	protected final void doReCertifyCompleted(TElKMIPReCertifyResponse aReCertifyResponse)
	{
		TSBKMIPReCertifyCompletedEvent eventMethodVar = FOnReCertifyCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aReCertifyResponse);
		}
	}

	/**
	 * Called for TElKMIPLocateResponse items; nothing happens when no handler is assigned.
	 */
	protected final void doLocateCompleted(TElKMIPLocateResponse aLocateResponse)
	{
		TSBKMIPLocateCompletedEvent eventMethodVar = FOnLocateCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aLocateResponse);
		}
	}

	/**
	 * Called for TElKMIPCheckResponse items; the handler sees the item from the parsed message.
	 */
	protected final void doCheckCompleted(TElKMIPCheckResponse aCheckResponse)
	{
		TSBKMIPCheckCompletedEvent eventMethodVar = FOnCheckCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aCheckResponse);
		}
	}
	
	/**
	 * Called for TElKMIPGetResponse items; the stored copy in FResponses remains available through
	 * getResponses after the handler returns.
	 */
	protected final void doGetObjectCompleted(TElKMIPGetResponse aGetObjectResponse)
	{
		TSBKMIPGetObjectCompletedEvent eventMethodVar = FOnGetObjectCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aGetObjectResponse);
		}
	}

	/**
	 * Called for TElKMIPGetAttributesResponse items, with the client passed as sender.
	 */
	protected final void doGetAttributesCompleted(TElKMIPGetAttributesResponse aGetAttributesResponse)
	{
		TSBKMIPGetAttributesCompletedEvent eventMethodVar = FOnGetAttributesCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aGetAttributesResponse);
		}
	}

	/**
	 * Called for TElKMIPGetAttributeListResponse items; skipped when the event has no method.
	 */
	protected final void doGetAttributeListCompleted(TElKMIPGetAttributeListResponse aGetAttributeListResponse)
	{
		TSBKMIPGetAttributeListCompletedEvent eventMethodVar = FOnGetAttributeListCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aGetAttributeListResponse);
		}
	}

	/**
	 * Called for TElKMIPAddAttributeResponse items produced by processResponse's type test.
	 */
	protected final void doAddAttributeCompleted(TElKMIPAddAttributeResponse aAddAttributeResponse)
	{
		TSBKMIPAddAttributeCompletedEvent eventMethodVar = FOnAddAttributeCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aAddAttributeResponse);
		}
	}

	/**
	 * Called for TElKMIPModifyAttributeResponse items; the handler is the one last copied in by
	 * setOnModifyAttributeCompleted.
	 */
	protected final void doModifyAttributeCompleted(TElKMIPModifyAttributeResponse aModifyAttributeResponse)
	{
		TSBKMIPModifyAttributeCompletedEvent eventMethodVar = FOnModifyAttributeCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aModifyAttributeResponse);
		}
	}

	/**
	 * Called for TElKMIPDeleteAttributeResponse items; no handler means no call.
	 */
	protected final void doDeleteAttributeCompleted(TElKMIPDeleteAttributeResponse aDeleteAttributeResponse)
	{
		TSBKMIPDeleteAttributeCompletedEvent eventMethodVar = FOnDeleteAttributeCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aDeleteAttributeResponse);
		}
	}

	/**
	 * Called for TElKMIPObtainLeaseResponse items, once per matching item in the reply.
	 */
	protected final void doObtainLeaseCompleted(TElKMIPObtainLeaseResponse aObtainLeaseResponse)
	{
		TSBKMIPObtainLeaseCompletedEvent eventMethodVar = FOnObtainLeaseCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aObtainLeaseResponse);
		}
	}

	/**
	 * Called for TElKMIPGetUsageAllocationResponse items; the check reads method.method on the
	 * local copy of the field.
	 */
	protected final void doGetUsageAllocationCompleted(TElKMIPGetUsageAllocationResponse aGetUsageAllocationResponse)
	{
		TSBKMIPGetUsageAllocationCompletedEvent eventMethodVar = FOnGetUsageAllocationCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aGetUsageAllocationResponse);
		}
	}

	/**
	 * Called for TElKMIPActivateResponse items; the handler receives the message's object.
	 */
	protected final void doActivateObjectCompleted(TElKMIPActivateResponse aActivateObjectResponse)
	{
		TSBKMIPActivateObjectCompletedEvent eventMethodVar = FOnActivateObjectCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aActivateObjectResponse);
		}
	}
	
	/**
	 * Called for TElKMIPRevokeResponse items in processResponse.
	 */
	protected final void doRevokeObjectCompleted(TElKMIPRevokeResponse aRevokeObjectResponse)
	{
		TSBKMIPRevokeObjectCompletedEvent eventMethodVar = FOnRevokeObjectCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aRevokeObjectResponse);
		}
	}
	
	/**
	 * Called for TElKMIPDestroyResponse items; an unassigned event leaves the item only in
	 * FResponses.
	 */
	protected final void doDestroyObjectCompleted(TElKMIPDestroyResponse aDestroyObjectResponse)
	{
		TSBKMIPDestroyObjectCompletedEvent eventMethodVar = FOnDestroyObjectCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aDestroyObjectResponse);
		}
	}

	/**
	 * Called for TElKMIPArchiveResponse items, with this client as sender.
	 */
	protected final void doArchiveObjectCompleted(TElKMIPArchiveResponse aArchiveObjectResponse)
	{
		TSBKMIPArchiveObjectCompletedEvent eventMethodVar = FOnArchiveObjectCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aArchiveObjectResponse);
		}
	}

	/**
	 * Called for TElKMIPRecoverResponse items; invoked only when a method is set.
	 */
	protected final void doRecoverObjectCompleted(TElKMIPRecoverResponse aRecoverObjectResponse)
	{
		TSBKMIPRecoverObjectCompletedEvent eventMethodVar = FOnRecoverObjectCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aRecoverObjectResponse);
		}
	}

	/**
	 * Called for TElKMIPValidateResponse items produced by processResponse.
	 */
	protected final void doValidateCompleted(TElKMIPValidateResponse aValidateResponse)
	{
		TSBKMIPValidateCompletedEvent eventMethodVar = FOnValidateCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aValidateResponse);
		}
	}

	/**
	 * Called for TElKMIPQueryResponse items; the handler sees the item from the parsed message,
	 * not the stored instance.
	 */
	protected final void doQueryCompleted(TElKMIPQueryResponse aQueryResponse)
	{
		TSBKMIPQueryCompletedEvent eventMethodVar = FOnQueryCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aQueryResponse);
		}
	}

	/**
	 * Called for TElKMIPDiscoverVersionsResponse items, once per such item.
	 */
	protected final void doDiscoverVersionsCompleted(TElKMIPDiscoverVersionsResponse aDiscoverVersionsResponse)
	{
		TSBKMIPDiscoverVersionsCompletedEvent eventMethodVar = FOnDiscoverVersionsCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aDiscoverVersionsResponse);
		}
	}

	/**
	 * Called for TElKMIPCancelResponse items; no handler means nothing is invoked.
	 */
	protected final void doCancelCompleted(TElKMIPCancelResponse aCancelResponse)
	{
		TSBKMIPCancelCompletedEvent eventMethodVar = FOnCancelCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aCancelResponse);
		}
	}

	/**
	 * Called for TElKMIPEncryptResponse items in message order.
	 */
	protected final void doEncryptCompleted(TElKMIPEncryptResponse aEncryptResponse)
	{
		TSBKMIPEncryptCompletedEvent eventMethodVar = FOnEncryptCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aEncryptResponse);
		}
	}

	/**
	 * Called for TElKMIPDecryptResponse items; the handler is the one copied in by
	 * setOnDecryptCompleted.
	 */
	protected final void doDecryptCompleted(TElKMIPDecryptResponse aDecryptResponse)
	{
		TSBKMIPDecryptCompletedEvent eventMethodVar = FOnDecryptCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aDecryptResponse);
		}
	}

	/**
	 * Called for TElKMIPSignResponse items, with this client as sender.
	 */
	protected final void doSignCompleted(TElKMIPSignResponse aSignResponse)
	{
		TSBKMIPSignCompletedEvent eventMethodVar = FOnSignCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aSignResponse);
		}
	}

	/**
	 * Called for TElKMIPSignatureVerifyResponse items; skipped when no method is set.
	 */
	protected final void doSignatureVerifyCompleted(TElKMIPSignatureVerifyResponse aSignatureVerifyResponse)
	{
		TSBKMIPSignatureVerifyCompletedEvent eventMethodVar = FOnSignatureVerifyCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aSignatureVerifyResponse);
		}
	}
	

	/**
	 * Called for TElKMIPMACResponse items produced by the type test in processResponse.
	 */
	protected final void doMACCompleted(TElKMIPMACResponse aMACResponse)
	{
		TSBKMIPMACCompletedEvent eventMethodVar = FOnMACCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aMACResponse);
		}
	}

	/**
	 * Called for TElKMIPMACVerifyResponse items; the message's item is passed, not the stored
	 * instance.
	 */
	protected final void doMACVerifyCompleted(TElKMIPMACVerifyResponse aMACVerifyResponse)
	{
		TSBKMIPMACVerifyCompletedEvent eventMethodVar = FOnMACVerifyCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aMACVerifyResponse);
		}
	}

	/**
	 * Called for TElKMIPRNGRetrieveResponse items; nothing is invoked without a handler.
	 */
	protected final void doRNGRetrieveCompleted(TElKMIPRNGRetrieveResponse aRNGRetrieveResponse)
	{
		TSBKMIPRNGRetrieveCompletedEvent eventMethodVar = FOnRNGRetrieveCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aRNGRetrieveResponse);
		}
	}

	/**
	 * Called for TElKMIPRNGSeedResponse items, once per such item.
	 */
	protected final void doRNGSeedCompleted(TElKMIPRNGSeedResponse aRNGSeedResponse)
	{
		TSBKMIPRNGSeedCompletedEvent eventMethodVar = FOnRNGSeedCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aRNGSeedResponse);
		}
	}

	
	/**
	 * Called for TElKMIPHashResponse items in message order.
	 */
	protected final void doHashCompleted(TElKMIPHashResponse aHashResponse)
	{
		TSBKMIPHashCompletedEvent eventMethodVar = FOnHashCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aHashResponse);
		}
	}
		
	/**
	 * Called for TElKMIPCreateSplitKeyResponse items; invoked only when a method is set.
	 */
	protected final void doCreateSplitKeyCompleted(TElKMIPCreateSplitKeyResponse aCreateSplitKeyResponse)
	{
		TSBKMIPCreateSplitKeyCompletedEvent eventMethodVar = FOnCreateSplitKeyCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aCreateSplitKeyResponse);
		}
	}
		
	/**
	 * Called for TElKMIPJoinSplitKeyResponse items, with this client as sender.
	 */
	protected final void doJoinSplitKeyCompleted(TElKMIPJoinSplitKeyResponse aJoinSplitKeyResponse)
	{
		TSBKMIPJoinSplitKeyCompletedEvent eventMethodVar = FOnJoinSplitKeyCompleted;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aJoinSplitKeyResponse);
		}
	}
		

	/**
	 * Fires FOnMessageError with a failed-response item; it takes the same argument type as
	 * doMessageFailed.
	 */
	protected final void doMessageError(TElKMIPMessageFailedResponse aErrorResponse)
	{
		TSBKMIPMessageErrorEvent eventMethodVar = FOnMessageError;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aErrorResponse);
		}
	}
	

	/**
	 * Resets aAbort to false before invoking, so with no handler assigned, or a handler that
	 * leaves it false, processResponse stops at the unknown item; a handler has to set it true for
	 * the loop to move on to the next item.
	 */
	protected final void doMessageParsingError(String aReason, TSBBoolean aAbort)
	{
		// fpcDeepCopy writes the false value into the caller's holder object, because the caller's
		// reference itself cannot be reassigned from here.
		TSBBoolean.assign(false).fpcDeepCopy(aAbort);
		
		TSBKMIPParsingErrorEvent eventMethodVar = FOnParsingError;
		if (eventMethodVar.method.method != null)
		{
			eventMethodVar.invoke(this, aReason, aAbort);
		}
	}
	

	/**
	 * Appends one activate item and fills in its target ID. Like every operation method here, it
	 * tags the item with a generated unique ID, which processResponse(request, response) later
	 * uses to pair it with its reply, attaches aExtension only when non-null, and throws when
	 * isSet reports the item incomplete; on success the item stays in FMessage for
	 * completeRequest.
	 */
	public final void activateObject(String aUniqueID, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		// addBatchItem returns the new item's index; the item at that index is cast to the
		// activate request type below, so the code passed here has to produce that type.
		LCurrentItemID = FMessage.addBatchItem(18);
		// Gives the item the unique ID that processResponse matches on; every operation method
		// does this before setting any field.
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPActivateRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueID);				
        if (aExtension!= null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		// Validation comes last so it sees every field and the extension the method has set.
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			// The error factory receives the message and the new item's index, and the exception
			// it returns is thrown at once to the caller of activateObject.
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
			
	/**
	 * Appends an add-attribute item targeting aUniqueIdentifier; aAttribute goes to setAttribute
	 * without a null guard, so whether a null attribute is accepted is left to isSet.
	 */
	public final void addAttribute(TElKMIPAttribute aAttribute, String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(13);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPAddAttributeRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPAddAttributeRequest)FMessage.getBatchItem(LCurrentItemID)).setAttribute(aAttribute);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Appends an archive item whose only field is the target ID; a null or missing ID is left for
	 * isSet to reject or accept.
	 */
	public final void archiveObject(String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(21);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPArchiveRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);				
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Identifies the target by an asynchronous correlation value instead of an object ID; the
	 * bytes are handed to setAsyncCorrelationValue as given.
	 */
	public final void cancel(byte[] aAsynchronousCorrelationValue, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(25);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPCancelRequest)FMessage.getBatchItem(LCurrentItemID)).setAsyncCorrelationValue(aAsynchronousCorrelationValue);				
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Appends a certify item with target ID, certificate request type and certificate request
	 * bytes, plus an optional template attribute.
	 */
	public final void certify(String aUniqueIdentifier, int aCertificateRequestType, byte[] aCertificateRequest, TElKMIPTemplateAttribute aTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(6);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).setCertificateRequestType(aCertificateRequestType);
		((TElKMIPCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).setCertificateRequest(aCertificateRequest);
		// A null template leaves the item's own template attribute as created; a non-null one is
		// assigned into that existing object rather than replacing it.
		if (aTemplateAttribute != null)
		{
			((TElKMIPCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().assign(aTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Same as the five-argument overload but leaves the certificate request type and request
	 * unset, so only the ID and the optional template reach the item.
	 */
	public final void certify(String aUniqueIdentifier, TElKMIPTemplateAttribute aTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(6);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		if (aTemplateAttribute != null)
		{
			((TElKMIPCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().assign(aTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets all four check values unconditionally; the method gives 0 no special meaning, so a
	 * usage count, mask or lease time of 0 is passed on as given.
	 */
	public final void check(String aUniqueIdentifier, long aUsageLimitsCount, int aCryptographicUsageMask, int aLeaseTime, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(9);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPCheckRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPCheckRequest)FMessage.getBatchItem(LCurrentItemID)).setUsageLimitsCount(aUsageLimitsCount);
		((TElKMIPCheckRequest)FMessage.getBatchItem(LCurrentItemID)).setCryptographicUsageMask(aCryptographicUsageMask);
		((TElKMIPCheckRequest)FMessage.getBatchItem(LCurrentItemID)).setLeaseTime(aLeaseTime);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Writes algorithm and usage mask into the common template attribute only, leaving the private
	 * and public key templates as created.
	 */
	public final void createKeyPair(int aCryptographicAlgorithm, int aCryptographicUsageMask, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(2);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(LCurrentItemID)).getCommonTemplateAttribute().addCryptographicAlgorithm(aCryptographicAlgorithm);
		((TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(LCurrentItemID)).getCommonTemplateAttribute().addCryptographicUsageMask(aCryptographicUsageMask);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}

	/**
	 * Each of the three templates is assigned into the item's own template only when non-null;
	 * with all three null, only the generated ID and any extension are set, and isSet decides
	 * whether that is enough.
	 */
	public final void createKeyPair(TElKMIPTemplateAttribute aCommonTemplateAttribute, TElKMIPTemplateAttribute aPrivateKeyTemplateAttribute, TElKMIPTemplateAttribute aPublicKeyTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(2);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		if (aCommonTemplateAttribute != null)
		{
			((TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(LCurrentItemID)).getCommonTemplateAttribute().assign(aCommonTemplateAttribute);
		}
		if (aPrivateKeyTemplateAttribute != null)
		{
			((TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(LCurrentItemID)).getPrivateKeyTemplateAttribute().assign(aPrivateKeyTemplateAttribute);
		}
		if (aPublicKeyTemplateAttribute != null)
		{
			((TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(LCurrentItemID)).getPublicKeyTemplateAttribute().assign(aPublicKeyTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets the object type directly and adds algorithm and usage mask to the item's template
	 * attribute, so no separate template object is needed.
	 */
	public final void createObject(int aObjectType, int aCryptographicAlgorithm, int aCryptographicUsageMask, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(1);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPCreateRequest)FMessage.getBatchItem(LCurrentItemID)).setObjectType(aObjectType);
		((TElKMIPCreateRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().addCryptographicAlgorithm(aCryptographicAlgorithm);
		((TElKMIPCreateRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().addCryptographicUsageMask(aCryptographicUsageMask);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}

	/**
	 * Sets the object type and, only when non-null, assigns aTemplateAttribute into the item's own
	 * template, so the caller keeps ownership of its object.
	 */
	public final void createObject(int aObjectType, TElKMIPTemplateAttribute aTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(1);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPCreateRequest)FMessage.getBatchItem(LCurrentItemID)).setObjectType(aObjectType);
		if (aTemplateAttribute!= null)
		{
			((TElKMIPCreateRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().assign(aTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets object type, parts, threshold and method unconditionally, the template only when
	 * non-null, then the target ID and prime field size even when null. The method does not
	 * compare the split values, so parts 5 with threshold 3 are stored exactly as given.
	 */
	public final void createSplitKey(int aObjectType, int aSplitKeyParts, int aSplitKeyThreshold, int aSplitKeyMethod, TElKMIPTemplateAttribute aTemplateAttribute, String aUniqueIdentifier, byte[] aPrimeFieldSize, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(40);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setObjectType(aObjectType);
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setSplitKeyParts(aSplitKeyParts);
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setSplitKeyThreshold(aSplitKeyThreshold);
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setSplitKeyMethod(aSplitKeyMethod);
		if (aTemplateAttribute != null)
		{
			((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().assign(aTemplateAttribute);
		}
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setPrimeFieldSize(aPrimeFieldSize);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Passes aCryptographicParameters to a setter, unlike hash, which assigns into the item's own
	 * parameters object and skips null. Data, IV/counter/nonce, correlation value and both
	 * indicators are stored as given.
	 */
	public final void decrypt(String aUniqueIdentifier, TElKMIPCryptographicParameters aCryptographicParameters, byte[] aData, byte[] aIVCounterNonce, byte[] aCorrelationValue, boolean aInitIndicator, boolean aFinalIndicator, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(32);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPDecryptRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(LCurrentItemID)).setCryptographicParameters(aCryptographicParameters);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(LCurrentItemID)).setData(aData);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(LCurrentItemID)).setIVCounterNonce(aIVCounterNonce);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(LCurrentItemID)).setCorrelationValue(aCorrelationValue);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(LCurrentItemID)).setInitIndicator(aInitIndicator);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(LCurrentItemID)).setFinalIndicator(aFinalIndicator);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets target ID, attribute name and attribute index; the index is written even when 0.
	 */
	public final void deleteAttribute(String aAttributeName, int aAttributeIndex, String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(15);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(LCurrentItemID)).setAttributeName(aAttributeName);
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(LCurrentItemID)).setAttributeIndex(aAttributeIndex);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Same as the four-argument overload but leaves the attribute index at whatever the new item
	 * holds by default.
	 */
	public final void deleteAttribute(String aAttributeName, String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(15);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(LCurrentItemID)).setAttributeName(aAttributeName);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Adds exactly one unique identifier, even a null one, whereas the array overload adds none
	 * when given null.
	 */
	public final void deriveKey(int aObjectType, String aUniqueIdentifier, int aDerivationMethod, TElKMIPDerivationParameters aDerivationParameters, TElKMIPTemplateAttribute aTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(5);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setObjectType(aObjectType);
		((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setDerivationMethod(aDerivationMethod);
		((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(LCurrentItemID)).addUniqueIdentifier(aUniqueIdentifier);
		if (aDerivationParameters != null)
		{
			((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(LCurrentItemID)).getDerivationParameters().assign(aDerivationParameters);
		}
		if (aTemplateAttribute != null)
		{
			((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().assign(aTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Same as the single-ID overload but takes several source identifiers.
	 */
	public final void deriveKey(int aObjectType, String[] aUniqueIdentifiers, int aDerivationMethod, TElKMIPDerivationParameters aDerivationParameters, TElKMIPTemplateAttribute aTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		int KIndex;
		
		LCurrentItemID = FMessage.addBatchItem(5);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setObjectType(aObjectType);
		((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setDerivationMethod(aDerivationMethod);
		
		// A null array adds no identifiers, leaving isSet to decide whether the item is still
		// acceptable.
		if (aUniqueIdentifiers != null)
		{

			// Identifiers are added in array order; an empty array adds none.
			for(KIndex = 0; KIndex <= aUniqueIdentifiers.length - 1; KIndex++)
			{
				(((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(LCurrentItemID))).addUniqueIdentifier(aUniqueIdentifiers[KIndex]);
			}
		}
		// Derivation parameters and template are each assigned into the item's own objects only
		// when non-null.
		if (aDerivationParameters != null)
		{
			((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(LCurrentItemID)).getDerivationParameters().assign(aDerivationParameters);
		}
		if (aTemplateAttribute != null)
		{
			((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().assign(aTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Appends a destroy item whose only field is the target ID.
	 */
	public final void destroyObject(String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(20);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPDestroyRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);				
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}

	/**
	 * Assigns aSupportedProtocolVersions into the item's own protocol version list, so later
	 * changes to the caller's list do not reach the request through this assignment.
	 */
	public final void discoverVersions(TElKMIPProtocolVersionList aSupportedProtocolVersions, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(30);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPDiscoverVersionsRequest)FMessage.getBatchItem(LCurrentItemID)).getProtocolVersions().assign(aSupportedProtocolVersions);
		if (aExtension!= null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Mirrors decrypt field for field; the parameters object goes through a setter, and the init
	 * and final indicators are stored as given.
	 */
	public final void encrypt(String aUniqueIdentifier, TElKMIPCryptographicParameters aCryptographicParameters, byte[] aData, byte[] aIVCounterNonce, byte[] aCorrelationValue, boolean aInitIndicator, boolean aFinalIndicator, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(31);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPEncryptRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(LCurrentItemID)).setCryptographicParameters(aCryptographicParameters);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(LCurrentItemID)).setData(aData);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(LCurrentItemID)).setIVCounterNonce(aIVCounterNonce);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(LCurrentItemID)).setCorrelationValue(aCorrelationValue);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(LCurrentItemID)).setInitIndicator(aInitIndicator);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(LCurrentItemID)).setFinalIndicator(aFinalIndicator);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Appends a get-attribute-list item whose only field is the target ID.
	 */
	public final void getAttributeList(String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(12);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPGetAttributeListRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);				
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets the target ID, then adds each requested attribute name.
	 */
	public final void getAttributes(String aUniqueIdentifier, String[] aAttributeNames, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		int KIndex;
		
		LCurrentItemID = FMessage.addBatchItem(11);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPGetAttributesRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		
		// A null names array adds no names; otherwise names are added in array order, duplicates
		// included.
		if (aAttributeNames != null)
		{
			for(KIndex = 0; KIndex <= aAttributeNames.length - 1; KIndex++)
			{
				(((TElKMIPGetAttributesRequest)FMessage.getBatchItem(LCurrentItemID))).addAttributeName(aAttributeNames[KIndex]);
			}
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets target ID, key format type and key compression type; the wrapping specification is
	 * optional.
	 */
	public final void getObject(String aUniqueIdentifier, int aKeyFormatType, int aKeyCompressionType, TELKMPKeyWrappingSpecification aKeyWrappingSpecification, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(10);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPGetRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPGetRequest)FMessage.getBatchItem(LCurrentItemID)).setKeyFormatType(aKeyFormatType);
		((TElKMIPGetRequest)FMessage.getBatchItem(LCurrentItemID)).setKeyCompressionType(aKeyCompressionType);
		// The wrapping specification goes through a setter only when non-null, so passing null
		// leaves the item's default.
		if (aKeyWrappingSpecification != null)
		{
			((TElKMIPGetRequest)FMessage.getBatchItem(LCurrentItemID)).setKeyWrappingSpecification(aKeyWrappingSpecification);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}

	/**
	 * Same as the five-argument getObject but leaves the key compression type unset.
	 */
	public final void getObject(String aUniqueIdentifier, int aKeyFormatType, TELKMPKeyWrappingSpecification aKeyWrappingSpecification, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(10);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPGetRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPGetRequest)FMessage.getBatchItem(LCurrentItemID)).setKeyFormatType(aKeyFormatType);
		if (aKeyWrappingSpecification != null)
		{
			((TElKMIPGetRequest)FMessage.getBatchItem(LCurrentItemID)).setKeyWrappingSpecification(aKeyWrappingSpecification);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}

	/**
	 * Sets only the target ID and the optional wrapping specification, leaving both format and
	 * compression types unset.
	 */
	public final void getObject(String aUniqueIdentifier, TELKMPKeyWrappingSpecification aKeyWrappingSpecification, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(10);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPGetRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		if (aKeyWrappingSpecification != null)
		{
			((TElKMIPGetRequest)FMessage.getBatchItem(LCurrentItemID)).setKeyWrappingSpecification(aKeyWrappingSpecification);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}

	/**
	 * The usage count comes before the ID in the argument list, unlike check; both are set
	 * unconditionally.
	 */
	public final void getUsageAllocation(long aUsageLimitsCount, String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(17);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPGetUsageAllocationRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPGetUsageAllocationRequest)FMessage.getBatchItem(LCurrentItemID)).setUsageLimitsCount(aUsageLimitsCount);		
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * No target ID is set; only the generated batch ID identifies this item, and parameters are
	 * assigned into the item's own object only when non-null.
	 */
	public final void hash(TElKMIPCryptographicParameters aCryptographicParameters, byte[] aData, byte[] aCorrelationValue, boolean aInitIndicator, boolean aFinalIndicator, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(39);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		if (aCryptographicParameters != null)
		{
			((TElKMIPHashRequest)FMessage.getBatchItem(LCurrentItemID)).getCryptographicParameters().assign(aCryptographicParameters);
		}
		((TElKMIPHashRequest)FMessage.getBatchItem(LCurrentItemID)).setData(aData);
		((TElKMIPHashRequest)FMessage.getBatchItem(LCurrentItemID)).setCorrelationValue(aCorrelationValue);
		((TElKMIPHashRequest)FMessage.getBatchItem(LCurrentItemID)).setInitIndicator(aInitIndicator);
		((TElKMIPHashRequest)FMessage.getBatchItem(LCurrentItemID)).setFinalIndicator(aFinalIndicator);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets the object type, adds each source identifier, then sets the secret data type and the
	 * optional template.
	 */
	public final void joinSplitKey(int aObjectType, String[] aUniqueIdentifiers, int aSecretDataType, TElKMIPTemplateAttribute aTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		int KIndex;
		
		LCurrentItemID = FMessage.addBatchItem(41);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setObjectType(aObjectType);
		
		// A null identifier array adds none; otherwise identifiers are added in array order.
		if (aUniqueIdentifiers != null)
		{
			for(KIndex = 0; KIndex <= aUniqueIdentifiers.length - 1; KIndex++)
			{
				(((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID))).addUniqueIdentifier(aUniqueIdentifiers[KIndex]);
			}
		}
		
		((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setSecretDataType(aSecretDataType);
		
		if (aTemplateAttribute != null)
		{
			((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().assign(aTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}	
	
	/**
	 * Same as the five-argument joinSplitKey but leaves secret data type and template unset.
	 */
	public final void joinSplitKey(int aObjectType, String[] aUniqueIdentifiers, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		int KIndex;
		
		LCurrentItemID = FMessage.addBatchItem(41);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID)).setObjectType(aObjectType);
		
		// A null array adds no identifiers, the same rule as in the fuller overload.
		if (aUniqueIdentifiers != null)
		{
			for(KIndex = 0; KIndex <= aUniqueIdentifiers.length - 1; KIndex++)
			{
				(((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(LCurrentItemID))).addUniqueIdentifier(aUniqueIdentifiers[KIndex]);
			}
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}	
	
	/**
	 * Sets maximum items, offset and storage status mask unconditionally, the group member only
	 * when positive, and copies the search criteria one by one.
	 */
	public final void locate(TElKMIPAttributesList aSearchCriteria, int aMaximumItems, int aOffsetItems, int aStorageStatusMask, int aObjectGroupMember, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		int MIndex;
		
		LCurrentItemID = FMessage.addBatchItem(8);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPLocateRequest)FMessage.getBatchItem(LCurrentItemID)).setMaximumItems(aMaximumItems);
		((TElKMIPLocateRequest)FMessage.getBatchItem(LCurrentItemID)).setOffsetItems(aOffsetItems);
		((TElKMIPLocateRequest)FMessage.getBatchItem(LCurrentItemID)).setStorageStatusMask(aStorageStatusMask);
		
		// Only a positive aObjectGroupMember is written; 0 or a negative value leaves the field at
		// its default, so passing 0 omits it.
		if (aObjectGroupMember > 0)
		{
			((TElKMIPLocateRequest)FMessage.getBatchItem(LCurrentItemID)).setObjectGroupMember(aObjectGroupMember);
		}
		
		if (aSearchCriteria != null)
		{
			// Each criterion is added by index from aSearchCriteria; a list with count 0 adds
			// nothing.
			for(MIndex = 0; MIndex <= aSearchCriteria.getCount() - 1; MIndex++)
			{
				(((TElKMIPLocateRequest)FMessage.getBatchItem(LCurrentItemID))).getAttributes().add(aSearchCriteria.getItem(MIndex));
			}
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets target ID, parameters, data, correlation value and both indicators unconditionally.
	 */
	public final void mac(String aUniqueIdentifier, TElKMIPCryptographicParameters aCryptographicParameters, byte[] aData, byte[] aCorrelationValue, boolean aInitIndicator, boolean aFinalIndicator, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(35);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPMACRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPMACRequest)FMessage.getBatchItem(LCurrentItemID)).setCryptographicParameters(aCryptographicParameters);
		((TElKMIPMACRequest)FMessage.getBatchItem(LCurrentItemID)).setData(aData);
		((TElKMIPMACRequest)FMessage.getBatchItem(LCurrentItemID)).setCorrelationValue(aCorrelationValue);
		((TElKMIPMACRequest)FMessage.getBatchItem(LCurrentItemID)).setInitIndicator(aInitIndicator);
		((TElKMIPMACRequest)FMessage.getBatchItem(LCurrentItemID)).setFinalIndicator(aFinalIndicator);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Like mac, plus the MAC bytes to be checked, which go to setMacData.
	 */
	public final void macVerify(String aUniqueIdentifier, TElKMIPCryptographicParameters aCryptographicParameters, byte[] aData, byte[] aMACData, byte[] aCorrelationValue, boolean aInitIndicator, boolean aFinalIndicator, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(36);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setCryptographicParameters(aCryptographicParameters);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setData(aData);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setMacData(aMACData);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setCorrelationValue(aCorrelationValue);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setInitIndicator(aInitIndicator);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setFinalIndicator(aFinalIndicator);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Appends a modify-attribute item; like addAttribute, the attribute goes to its setter without
	 * a null guard.
	 */
	public final void modifyAttribute(TElKMIPAttribute aAttribute, String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(14);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPModifyAttributeRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPModifyAttributeRequest)FMessage.getBatchItem(LCurrentItemID)).setAttribute(aAttribute);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Appends an obtain-lease item whose only field is the target ID.
	 */
	public final void obtainLease(String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(16);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPObtainLeaseRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Poll items use code 26, which processResponse(request, response) exempts from the
	 * operation-match check, so a reply with the poll item's ID is accepted whatever operation it
	 * reports.
	 */
	public final void poll(byte[] aAsynchronousCorrelationValue, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(26);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPPollRequest)FMessage.getBatchItem(LCurrentItemID)).setAsyncCorrelationValue(aAsynchronousCorrelationValue);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Appends a query item listing the requested query functions, in the order given.
	 */
	public final void query(int[] aQueryFunctions, TElKMIPMessageExtension aExtension)
	{
		int KIndex;
		int LCurrentItemID;
		int LQueryFunctionsLength;
		
		// A null array is treated as empty: length 0, so no query functions are added below.
		if (aQueryFunctions != null)
		{
			LQueryFunctionsLength = aQueryFunctions.length;
		}
		else
		{
			LQueryFunctionsLength = 0;
		}
		
		// The functions are copied into a local array first, and the loop below reads only that
		// copy.
		int[] LQueryFunctions = new int[LQueryFunctionsLength];
		
		ArrayHelper.copy(aQueryFunctions, LQueryFunctions);
		
		LCurrentItemID = FMessage.addBatchItem(24);
		// Unlike the other operation methods, the ID comes from sbRndGenerate(0) turned into a
		// byte array by getByteArrayFromDWordBE, not from BatchItemHelper.
		FMessage.getBatchItem(LCurrentItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));				

		// Adds each function in order; for {3, 1} this makes two addQueryFunction calls, first 3
		// then 1.
		for(KIndex = 0; KIndex <= LQueryFunctionsLength - 1; KIndex++)
		{
			((TElKMIPQueryRequest)FMessage.getBatchItem(LCurrentItemID)).addQueryFunction(LQueryFunctions[KIndex]);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets target ID, certificate request type, certificate request and offset, plus the optional
	 * template.
	 */
	public final void reCertify(String aUniqueIdentifier, int aCertificateRequestType, byte[] aCertificateRequest, int aOffset, TElKMIPTemplateAttribute aTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(7);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).setCertificateRequestType(aCertificateRequestType);
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).setCertificateRequest(aCertificateRequest);
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).setOffset(aOffset);
		if (aTemplateAttribute != null)
		{
			((TElKMIPReCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().assign(aTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Same as the six-argument reCertify but leaves the certificate request type and request
	 * unset.
	 */
	public final void reCertify(String aUniqueIdentifier, int aOffset, TElKMIPTemplateAttribute aTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(7);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).setOffset(aOffset);
		if (aTemplateAttribute != null)
		{
			((TElKMIPReCertifyRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().assign(aTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Appends a recover item whose only field is the target ID.
	 */
	public final void recoverObject(String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(22);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPRecoverRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);				
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets the object type and the object to register through setters; only the template attribute
	 * is guarded against null.
	 */
	public final void registerObject(int aObjectType, TElKMIPObject aRegisteredObject, TElKMIPTemplateAttribute aTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(3);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPRegisterRequest)FMessage.getBatchItem(LCurrentItemID)).setObjectType(aObjectType);
		((TElKMIPRegisterRequest)FMessage.getBatchItem(LCurrentItemID)).setRegisteredObject(aRegisteredObject);
		if (aTemplateAttribute != null)
		{
			((TElKMIPRegisterRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().assign(aTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets target ID and offset unconditionally; the template is assigned into the item's own
	 * object only when non-null.
	 */
	public final void rekey(String aUniqueIdentifier, int aOffset, TElKMIPTemplateAttribute aTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(4);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPRekeyRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPRekeyRequest)FMessage.getBatchItem(LCurrentItemID)).setOffset(aOffset);
		if (aTemplateAttribute != null)
		{
			((TElKMIPRekeyRequest)FMessage.getBatchItem(LCurrentItemID)).getTemplateAttribute().assign(aTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets the private key's ID and the offset, then assigns each of the three templates only when
	 * non-null.
	 */
	public final void rekeyKeyPair(String aPrivateKeyUniqueIdentifier, int aOffSet, TElKMIPTemplateAttribute aCommonTemplateAttribute, TElKMIPTemplateAttribute aPrivateKeyTemplateAttribute, TElKMIPTemplateAttribute aPublicKeyTemplateAttribute, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(29);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(LCurrentItemID)).setPrivateKeyUniqueIdentifier(aPrivateKeyUniqueIdentifier);
		((TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(LCurrentItemID)).setOffSet(aOffSet);
		if (aCommonTemplateAttribute != null)
		{
			((TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(LCurrentItemID)).getCommonTemplateAttribute().assign(aCommonTemplateAttribute);
		}
		if (aPrivateKeyTemplateAttribute!= null)
		{
			((TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(LCurrentItemID)).getPrivateKeyTemplateAttribute().assign(aPrivateKeyTemplateAttribute);
		}
		if (aPublicKeyTemplateAttribute != null)
		{
			((TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(LCurrentItemID)).getPublicKeyTemplateAttribute().assign(aPublicKeyTemplateAttribute);
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets target ID, reason code, reason message and compromise date; none of them is
	 * null-guarded here.
	 */
	public final void revokeObject(int aRevocationReason, Date aCompromiseOccurrenceDate, String aRevocationMessage, String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(19);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPRevokeRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(LCurrentItemID)).getRevocationReason().setReasonCode(aRevocationReason);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(LCurrentItemID)).getRevocationReason().setMessage(aRevocationMessage);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(LCurrentItemID)).setCompromiseOccurrenceDate(aCompromiseOccurrenceDate);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Same as the five-argument overload but leaves the compromise occurrence date unset.
	 */
	public final void revokeObject(int aRevocationReason, String aRevocationMessage, String aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(19);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPRevokeRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(LCurrentItemID)).getRevocationReason().setReasonCode(aRevocationReason);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(LCurrentItemID)).getRevocationReason().setMessage(aRevocationMessage);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Appends an RNG-retrieve item whose only field is the requested length; 0 is passed on as
	 * given.
	 */
	public final void rngRetrieve(int aDataLength, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(37);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPRNGRetrieveRequest)FMessage.getBatchItem(LCurrentItemID)).setDataLength(aDataLength);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Appends an RNG-seed item carrying the given bytes; no target ID is set.
	 */
	public final void rngSeed(byte[] aData, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(38);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPRNGSeedRequest)FMessage.getBatchItem(LCurrentItemID)).setData(aData);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Sets target ID, parameters, data, correlation value and both indicators, the same fields as
	 * mac.
	 */
	public final void sign(String aUniqueIdentifier, TElKMIPCryptographicParameters aCryptographicParameters, byte[] aData, byte[] aCorrelationValue, boolean aInitIndicator, boolean aFinalIndicator, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(33);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPSignRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPSignRequest)FMessage.getBatchItem(LCurrentItemID)).setCryptographicParameters(aCryptographicParameters);
		((TElKMIPSignRequest)FMessage.getBatchItem(LCurrentItemID)).setData(aData);
		((TElKMIPSignRequest)FMessage.getBatchItem(LCurrentItemID)).setCorrelationValue(aCorrelationValue);
		((TElKMIPSignRequest)FMessage.getBatchItem(LCurrentItemID)).setInitIndicator(aInitIndicator);
		((TElKMIPSignRequest)FMessage.getBatchItem(LCurrentItemID)).setFinalIndicator(aFinalIndicator);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Like sign, plus the signature bytes to be checked, which go to setSignatureData.
	 */
	public final void signatureVerify(String aUniqueIdentifier, TElKMIPCryptographicParameters aCryptographicParameters, byte[] aData, byte[] aSignatureData, byte[] aCorrelationValue, boolean aInitIndicator, boolean aFinalIndicator, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		LCurrentItemID = FMessage.addBatchItem(34);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setUniqueIdentifier(aUniqueIdentifier);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setCryptographicParameters(aCryptographicParameters);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setData(aData);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setSignatureData(aSignatureData);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setCorrelationValue(aCorrelationValue);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setInitIndicator(aInitIndicator);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(LCurrentItemID)).setFinalIndicator(aFinalIndicator);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	
	/**
	 * Assigns the certificate list only when non-null, adds each ID, then sets the validity date
	 * unconditionally.
	 */
	public final void validate(Date aValidityDate, TElKMIPCertificateList aCertificate, String[] aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		int KIndex;
		
		LCurrentItemID = FMessage.addBatchItem(23);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));

		if (aCertificate != null)
		{
			((TElKMIPValidateRequest)FMessage.getBatchItem(LCurrentItemID)).getCertificates().assign(aCertificate);
		}

		// A null ID array adds none; otherwise IDs are added in array order.
		if (aUniqueIdentifier != null)
		{
			for(KIndex = 0; KIndex <= aUniqueIdentifier.length - 1; KIndex++)
			{
				((TElKMIPValidateRequest)FMessage.getBatchItem(LCurrentItemID)).addUniqueIdentifier(aUniqueIdentifier[KIndex]);
			}
		}
		((TElKMIPValidateRequest)FMessage.getBatchItem(LCurrentItemID)).setValidityDate(aValidityDate);
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}

	/**
	 * Same as the four-argument validate but leaves the validity date unset.
	 */
	public final void validate(TElKMIPCertificateList aCertificate, String[] aUniqueIdentifier, TElKMIPMessageExtension aExtension)
	{
		int LCurrentItemID;
		int KIndex;
		
		LCurrentItemID = FMessage.addBatchItem(23);
		BatchItemHelper.assignRandomUniqueId(0, FMessage.getBatchItem(LCurrentItemID));

		if (aCertificate != null)
		{
			((TElKMIPValidateRequest)FMessage.getBatchItem(LCurrentItemID)).getCertificates().assign(aCertificate);
		}

		// Same ID rule as the overload with a date: null adds none, otherwise array order.
		if (aUniqueIdentifier != null)
		{
			for(KIndex = 0; KIndex <= aUniqueIdentifier.length - 1; KIndex++)
			{
				((TElKMIPValidateRequest)FMessage.getBatchItem(LCurrentItemID)).addUniqueIdentifier(aUniqueIdentifier[KIndex]);
			}
		}
        if (aExtension != null)
		{
			FMessage.getBatchItem(LCurrentItemID).setMessageExtension(aExtension);
		}
		if (!FMessage.getBatchItem(LCurrentItemID).isSet())
		{
			throw BatchErrorFactory.removeItemAndCreateError(FMessage, LCurrentItemID, "Required parameters are not specified");
		}		
	}
	/**
	 * Alias for getResponses; returns null for an index past the end.
	 */
	public final TElKMIPResponseBatchItem getResponseItem(int LIndex)
	{
		return getResponses(LIndex);
	}

	/**
	 * Second alias for getResponses with the same range rule.
	 */
	public final TElKMIPResponseBatchItem getResponse(int LIndex)
	{
		return getResponses(LIndex);
	}

	/**
	 * Returns a new holder deep-copied from the field, so changing the returned holder does not
	 * change the client's event; call the setter to change it. Every getOn method below follows
	 * this pattern.
	 */
	public TSBKMIPActivateObjectCompletedEvent getOnActivateObjectCompleted()
	{
		TSBKMIPActivateObjectCompletedEvent Temp = new TSBKMIPActivateObjectCompletedEvent();
		FOnActivateObjectCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPAddAttributeCompletedEvent getOnAddAttributeCompleted()
	{
		TSBKMIPAddAttributeCompletedEvent Temp = new TSBKMIPAddAttributeCompletedEvent();
		FOnAddAttributeCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPArchiveObjectCompletedEvent getOnArchiveObjectCompleted()
	{
		TSBKMIPArchiveObjectCompletedEvent Temp = new TSBKMIPArchiveObjectCompletedEvent();
		FOnArchiveObjectCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPCancelCompletedEvent getOnCancelCompleted()
	{
		TSBKMIPCancelCompletedEvent Temp = new TSBKMIPCancelCompletedEvent();
		FOnCancelCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPCertifyCompletedEvent getOnCertifyCompleted()
	{
		TSBKMIPCertifyCompletedEvent Temp = new TSBKMIPCertifyCompletedEvent();
		FOnCertifyCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPCheckCompletedEvent getOnCheckCompleted()
	{
		TSBKMIPCheckCompletedEvent Temp = new TSBKMIPCheckCompletedEvent();
		FOnCheckCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPCreateKeyPairCompletedEvent getOnCreateKeyPairCompleted()
	{
		TSBKMIPCreateKeyPairCompletedEvent Temp = new TSBKMIPCreateKeyPairCompletedEvent();
		FOnCreateKeyPairCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPCreateObjectCompletedEvent getOnCreateObjectCompleted()
	{
		TSBKMIPCreateObjectCompletedEvent Temp = new TSBKMIPCreateObjectCompletedEvent();
		FOnCreateObjectCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPCreateSplitKeyCompletedEvent getOnCreateSplitKeyCompleted()
	{
		TSBKMIPCreateSplitKeyCompletedEvent Temp = new TSBKMIPCreateSplitKeyCompletedEvent();
		FOnCreateSplitKeyCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPDecryptCompletedEvent getOnDecryptCompleted()
	{
		TSBKMIPDecryptCompletedEvent Temp = new TSBKMIPDecryptCompletedEvent();
		FOnDecryptCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPDeleteAttributeCompletedEvent getOnDeleteAttributeCompleted()
	{
		TSBKMIPDeleteAttributeCompletedEvent Temp = new TSBKMIPDeleteAttributeCompletedEvent();
		FOnDeleteAttributeCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPDeriveKeyCompletedEvent getOnDeriveKeyCompleted()
	{
		TSBKMIPDeriveKeyCompletedEvent Temp = new TSBKMIPDeriveKeyCompletedEvent();
		FOnDeriveKeyCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPDestroyObjectCompletedEvent getOnDestroyObjectCompleted()
	{
		TSBKMIPDestroyObjectCompletedEvent Temp = new TSBKMIPDestroyObjectCompletedEvent();
		FOnDestroyObjectCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPDiscoverVersionsCompletedEvent getOnDiscoverVersionsCompleted()
	{
		TSBKMIPDiscoverVersionsCompletedEvent Temp = new TSBKMIPDiscoverVersionsCompletedEvent();
		FOnDiscoverVersionsCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPEncryptCompletedEvent getOnEncryptCompleted()
	{
		TSBKMIPEncryptCompletedEvent Temp = new TSBKMIPEncryptCompletedEvent();
		FOnEncryptCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPGetAttributeListCompletedEvent getOnGetAttributeListCompleted()
	{
		TSBKMIPGetAttributeListCompletedEvent Temp = new TSBKMIPGetAttributeListCompletedEvent();
		FOnGetAttributeListCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPGetAttributesCompletedEvent getOnGetAttributesCompleted()
	{
		TSBKMIPGetAttributesCompletedEvent Temp = new TSBKMIPGetAttributesCompletedEvent();
		FOnGetAttributesCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPGetObjectCompletedEvent getOnGetObjectCompleted()
	{
		TSBKMIPGetObjectCompletedEvent Temp = new TSBKMIPGetObjectCompletedEvent();
		FOnGetObjectCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPGetUsageAllocationCompletedEvent getOnGetUsageAllocationCompleted()
	{
		TSBKMIPGetUsageAllocationCompletedEvent Temp = new TSBKMIPGetUsageAllocationCompletedEvent();
		FOnGetUsageAllocationCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPHashCompletedEvent getOnHashCompleted()
	{
		TSBKMIPHashCompletedEvent Temp = new TSBKMIPHashCompletedEvent();
		FOnHashCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPJoinSplitKeyCompletedEvent getOnJoinSplitKeyCompleted()
	{
		TSBKMIPJoinSplitKeyCompletedEvent Temp = new TSBKMIPJoinSplitKeyCompletedEvent();
		FOnJoinSplitKeyCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPLocateCompletedEvent getOnLocateCompleted()
	{
		TSBKMIPLocateCompletedEvent Temp = new TSBKMIPLocateCompletedEvent();
		FOnLocateCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPMACCompletedEvent getOnMACCompleted()
	{
		TSBKMIPMACCompletedEvent Temp = new TSBKMIPMACCompletedEvent();
		FOnMACCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPMACVerifyCompletedEvent getOnMACVerifyCompleted()
	{
		TSBKMIPMACVerifyCompletedEvent Temp = new TSBKMIPMACVerifyCompletedEvent();
		FOnMACVerifyCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	/**
	 * Returns a copy of the message-error holder; the copy does not track later changes made
	 * through setOnMessageError.
	 */
	public TSBKMIPMessageErrorEvent getOnMessageError()
	{
		TSBKMIPMessageErrorEvent Temp = new TSBKMIPMessageErrorEvent();
		FOnMessageError.fpcDeepCopy(Temp);
		return Temp;
	}

	/**
	 * Returns a copy of the message-failed holder, fired for the first branch of processResponse.
	 */
	public TSBKMIPMessageFailedEvent getOnMessageFailed()
	{
		TSBKMIPMessageFailedEvent Temp = new TSBKMIPMessageFailedEvent();
		FOnMessageFailed.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPModifyAttributeCompletedEvent getOnModifyAttributeCompleted()
	{
		TSBKMIPModifyAttributeCompletedEvent Temp = new TSBKMIPModifyAttributeCompletedEvent();
		FOnModifyAttributeCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPObtainLeaseCompletedEvent getOnObtainLeaseCompleted()
	{
		TSBKMIPObtainLeaseCompletedEvent Temp = new TSBKMIPObtainLeaseCompletedEvent();
		FOnObtainLeaseCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPQueryCompletedEvent getOnQueryCompleted()
	{
		TSBKMIPQueryCompletedEvent Temp = new TSBKMIPQueryCompletedEvent();
		FOnQueryCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPRNGRetrieveCompletedEvent getOnRNGRetrieveCompleted()
	{
		TSBKMIPRNGRetrieveCompletedEvent Temp = new TSBKMIPRNGRetrieveCompletedEvent();
		FOnRNGRetrieveCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPRNGSeedCompletedEvent getOnRNGSeedCompleted()
	{
		TSBKMIPRNGSeedCompletedEvent Temp = new TSBKMIPRNGSeedCompletedEvent();
		FOnRNGSeedCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPReCertifyCompletedEvent getOnReCertifyCompleted()
	{
		TSBKMIPReCertifyCompletedEvent Temp = new TSBKMIPReCertifyCompletedEvent();
		FOnReCertifyCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPRecoverObjectCompletedEvent getOnRecoverObjectCompleted()
	{
		TSBKMIPRecoverObjectCompletedEvent Temp = new TSBKMIPRecoverObjectCompletedEvent();
		FOnRecoverObjectCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPRegisterObjectCompletedEvent getOnRegisterObjectCompleted()
	{
		TSBKMIPRegisterObjectCompletedEvent Temp = new TSBKMIPRegisterObjectCompletedEvent();
		FOnRegisterObjectCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPRekeyCompletedEvent getOnRekeyCompleted()
	{
		TSBKMIPRekeyCompletedEvent Temp = new TSBKMIPRekeyCompletedEvent();
		FOnRekeyCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPRekeyKeyPairCompletedEvent getOnRekeyKeyPairCompleted()
	{
		TSBKMIPRekeyKeyPairCompletedEvent Temp = new TSBKMIPRekeyKeyPairCompletedEvent();
		FOnRekeyKeyPairCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPRevokeObjectCompletedEvent getOnRevokeObjectCompleted()
	{
		TSBKMIPRevokeObjectCompletedEvent Temp = new TSBKMIPRevokeObjectCompletedEvent();
		FOnRevokeObjectCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPSignCompletedEvent getOnSignCompleted()
	{
		TSBKMIPSignCompletedEvent Temp = new TSBKMIPSignCompletedEvent();
		FOnSignCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPSignatureVerifyCompletedEvent getOnSignatureVerifyCompleted()
	{
		TSBKMIPSignatureVerifyCompletedEvent Temp = new TSBKMIPSignatureVerifyCompletedEvent();
		FOnSignatureVerifyCompleted.fpcDeepCopy(Temp);
		return Temp;
	}

	public TSBKMIPValidateCompletedEvent getOnValidateCompleted()
	{
		TSBKMIPValidateCompletedEvent Temp = new TSBKMIPValidateCompletedEvent();
		FOnValidateCompleted.fpcDeepCopy(Temp);
		return Temp;
	}
	
	/**
	 * Returns null when aIndex is at or past the count; for example, with two stored items index 2
	 * gives null. The item stays owned by the client and is freed by the next processResponse or
	 * clearResponses.
	 */
	public final TElKMIPResponseBatchItem getResponses(int aIndex)
	{
		if (FResponses.getCount() <= aIndex)
		{
			return null;
		}
		else
		{
			return (TElKMIPResponseBatchItem)FResponses.getItem(aIndex);
		}		
	}

	
	/**
	 * Copies value into the existing field holder rather than storing the caller's object, so
	 * later changes to value do not reach the client; a null value fails on the call. Every setOn
	 * method below follows this pattern.
	 */
	public void setOnActivateObjectCompleted(TSBKMIPActivateObjectCompletedEvent value)
	{
		value.fpcDeepCopy(FOnActivateObjectCompleted);
	}

	public void setOnAddAttributeCompleted(TSBKMIPAddAttributeCompletedEvent value)
	{
		value.fpcDeepCopy(FOnAddAttributeCompleted);
	}

	public void setOnArchiveObjectCompleted(TSBKMIPArchiveObjectCompletedEvent value)
	{
		value.fpcDeepCopy(FOnArchiveObjectCompleted);
	}

	public void setOnCancelCompleted(TSBKMIPCancelCompletedEvent value)
	{
		value.fpcDeepCopy(FOnCancelCompleted);
	}

	public void setOnCertifyCompleted(TSBKMIPCertifyCompletedEvent value)
	{
		value.fpcDeepCopy(FOnCertifyCompleted);
	}

	public void setOnCheckCompleted(TSBKMIPCheckCompletedEvent value)
	{
		value.fpcDeepCopy(FOnCheckCompleted);
	}

	public void setOnCreateKeyPairCompleted(TSBKMIPCreateKeyPairCompletedEvent value)
	{
		value.fpcDeepCopy(FOnCreateKeyPairCompleted);
	}

	public void setOnCreateObjectCompleted(TSBKMIPCreateObjectCompletedEvent value)
	{
		value.fpcDeepCopy(FOnCreateObjectCompleted);
	}

	public void setOnCreateSplitKeyCompleted(TSBKMIPCreateSplitKeyCompletedEvent value)
	{
		value.fpcDeepCopy(FOnCreateSplitKeyCompleted);
	}

	public void setOnDecryptCompleted(TSBKMIPDecryptCompletedEvent value)
	{
		value.fpcDeepCopy(FOnDecryptCompleted);
	}

	public void setOnDeleteAttributeCompleted(TSBKMIPDeleteAttributeCompletedEvent value)
	{
		value.fpcDeepCopy(FOnDeleteAttributeCompleted);
	}

	public void setOnDeriveKeyCompleted(TSBKMIPDeriveKeyCompletedEvent value)
	{
		value.fpcDeepCopy(FOnDeriveKeyCompleted);
	}

	public void setOnDestroyObjectCompleted(TSBKMIPDestroyObjectCompletedEvent value)
	{
		value.fpcDeepCopy(FOnDestroyObjectCompleted);
	}

	public void setOnDiscoverVersionsCompleted(TSBKMIPDiscoverVersionsCompletedEvent value)
	{
		value.fpcDeepCopy(FOnDiscoverVersionsCompleted);
	}

	public void setOnEncryptCompleted(TSBKMIPEncryptCompletedEvent value)
	{
		value.fpcDeepCopy(FOnEncryptCompleted);
	}

	public void setOnGetAttributeListCompleted(TSBKMIPGetAttributeListCompletedEvent value)
	{
		value.fpcDeepCopy(FOnGetAttributeListCompleted);
	}

	public void setOnGetAttributesCompleted(TSBKMIPGetAttributesCompletedEvent value)
	{
		value.fpcDeepCopy(FOnGetAttributesCompleted);
	}

	public void setOnGetObjectCompleted(TSBKMIPGetObjectCompletedEvent value)
	{
		value.fpcDeepCopy(FOnGetObjectCompleted);
	}

	public void setOnGetUsageAllocationCompleted(TSBKMIPGetUsageAllocationCompletedEvent value)
	{
		value.fpcDeepCopy(FOnGetUsageAllocationCompleted);
	}

	public void setOnHashCompleted(TSBKMIPHashCompletedEvent value)
	{
		value.fpcDeepCopy(FOnHashCompleted);
	}

	public void setOnJoinSplitKeyCompleted(TSBKMIPJoinSplitKeyCompletedEvent value)
	{
		value.fpcDeepCopy(FOnJoinSplitKeyCompleted);
	}

	public void setOnLocateCompleted(TSBKMIPLocateCompletedEvent value)
	{
		value.fpcDeepCopy(FOnLocateCompleted);
	}

	public void setOnMACCompleted(TSBKMIPMACCompletedEvent value)
	{
		value.fpcDeepCopy(FOnMACCompleted);
	}

	public void setOnMACVerifyCompleted(TSBKMIPMACVerifyCompletedEvent value)
	{
		value.fpcDeepCopy(FOnMACVerifyCompleted);
	}

	/**
	 * Copies into FOnMessageError, the holder doMessageError reads.
	 */
	public void setOnMessageError(TSBKMIPMessageErrorEvent value)
	{
		value.fpcDeepCopy(FOnMessageError);
	}

	/**
	 * Copies into FOnMessageFailed, the holder doMessageFailed reads for failed-response items.
	 */
	public void setOnMessageFailed(TSBKMIPMessageFailedEvent value)
	{
		value.fpcDeepCopy(FOnMessageFailed);
	}

	public void setOnModifyAttributeCompleted(TSBKMIPModifyAttributeCompletedEvent value)
	{
		value.fpcDeepCopy(FOnModifyAttributeCompleted);
	}

	public void setOnObtainLeaseCompleted(TSBKMIPObtainLeaseCompletedEvent value)
	{
		value.fpcDeepCopy(FOnObtainLeaseCompleted);
	}

	public void setOnQueryCompleted(TSBKMIPQueryCompletedEvent value)
	{
		value.fpcDeepCopy(FOnQueryCompleted);
	}

	public void setOnRNGRetrieveCompleted(TSBKMIPRNGRetrieveCompletedEvent value)
	{
		value.fpcDeepCopy(FOnRNGRetrieveCompleted);
	}

	public void setOnRNGSeedCompleted(TSBKMIPRNGSeedCompletedEvent value)
	{
		value.fpcDeepCopy(FOnRNGSeedCompleted);
	}

	public void setOnReCertifyCompleted(TSBKMIPReCertifyCompletedEvent value)
	{
		value.fpcDeepCopy(FOnReCertifyCompleted);
	}

	public void setOnRecoverObjectCompleted(TSBKMIPRecoverObjectCompletedEvent value)
	{
		value.fpcDeepCopy(FOnRecoverObjectCompleted);
	}

	public void setOnRegisterObjectCompleted(TSBKMIPRegisterObjectCompletedEvent value)
	{
		value.fpcDeepCopy(FOnRegisterObjectCompleted);
	}

	public void setOnRekeyCompleted(TSBKMIPRekeyCompletedEvent value)
	{
		value.fpcDeepCopy(FOnRekeyCompleted);
	}

	public void setOnRekeyKeyPairCompleted(TSBKMIPRekeyKeyPairCompletedEvent value)
	{
		value.fpcDeepCopy(FOnRekeyKeyPairCompleted);
	}

	public void setOnRevokeObjectCompleted(TSBKMIPRevokeObjectCompletedEvent value)
	{
		value.fpcDeepCopy(FOnRevokeObjectCompleted);
	}

	public void setOnSignCompleted(TSBKMIPSignCompletedEvent value)
	{
		value.fpcDeepCopy(FOnSignCompleted);
	}

	public void setOnSignatureVerifyCompleted(TSBKMIPSignatureVerifyCompletedEvent value)
	{
		value.fpcDeepCopy(FOnSignatureVerifyCompleted);
	}

	public void setOnValidateCompleted(TSBKMIPValidateCompletedEvent value)
	{
		value.fpcDeepCopy(FOnValidateCompleted);
	}
	
	
	/**
	 * Runs the empty helper once when the class is loaded.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	/**
	 * Has an empty body, so the class load does nothing beyond calling it.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
