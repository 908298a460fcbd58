package obnorix.KMIP.Server;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPActivateRequest;
import obnorix.KMIP.TElKMIPAddAttributeRequest;
import obnorix.KMIP.TElKMIPArchiveRequest;
import obnorix.KMIP.TElKMIPCancelRequest;
import obnorix.KMIP.TElKMIPCertifyRequest;
import obnorix.KMIP.TElKMIPCheckRequest;
import obnorix.KMIP.TElKMIPCreateKeyPairRequest;
import obnorix.KMIP.TElKMIPCreateRequest;
import obnorix.KMIP.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIP.TElKMIPCredentialList;
import obnorix.KMIP.TElKMIPDecryptRequest;
import obnorix.KMIP.TElKMIPDeleteAttributeRequest;
import obnorix.KMIP.TElKMIPDeriveKeyRequest;
import obnorix.KMIP.TElKMIPDestroyRequest;
import obnorix.KMIP.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIP.TElKMIPEncryptRequest;
import obnorix.KMIP.TElKMIPGetAttributeListRequest;
import obnorix.KMIP.TElKMIPGetAttributesRequest;
import obnorix.KMIP.TElKMIPGetRequest;
import obnorix.KMIP.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIP.TElKMIPHashRequest;
import obnorix.KMIP.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIP.TElKMIPLocateRequest;
import obnorix.KMIP.TElKMIPMACRequest;
import obnorix.KMIP.TElKMIPMACVerifyRequest;
import obnorix.KMIP.TElKMIPModifyAttributeRequest;
import obnorix.KMIP.TElKMIPNonce;
import obnorix.KMIP.TElKMIPObtainLeaseRequest;
import obnorix.KMIP.TElKMIPPollRequest;
import obnorix.KMIP.TElKMIPProtocolVersion;
import obnorix.KMIP.TElKMIPQueryRequest;
import obnorix.KMIP.TElKMIPRNGRetrieveRequest;
import obnorix.KMIP.TElKMIPRNGSeedRequest;
import obnorix.KMIP.TElKMIPReCertifyRequest;
import obnorix.KMIP.TElKMIPRecoverRequest;
import obnorix.KMIP.TElKMIPRegisterRequest;
import obnorix.KMIP.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIP.TElKMIPRekeyRequest;
import obnorix.KMIP.TElKMIPRequestBatchItem;
import obnorix.KMIP.TElKMIPResponseBatchItem;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPRevokeRequest;
import obnorix.KMIP.TElKMIPSignRequest;
import obnorix.KMIP.TElKMIPSignatureVerifyRequest;
import obnorix.KMIP.TElKMIPValidateRequest;

public abstract class TElKMIPBaseServer extends TSBBaseObject {
	
	/**
	 * Starts at 0.0. checkRequestOperation compares its minor number against the response's to
	 * decide whether load result 2 is treated as a failure.
	 */
	protected TElKMIPProtocolVersion FRequestProtocolVersion = new TElKMIPProtocolVersion(0, 0);
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
	protected ArrayList FRequests = new ArrayList();
	protected long FConnectionId = 0L;
	/**
	 * False by default, so the read-only gate rejects nothing until this is set.
	 */
	protected boolean FReadOnly = false;
	
	public final int checkRequestOperation(TElKMIPRequestBatchItem Request)
	{
		int Result;
		Result = 0;
		// Checks run in a fixed order and the first match wins: load result 5, then 3, then 2. The
		// read-only gate is reached only when none of these produced a failure. Load result 2 is
		// rejected only when the response and request minor versions are equal; with differing
		// minors it falls through to the read-only gate.
		if (Request.getLoadResult() == 5)
			Result = failureResponse(Request.getOperation(), 4, "Message cannot be parsed", Request.getUniqueID(), null);
		else
			if (Request.getLoadResult() == 3)
				Result = failureResponse(Request.getOperation(), 4, "The same field is contained in a header/batch item/payload more than once", Request.getUniqueID(), null);
			else
				if (Request.getLoadResult() == 2 && FResponseMessage.getProtocolVersion().getMinor() == FRequestProtocolVersion.getMinor())
					Result = failureResponse(Request.getOperation(), 7, Request.getLoadErrorMessage(), Request.getUniqueID(), null);
				else
					if (FReadOnly)
						// operations that would modify the storage
						switch(Request.getOperation())
						{
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 13:
							case 14:
							case 15:
							case 18:
							case 19:
							case 20:
							case 21:
							case 22:
							case 29:
							case 40:
							case 41:
								// Every operation listed above gets the same failure, code 12, so
								// a read-only server answers them without calling any do* handler
								// from here.
								Result = failureResponse(Request.getOperation(), 12, "Storage is read-only", Request.getUniqueID(), null);
								break;
							default:
								break;
						}
			// Zero means the request passed every check. Any other value is whatever
			// failureResponse returned for the first failed check.
			return Result;
	}
	
	public final void clearAttestationTypes()
	{
		FResponseMessage.clearAttestationTypes();
	}
	
	/**
	 * The list owns its items, so each one is freed before the list is emptied. Clearing without
	 * freeing would leak the batch items. The index starts at -1 and is pre-incremented, so it
	 * visits 0 to count-1, and an empty list frees nothing.
	 */
	public final void clearRequests()
	{
		  int I = 0;
		  I = -1;
		  while (FRequests.getCount() - 1 > I)
		    ((DestructibleObject)FRequests.getItem(++I)).Free();
		  FRequests.clear();
	}
	
	public abstract void doActivateObject(TElKMIPActivateRequest Request, TSBInteger Result);
	public abstract void doAddAttribute(TElKMIPAddAttributeRequest Request, TSBInteger Result);
	public abstract void doArchiveObject(TElKMIPArchiveRequest Request, TSBInteger Result);
	public abstract void doAuthenticationValidate(TElKMIPCredentialList Credential, TSBBoolean Valid);
	public abstract void doCancel(TElKMIPCancelRequest Request, TSBInteger Result);
	public abstract void doCertify(TElKMIPCertifyRequest Request, TSBInteger Result);
	public abstract void doCheck(TElKMIPCheckRequest Request, TSBInteger Result);
	public abstract void doCreateKeyPair(TElKMIPCreateKeyPairRequest Request, TSBInteger Result);
	public abstract void doCreateObject(TElKMIPCreateRequest Request, TSBInteger Result);
	public abstract void doCreateSplitKey(TElKMIPCreateSplitKeyRequest Request, TSBInteger Result);
	public abstract void doDecrypt(TElKMIPDecryptRequest Request, TSBInteger Result);
	public abstract void doDeleteAttribute(TElKMIPDeleteAttributeRequest Request, TSBInteger Result);
	public abstract void doDeriveKey(TElKMIPDeriveKeyRequest Request, TSBInteger Result);
	public abstract void doDestroyObject(TElKMIPDestroyRequest Request, TSBInteger Result);
	public abstract void doDiscoverVersions(TElKMIPDiscoverVersionsRequest Request, TSBInteger Result);
	public abstract void doEncrypt(TElKMIPEncryptRequest Request, TSBInteger Result);
	public abstract void doFinishProcess(int ExitStatus);
	public abstract void doGetAttributeList(TElKMIPGetAttributeListRequest Request, TSBInteger Result);
	public abstract void doGetAttributes(TElKMIPGetAttributesRequest Request, TSBInteger Result);
	public abstract void doGetObject(TElKMIPGetRequest Request, TSBInteger Result);
	public abstract void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest Request, TSBInteger Result);
	public abstract void doHash(TElKMIPHashRequest Request, TSBInteger Result);
	public abstract void doJoinSplitKey(TElKMIPJoinSplitKeyRequest Request, TSBInteger Result);
	public abstract void doLocate(TElKMIPLocateRequest Request, TSBInteger Result);
	public abstract void doMAC(TElKMIPMACRequest Request, TSBInteger Result);
	public abstract void doMACVerify(TElKMIPMACVerifyRequest Request, TSBInteger Result);
	public abstract void doModifyAttribute(TElKMIPModifyAttributeRequest Request, TSBInteger Result);
	public abstract void doObtainLease(TElKMIPObtainLeaseRequest Request, TSBInteger Result);
	public abstract void doOperationAttempt(int Operation, TElKMIPCredentialList Credential, TSBBoolean Allowed);
	public abstract void doPoll(TElKMIPPollRequest Request, TSBInteger Result);
	public abstract void doQuery(TElKMIPQueryRequest Request, TSBInteger Result);
	public abstract void doRNGRetrieve(TElKMIPRNGRetrieveRequest Request, TSBInteger Result);
	public abstract void doRNGSeed(TElKMIPRNGSeedRequest Request, TSBInteger Result);
	public abstract void doReCertify(TElKMIPReCertifyRequest Request, TSBInteger Result);
	public abstract void doRecoverObject(TElKMIPRecoverRequest Request, TSBInteger Result);
	public abstract void doRegisterObject(TElKMIPRegisterRequest Request, TSBInteger Result);
	public abstract void doRekey(TElKMIPRekeyRequest Request, TSBInteger Result);
	public abstract void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest Request, TSBInteger Result);
	public abstract void doRevokeObject(TElKMIPRevokeRequest Request, TSBInteger Result);
	public abstract void doSign(TElKMIPSignRequest Request, TSBInteger Result);
	public abstract void doSignatureVerify(TElKMIPSignatureVerifyRequest Request, TSBInteger Result);
	public abstract void doStartProcess();
	public abstract void doUndoResponeses(TElKMIPResponseMessage ResponseMessage);
	public abstract void doValidate(TElKMIPValidateRequest Request, TSBInteger Result);
	
	public long getConnectionId()
	{
		return FConnectionId;
	}
	
	public boolean getReadOnly()
	{
		return FReadOnly;
	}
	
	/**
	 * Same result as getRequests.
	 */
	public final TElKMIPRequestBatchItem getRequest(int Index)
	{
		return getRequests(Index);
	}
	
	public final TElKMIPRequestBatchItem getRequests(int Index)
	{
		// Returns null for any index at or beyond the count. There is no lower-bound check here,
		// so a negative index goes straight to getItem.
		return (TElKMIPRequestBatchItem)((FRequests.getCount() <= Index) ? null : FRequests.getItem(Index));
	}
	
	public final TElKMIPResponseBatchItem getResponseByUniqueID(byte[] UniqueID)
	{
		TElKMIPResponseBatchItem Result;
		  Result = null;
		  // Scans in batch order and returns the first item whose unique ID matches byte for byte.
		  // If several items share an ID, later ones are never returned. Returns null when nothing
		  // matches or the batch is empty.
		  for (int stop = FResponseMessage.getBatchCount() - 1, I = 0 ; stop >= I ; I++)
		    if (SBBufferUtils.compareMem(FResponseMessage.getBatchItem(I).getUniqueID(), UniqueID))
		    {
		      Result = FResponseMessage.getBatchItem(I);
		      break;
		    }
		  return Result;
	}
	
	public TElKMIPResponseMessage getResponseMessage()
	{
		return FResponseMessage;
	}
	
	public void initServer(int MajorVersion, int MinorVersion, TElKMIPNonce AuthenticatedNonce)
	{
		  // Logging runs only when a dumper exists and its level ordinal is non-zero. Otherwise
		  // initialisation goes straight to setting the version.
		  if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		  {
		    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Initialization of the server");
		    String[] Message = new String[1];
		    // The message is built as four parts, for example 1, "." and 4 give "Protocol Version:
		    // 1.4".
		    ArrayHelper.initStrings(Message, 0);
		    Message[0] = "";
		    String[] Parts = new String[4];
		    ArrayHelper.initStrings(Parts, 0);
		    Parts[0] = "Protocol Version: ";
		    Parts[1] = SBStrUtils.intToStr(MajorVersion);
		    Parts[2] = ".";
		    Parts[3] = SBStrUtils.intToStr(MinorVersion);
		    ArrayHelper.concatStrings(Message, Parts);
		    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", Message[0]);
		    if (AuthenticatedNonce != null)
		    {
		      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce ID:");
		      byte[] NonceID = AuthenticatedNonce.getID();
		      // A null ID is logged with length 0 instead of being dereferenced. The value dump
		      // below does the same.
		      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", NonceID, 0, (NonceID != null) ? NonceID.length : 0);
		      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce Value:");
		      byte[] NonceValue = AuthenticatedNonce.getValue();
		      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", NonceValue, 0, (NonceValue != null) ? NonceValue.length : 0);
		    }
		  }
		  // Major and minor are written into the existing response version object rather than a
		  // new one. The minor set here is what checkRequestOperation compares against the
		  // request.
		  FResponseMessage.getProtocolVersion().setMajor(MajorVersion);
		  FResponseMessage.getProtocolVersion().setMinor(MinorVersion);
		  // Without a nonce the response's current nonce is left as it was, not cleared.
		  if (AuthenticatedNonce != null)
		    FResponseMessage.getNonce().assign(AuthenticatedNonce);
	}
}
