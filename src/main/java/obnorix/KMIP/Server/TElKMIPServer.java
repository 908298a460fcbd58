package obnorix.KMIP.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.EElKMIPError;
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
import obnorix.KMIP.TElKMIPObtainLeaseRequest;
import obnorix.KMIP.TElKMIPPollRequest;
import obnorix.KMIP.TElKMIPQueryRequest;
import obnorix.KMIP.TElKMIPRNGRetrieveRequest;
import obnorix.KMIP.TElKMIPRNGSeedRequest;
import obnorix.KMIP.TElKMIPReCertifyRequest;
import obnorix.KMIP.TElKMIPRecoverRequest;
import obnorix.KMIP.TElKMIPRegisterRequest;
import obnorix.KMIP.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIP.TElKMIPRekeyRequest;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPRevokeRequest;
import obnorix.KMIP.TElKMIPSignRequest;
import obnorix.KMIP.TElKMIPSignatureVerifyRequest;
import obnorix.KMIP.TElKMIPValidateRequest;

/**
 * KMIP Server implementation.
 */
public class TElKMIPServer extends TElKMIPBaseServer {
    /**
     * Every event holder is created when the object is built, and the setters copy into these
     * objects instead of replacing them. That is why the do* methods read method.handler without
     * first checking the field itself for null.
     */
    protected TSBKMIPAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPAuthenticationValidateEvent();
    protected TSBKMIPOperationAttemptEvent FOnOperationAttempt = new TSBKMIPOperationAttemptEvent();
    protected TSBKMIPUndoResponesesEvent FOnUndoResponeses = new TSBKMIPUndoResponesesEvent();
    protected TSBKMIPStartProcessEvent FOnStartProcess = new TSBKMIPStartProcessEvent();
    protected TSBKMIPFinishProcessEvent FOnFinishProcess = new TSBKMIPFinishProcessEvent();
    protected TSBKMIPCreateObjectEvent FOnCreateObject = new TSBKMIPCreateObjectEvent();
    protected TSBKMIPCreateKeyPairEvent FOnCreateKeyPair = new TSBKMIPCreateKeyPairEvent();
    protected TSBKMIPRegisterObjectEvent FOnRegisterObject = new TSBKMIPRegisterObjectEvent();
    protected TSBKMIPRekeyEvent FOnRekey = new TSBKMIPRekeyEvent();
    protected TSBKMIPRekeyKeyPairEvent FOnRekeyKeyPair = new TSBKMIPRekeyKeyPairEvent();
    protected TSBKMIPDeriveKeyEvent FOnDeriveKey = new TSBKMIPDeriveKeyEvent();
    protected TSBKMIPCertifyEvent FOnCertify = new TSBKMIPCertifyEvent();
    protected TSBKMIPReCertifyEvent FOnReCertify = new TSBKMIPReCertifyEvent();
    protected TSBKMIPLocateEvent FOnLocate = new TSBKMIPLocateEvent();
    protected TSBKMIPCheckEvent FOnCheck = new TSBKMIPCheckEvent();
    protected TSBKMIPGetObjectEvent FOnGetObject = new TSBKMIPGetObjectEvent();
    protected TSBKMIPGetAttributesEvent FOnGetAttributes = new TSBKMIPGetAttributesEvent();
    protected TSBKMIPGetAttributeListEvent FOnGetAttributeList = new TSBKMIPGetAttributeListEvent();
    protected TSBKMIPAddAttributeEvent FOnAddAttribute = new TSBKMIPAddAttributeEvent();
    protected TSBKMIPModifyAttributeEvent FOnModifyAttribute = new TSBKMIPModifyAttributeEvent();
    protected TSBKMIPDeleteAttributeEvent FOnDeleteAttribute = new TSBKMIPDeleteAttributeEvent();
    protected TSBKMIPObtainLeaseEvent FOnObtainLease = new TSBKMIPObtainLeaseEvent();
    protected TSBKMIPGetUsageAllocationEvent FOnGetUsageAllocation = new TSBKMIPGetUsageAllocationEvent();
    protected TSBKMIPActivateObjectEvent FOnActivateObject = new TSBKMIPActivateObjectEvent();
    protected TSBKMIPRevokeObjectEvent FOnRevokeObject = new TSBKMIPRevokeObjectEvent();
    protected TSBKMIPDestroyObjectEvent FOnDestroyObject = new TSBKMIPDestroyObjectEvent();
    protected TSBKMIPArchiveObjectEvent FOnArchiveObject = new TSBKMIPArchiveObjectEvent();
    protected TSBKMIPRecoverObjectEvent FOnRecoverObject = new TSBKMIPRecoverObjectEvent();
    protected TSBKMIPValidateEvent FOnValidate = new TSBKMIPValidateEvent();
    protected TSBKMIPQueryEvent FOnQuery = new TSBKMIPQueryEvent();
    protected TSBKMIPDiscoverVersionsEvent FOnDiscoverVersions = new TSBKMIPDiscoverVersionsEvent();
    protected TSBKMIPCancelEvent FOnCancel = new TSBKMIPCancelEvent();
    protected TSBKMIPPollEvent FOnPoll = new TSBKMIPPollEvent();
    protected TSBKMIPEncryptEvent FOnEncrypt = new TSBKMIPEncryptEvent();
    protected TSBKMIPDecryptEvent FOnDecrypt = new TSBKMIPDecryptEvent();
    protected TSBKMIPSignEvent FOnSign = new TSBKMIPSignEvent();
    protected TSBKMIPSignatureVerifyEvent FOnSignatureVerify = new TSBKMIPSignatureVerifyEvent();
    protected TSBKMIPMACEvent FOnMAC = new TSBKMIPMACEvent();
    protected TSBKMIPMACVerifyEvent FOnMACVerify = new TSBKMIPMACVerifyEvent();
    protected TSBKMIPRNGRetrieveEvent FOnRNGRetrieve = new TSBKMIPRNGRetrieveEvent();
    protected TSBKMIPRNGSeedEvent FOnRNGSeed = new TSBKMIPRNGSeedEvent();
    protected TSBKMIPHashEvent FOnHash = new TSBKMIPHashEvent();
    protected TSBKMIPCreateSplitKeyEvent FOnCreateSplitKey = new TSBKMIPCreateSplitKeyEvent();
    protected TSBKMIPJoinSplitKeyEvent FOnJoinSplitKey = new TSBKMIPJoinSplitKeyEvent();
    /**
     * Provides the way to validate authentication credentials.
     */
    @Override
    public void doAuthenticationValidate(TElKMIPCredentialList credentialList, TSBBoolean valid)  {
        // The out-flag is forced to false before the handler check, so a missing handler, a thrown
        // exception or a handler that never writes to valid all leave the credentials rejected.
        TSBBoolean.assign(false).fpcDeepCopy(valid);
        if ((FOnAuthenticationValidate.method.method) == (null)) {
            // This is the only event where a missing handler is an error rather than a silent
            // skip, so authentication is never passed just because nothing was assigned.
            throw new EElKMIPError("Authentication validation handler is not assigned. Please handle the OnAuthenticationValidate event and implement proper authentication validation code there.");
        }

        // The handler gets this server as sender, the current connection id, the credential list
        // and the same valid holder. Its verdict is whatever it leaves in that holder, which is
        // read back below for the log line.
        FOnAuthenticationValidate.invoke(this, FConnectionId, credentialList, valid);
        TElDumper dumper = SBDumper.Dumper;
        // Nothing is logged unless a global dumper exists and its level ordinal is above zero. The
        // value of valid is the same either way.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != (0))) {
            // A one-element array is the output slot for ArrayHelper.concat, and the joined text
            // is read back from message[0].
            String[] message = new String[1];
            ArrayHelper.initElement(message, 0);
            message[0] = "";
            // The logged value is valid after the handler ran, turned into text by
            // SBUtils.sbBoolToStr and appended after the "Validate result: " prefix.
            ArrayHelper.concat("Validate result: ", SBUtils.sbBoolToStr(TSBBoolean.assign(valid)), message);
            // Written at debug detail and tagged with this object's internal id and the unit,
            // class and method names, so entries from separate server objects can be told apart.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPServer", "DoAuthenticationValidate", message[0]);
        }

    }
    /**
     * The purpose of this method is to allow to check if the operation can be performed during the authentication stage and to log the operation attempts.
     */
    @Override
    public void doOperationAttempt(int operationType, TElKMIPCredentialList credentialList, TSBBoolean valid)  {
        // Unlike doAuthenticationValidate, valid is not reset here. With no handler it keeps the
        // value the caller passed in, and only an assigned handler can change it.
        if ((FOnOperationAttempt.method.method) != (null)) {
            // The operation type is forwarded as the raw int the caller supplied. No range check
            // is made here.
            FOnOperationAttempt.invoke(this, FConnectionId, operationType, credentialList, valid);
        }

    }
    /**
     * Passes the response to the OnUndoResponeses handler, if one is assigned.
     *
     * @param resp Response.
     */
    @Override
    public void doUndoResponeses(TElKMIPResponseMessage resp)  {
        // With no handler assigned, resp is left exactly as it arrived and nothing else happens.
        if ((FOnUndoResponeses.method.method) != (null)) {
            FOnUndoResponeses.invoke(this, FConnectionId, resp);
        }

    }
    /**
     * A way to start the new batch processing within the current connection.
     */
    @Override
    public void doStartProcess()  {
        // Optional hook. With no handler the batch goes ahead with no notice to user code.
        if ((FOnStartProcess.method.method) != (null)) {
            FOnStartProcess.invoke(this, FConnectionId);
        }

    }
    /**
     * A way to finalize the batch processing within the current connection.
     */
    @Override
    public void doFinishProcess(int responseCount)  {
        // responseCount is forwarded as given, including zero, with no check of its value.
        if ((FOnFinishProcess.method.method) != (null)) {
            FOnFinishProcess.invoke(this, FConnectionId, responseCount);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Create command.
     */
    @Override
    public void doCreateObject(TElKMIPCreateRequest req, TSBInteger reqBatchItemIndex)  {
        // Like every request method below, this is a silent no-op when no handler is assigned. The
        // request and the reqBatchItemIndex holder are passed to the handler as the same objects
        // the caller supplied.
        if ((FOnCreateObject.method.method) != (null)) {
            FOnCreateObject.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the CreateKeyPair command.
     */
    @Override
    public void doCreateKeyPair(TElKMIPCreateKeyPairRequest req, TSBInteger reqBatchItemIndex)  {
        // Without a handler the CreateKeyPair request gets no processing here. The handler
        // receives the connection id so it can tell clients apart.
        if ((FOnCreateKeyPair.method.method) != (null)) {
            FOnCreateKeyPair.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Register command.
     */
    @Override
    public void doRegisterObject(TElKMIPRegisterRequest req, TSBInteger reqBatchItemIndex)  {
        // No handler means the Register request and its batch index holder come back untouched.
        if ((FOnRegisterObject.method.method) != (null)) {
            FOnRegisterObject.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Rekey command.
     */
    @Override
    public void doRekey(TElKMIPRekeyRequest req, TSBInteger reqBatchItemIndex)  {
        // Rekey requests are only acted on when a handler is set. Otherwise the call returns at
        // once.
        if ((FOnRekey.method.method) != (null)) {
            FOnRekey.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the RekeyKeyPair command.
     */
    @Override
    public void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest req, TSBInteger reqBatchItemIndex)  {
        // Same dispatch rule: the handler runs only when assigned and sees this server as sender.
        if ((FOnRekeyKeyPair.method.method) != (null)) {
            FOnRekeyKeyPair.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the DeriveKey command.
     */
    @Override
    public void doDeriveKey(TElKMIPDeriveKeyRequest req, TSBInteger reqBatchItemIndex)  {
        // With no DeriveKey handler nothing is derived and the index holder keeps its value.
        if ((FOnDeriveKey.method.method) != (null)) {
            FOnDeriveKey.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Certify command.
     */
    @Override
    public void doCertify(TElKMIPCertifyRequest req, TSBInteger reqBatchItemIndex)  {
        // Certify is handed on only when a handler exists. No default processing takes place here.
        if ((FOnCertify.method.method) != (null)) {
            FOnCertify.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the ReCertify command.
     */
    @Override
    public void doReCertify(TElKMIPReCertifyRequest req, TSBInteger reqBatchItemIndex)  {
        // ReCertify follows the same optional dispatch. A missing handler leaves req unchanged.
        if ((FOnReCertify.method.method) != (null)) {
            FOnReCertify.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Locate command.
     */
    @Override
    public void doLocate(TElKMIPLocateRequest req, TSBInteger reqBatchItemIndex)  {
        // Locate with no handler returns without touching req or reqBatchItemIndex.
        if ((FOnLocate.method.method) != (null)) {
            FOnLocate.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Check command.
     */
    @Override
    public void doCheck(TElKMIPCheckRequest req, TSBInteger reqBatchItemIndex)  {
        // Check requests reach user code only through this handler, and are otherwise skipped.
        if ((FOnCheck.method.method) != (null)) {
            FOnCheck.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the GetObject command.
     */
    @Override
    public void doGetObject(TElKMIPGetRequest req, TSBInteger reqBatchItemIndex)  {
        // A Get request gets no processing here unless a handler is assigned.
        if ((FOnGetObject.method.method) != (null)) {
            FOnGetObject.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the GetAttributes command.
     */
    @Override
    public void doGetAttributes(TElKMIPGetAttributesRequest req, TSBInteger reqBatchItemIndex)  {
        // GetAttributes is dispatched only when the handler is set. The connection id goes with
        // it.
        if ((FOnGetAttributes.method.method) != (null)) {
            FOnGetAttributes.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the GetAttributeList command.
     */
    @Override
    public void doGetAttributeList(TElKMIPGetAttributeListRequest req, TSBInteger reqBatchItemIndex)  {
        // With no handler the attribute list request is left as it arrived.
        if ((FOnGetAttributeList.method.method) != (null)) {
            FOnGetAttributeList.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the AddAttribute command.
     */
    @Override
    public void doAddAttribute(TElKMIPAddAttributeRequest req, TSBInteger reqBatchItemIndex)  {
        // AddAttribute changes nothing here. Any effect comes only from the assigned handler.
        if ((FOnAddAttribute.method.method) != (null)) {
            FOnAddAttribute.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the ModifyAttribute command.
     */
    @Override
    public void doModifyAttribute(TElKMIPModifyAttributeRequest req, TSBInteger reqBatchItemIndex)  {
        // ModifyAttribute is a no-op here without a handler.
        if ((FOnModifyAttribute.method.method) != (null)) {
            FOnModifyAttribute.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the DeleteAttribute command.
     */
    @Override
    public void doDeleteAttribute(TElKMIPDeleteAttributeRequest req, TSBInteger reqBatchItemIndex)  {
        // DeleteAttribute likewise does nothing when no handler is assigned.
        if ((FOnDeleteAttribute.method.method) != (null)) {
            FOnDeleteAttribute.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the ObtainLease command.
     */
    @Override
    public void doObtainLease(TElKMIPObtainLeaseRequest req, TSBInteger reqBatchItemIndex)  {
        // ObtainLease is passed on only when a handler exists.
        if ((FOnObtainLease.method.method) != (null)) {
            FOnObtainLease.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the GetUsageAllocation command.
     */
    @Override
    public void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest req, TSBInteger reqBatchItemIndex)  {
        // GetUsageAllocation with no handler returns immediately.
        if ((FOnGetUsageAllocation.method.method) != (null)) {
            FOnGetUsageAllocation.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the ActivateObject command.
     */
    @Override
    public void doActivateObject(TElKMIPActivateRequest req, TSBInteger reqBatchItemIndex)  {
        // Activation happens only inside the handler. With none assigned the call is a no-op.
        if ((FOnActivateObject.method.method) != (null)) {
            FOnActivateObject.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the RevokeObject command.
     */
    @Override
    public void doRevokeObject(TElKMIPRevokeRequest req, TSBInteger reqBatchItemIndex)  {
        // Revoke is likewise left entirely to the handler, if one is set.
        if ((FOnRevokeObject.method.method) != (null)) {
            FOnRevokeObject.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the DestroyObject command.
     */
    @Override
    public void doDestroyObject(TElKMIPDestroyRequest req, TSBInteger reqBatchItemIndex)  {
        // Destroy does nothing here when no handler is assigned, so no object is removed by this
        // method itself.
        if ((FOnDestroyObject.method.method) != (null)) {
            FOnDestroyObject.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the ArchiveObject command.
     */
    @Override
    public void doArchiveObject(TElKMIPArchiveRequest req, TSBInteger reqBatchItemIndex)  {
        // Archive requests are silently ignored without a handler.
        if ((FOnArchiveObject.method.method) != (null)) {
            FOnArchiveObject.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the RecoverObject command.
     */
    @Override
    public void doRecoverObject(TElKMIPRecoverRequest req, TSBInteger reqBatchItemIndex)  {
        // Recover requests are silently ignored without a handler.
        if ((FOnRecoverObject.method.method) != (null)) {
            FOnRecoverObject.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Validate command.
     */
    @Override
    public void doValidate(TElKMIPValidateRequest req, TSBInteger reqBatchItemIndex)  {
        // Validate is dispatched only when assigned.
        if ((FOnValidate.method.method) != (null)) {
            FOnValidate.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Query command.
     */
    @Override
    public void doQuery(TElKMIPQueryRequest req, TSBInteger reqBatchItemIndex)  {
        // Query gets no answer from this method itself. The handler has to supply any result.
        if ((FOnQuery.method.method) != (null)) {
            FOnQuery.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the DiscoverVersions command.
     */
    @Override
    public void doDiscoverVersions(TElKMIPDiscoverVersionsRequest req, TSBInteger reqBatchItemIndex)  {
        // DiscoverVersions is handed to the handler, or skipped when none is set.
        if ((FOnDiscoverVersions.method.method) != (null)) {
            FOnDiscoverVersions.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Cancel command.
     */
    @Override
    public void doCancel(TElKMIPCancelRequest req, TSBInteger reqBatchItemIndex)  {
        // Cancel follows the same optional dispatch.
        if ((FOnCancel.method.method) != (null)) {
            FOnCancel.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Poll command.
     */
    @Override
    public void doPoll(TElKMIPPollRequest req, TSBInteger reqBatchItemIndex)  {
        // Poll follows the same optional dispatch.
        if ((FOnPoll.method.method) != (null)) {
            FOnPoll.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Encrypt command.
     */
    @Override
    public void doEncrypt(TElKMIPEncryptRequest req, TSBInteger reqBatchItemIndex)  {
        // No encryption is done here. With no handler, req comes back unchanged.
        if ((FOnEncrypt.method.method) != (null)) {
            FOnEncrypt.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Decrypt command.
     */
    @Override
    public void doDecrypt(TElKMIPDecryptRequest req, TSBInteger reqBatchItemIndex)  {
        // No decryption is done here. With no handler, req comes back unchanged.
        if ((FOnDecrypt.method.method) != (null)) {
            FOnDecrypt.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Sign command.
     */
    @Override
    public void doSign(TElKMIPSignRequest req, TSBInteger reqBatchItemIndex)  {
        // Signing is left to the handler, and the call is skipped without one.
        if ((FOnSign.method.method) != (null)) {
            FOnSign.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the SignatureVerify command.
     */
    @Override
    public void doSignatureVerify(TElKMIPSignatureVerifyRequest req, TSBInteger reqBatchItemIndex)  {
        // Signature checks happen only in the handler. Nothing here reports a result on its own.
        if ((FOnSignatureVerify.method.method) != (null)) {
            FOnSignatureVerify.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the MAC command.
     */
    @Override
    public void doMAC(TElKMIPMACRequest req, TSBInteger reqBatchItemIndex)  {
        // MAC computation is left to the handler.
        if ((FOnMAC.method.method) != (null)) {
            FOnMAC.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the MACVerify command.
     */
    @Override
    public void doMACVerify(TElKMIPMACVerifyRequest req, TSBInteger reqBatchItemIndex)  {
        // MAC verification is left to the handler. Without one nothing is checked.
        if ((FOnMACVerify.method.method) != (null)) {
            FOnMACVerify.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the RNGRetrieve command.
     */
    @Override
    public void doRNGRetrieve(TElKMIPRNGRetrieveRequest req, TSBInteger reqBatchItemIndex)  {
        // RNGRetrieve produces no data here unless the handler supplies it.
        if ((FOnRNGRetrieve.method.method) != (null)) {
            FOnRNGRetrieve.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the RNGSeed command.
     */
    @Override
    public void doRNGSeed(TElKMIPRNGSeedRequest req, TSBInteger reqBatchItemIndex)  {
        // RNGSeed is forwarded to the handler only when one is set.
        if ((FOnRNGSeed.method.method) != (null)) {
            FOnRNGSeed.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the Hash command.
     */
    @Override
    public void doHash(TElKMIPHashRequest req, TSBInteger reqBatchItemIndex)  {
        // Hash requests get no processing without a handler.
        if ((FOnHash.method.method) != (null)) {
            FOnHash.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the CreateSplitKey command.
     */
    @Override
    public void doCreateSplitKey(TElKMIPCreateSplitKeyRequest req, TSBInteger reqBatchItemIndex)  {
        // CreateSplitKey is dispatched only when assigned.
        if ((FOnCreateSplitKey.method.method) != (null)) {
            FOnCreateSplitKey.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * 
     * <p>
     * An inheritor of the TElKMIPServer class must provide a way to process the JoinSplitKey command.
     */
    @Override
    public void doJoinSplitKey(TElKMIPJoinSplitKeyRequest req, TSBInteger reqBatchItemIndex)  {
        // JoinSplitKey is dispatched only when assigned. It is the last of the per-request hooks.
        if ((FOnJoinSplitKey.method.method) != (null)) {
            FOnJoinSplitKey.invoke(this, FConnectionId, req, reqBatchItemIndex);
        }

    }
    /**
     * Provides the way to validate authentication credentials.
     */
    public TSBKMIPAuthenticationValidateEvent getOnAuthenticationValidate() {
        // The caller gets a fresh event object filled from the stored one by fpcDeepCopy, not the
        // field itself. To change the handler, pass an event to the matching setter.
        TSBKMIPAuthenticationValidateEvent result = new TSBKMIPAuthenticationValidateEvent();
        FOnAuthenticationValidate.fpcDeepCopy(result);
        return result;
    }

    /**
     * The field object is kept and value's contents are copied into it, so a later do* call sees
     * the new handler. A null value throws NullPointerException at the copy call.
     */
    public void setOnAuthenticationValidate(TSBKMIPAuthenticationValidateEvent value) {
        value.fpcDeepCopy(FOnAuthenticationValidate);
    }

    /**
     * The purpose of this method is to allow to check if the operation can be performed during the authentication stage and to log the operation attempts.
     */
    public TSBKMIPOperationAttemptEvent getOnOperationAttempt() {
        // Returns a separate object filled from the stored operation-attempt event.
        TSBKMIPOperationAttemptEvent result = new TSBKMIPOperationAttemptEvent();
        FOnOperationAttempt.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies into the existing field. Passing an event with no handler makes doOperationAttempt
     * skip the call again.
     */
    public void setOnOperationAttempt(TSBKMIPOperationAttemptEvent value) {
        value.fpcDeepCopy(FOnOperationAttempt);
    }

    /**
     * Handler that receives the response message in doUndoResponeses.
     */
    public TSBKMIPUndoResponesesEvent getOnUndoResponeses() {
        // Hands back a filled copy holder rather than the stored event.
        TSBKMIPUndoResponesesEvent result = new TSBKMIPUndoResponesesEvent();
        FOnUndoResponeses.fpcDeepCopy(result);
        return result;
    }

    /**
     * A null value throws NullPointerException. Otherwise the field takes value's contents.
     */
    public void setOnUndoResponeses(TSBKMIPUndoResponesesEvent value) {
        value.fpcDeepCopy(FOnUndoResponeses);
    }

    /**
     * A way to start the new batch processing within the current connection.
     */
    public TSBKMIPStartProcessEvent getOnStartProcess() {
        // Fresh holder filled from the stored start-process event.
        TSBKMIPStartProcessEvent result = new TSBKMIPStartProcessEvent();
        FOnStartProcess.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies value into the stored start-process event.
     */
    public void setOnStartProcess(TSBKMIPStartProcessEvent value) {
        value.fpcDeepCopy(FOnStartProcess);
    }

    /**
     * A way to finalize the batch processing within the current connection.
     */
    public TSBKMIPFinishProcessEvent getOnFinishProcess() {
        // Fresh holder filled from the stored finish-process event.
        TSBKMIPFinishProcessEvent result = new TSBKMIPFinishProcessEvent();
        FOnFinishProcess.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies value into the stored finish-process event.
     */
    public void setOnFinishProcess(TSBKMIPFinishProcessEvent value) {
        value.fpcDeepCopy(FOnFinishProcess);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Create command.
     *
     * A derived component must provide a way to process the Create command.
     */
    public TSBKMIPCreateObjectEvent getOnCreateObject() {
        // Each getter below follows this pattern: a new holder filled from the stored event, so
        // the field is never handed out.
        TSBKMIPCreateObjectEvent result = new TSBKMIPCreateObjectEvent();
        FOnCreateObject.fpcDeepCopy(result);
        return result;
    }

    /**
     * Each setter below follows this pattern: value is copied into the existing field object,
     * which is never replaced, and value must not be null.
     */
    public void setOnCreateObject(TSBKMIPCreateObjectEvent value) {
        value.fpcDeepCopy(FOnCreateObject);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the CreateKeyPair command.
     *
     * Provides a way to process KMIP CreateKeyPair requests.
     */
    public TSBKMIPCreateKeyPairEvent getOnCreateKeyPair() {
        TSBKMIPCreateKeyPairEvent result = new TSBKMIPCreateKeyPairEvent();
        FOnCreateKeyPair.fpcDeepCopy(result);
        return result;
    }

    public void setOnCreateKeyPair(TSBKMIPCreateKeyPairEvent value) {
        value.fpcDeepCopy(FOnCreateKeyPair);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Register command.
     *
     * Provides a way to process KMIP Register requests.
     */
    public TSBKMIPRegisterObjectEvent getOnRegisterObject() {
        TSBKMIPRegisterObjectEvent result = new TSBKMIPRegisterObjectEvent();
        FOnRegisterObject.fpcDeepCopy(result);
        return result;
    }

    public void setOnRegisterObject(TSBKMIPRegisterObjectEvent value) {
        value.fpcDeepCopy(FOnRegisterObject);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Rekey command.
     *
     * Provides a way to process KMIP Rekey requests.
     */
    public TSBKMIPRekeyEvent getOnRekey() {
        TSBKMIPRekeyEvent result = new TSBKMIPRekeyEvent();
        FOnRekey.fpcDeepCopy(result);
        return result;
    }

    public void setOnRekey(TSBKMIPRekeyEvent value) {
        value.fpcDeepCopy(FOnRekey);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the RekeyKeyPair command.
     *
     * Provides a way to process KMIP RekeyKeyPair requests.
     */
    public TSBKMIPRekeyKeyPairEvent getOnRekeyKeyPair() {
        TSBKMIPRekeyKeyPairEvent result = new TSBKMIPRekeyKeyPairEvent();
        FOnRekeyKeyPair.fpcDeepCopy(result);
        return result;
    }

    public void setOnRekeyKeyPair(TSBKMIPRekeyKeyPairEvent value) {
        value.fpcDeepCopy(FOnRekeyKeyPair);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the DeriveKey command.
     *
     * Provides a way to process KMIP DeriveKey requests.
     */
    public TSBKMIPDeriveKeyEvent getOnDeriveKey() {
        TSBKMIPDeriveKeyEvent result = new TSBKMIPDeriveKeyEvent();
        FOnDeriveKey.fpcDeepCopy(result);
        return result;
    }

    public void setOnDeriveKey(TSBKMIPDeriveKeyEvent value) {
        value.fpcDeepCopy(FOnDeriveKey);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Certify command.
     *
     * Provides a way to process KMIP Certify requests.
     */
    public TSBKMIPCertifyEvent getOnCertify() {
        TSBKMIPCertifyEvent result = new TSBKMIPCertifyEvent();
        FOnCertify.fpcDeepCopy(result);
        return result;
    }

    public void setOnCertify(TSBKMIPCertifyEvent value) {
        value.fpcDeepCopy(FOnCertify);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the ReCertify command.
     *
     * Provides a way to process KMIP ReCertify requests.
     */
    public TSBKMIPReCertifyEvent getOnReCertify() {
        TSBKMIPReCertifyEvent result = new TSBKMIPReCertifyEvent();
        FOnReCertify.fpcDeepCopy(result);
        return result;
    }

    public void setOnReCertify(TSBKMIPReCertifyEvent value) {
        value.fpcDeepCopy(FOnReCertify);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Locate command.
     *
     * Provides a way to process KMIP Locate requests.
     */
    public TSBKMIPLocateEvent getOnLocate() {
        TSBKMIPLocateEvent result = new TSBKMIPLocateEvent();
        FOnLocate.fpcDeepCopy(result);
        return result;
    }

    public void setOnLocate(TSBKMIPLocateEvent value) {
        value.fpcDeepCopy(FOnLocate);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Check command.
     *
     * Provides a way to process KMIP Check requests.
     */
    public TSBKMIPCheckEvent getOnCheck() {
        TSBKMIPCheckEvent result = new TSBKMIPCheckEvent();
        FOnCheck.fpcDeepCopy(result);
        return result;
    }

    public void setOnCheck(TSBKMIPCheckEvent value) {
        value.fpcDeepCopy(FOnCheck);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the GetObject command.
     *
     * Provides a way to process KMIP Get requests.
     */
    public TSBKMIPGetObjectEvent getOnGetObject() {
        TSBKMIPGetObjectEvent result = new TSBKMIPGetObjectEvent();
        FOnGetObject.fpcDeepCopy(result);
        return result;
    }

    public void setOnGetObject(TSBKMIPGetObjectEvent value) {
        value.fpcDeepCopy(FOnGetObject);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the GetAttributes command.
     *
     * Provides a way to process KMIP GetAttributes requests.
     */
    public TSBKMIPGetAttributesEvent getOnGetAttributes() {
        TSBKMIPGetAttributesEvent result = new TSBKMIPGetAttributesEvent();
        FOnGetAttributes.fpcDeepCopy(result);
        return result;
    }

    public void setOnGetAttributes(TSBKMIPGetAttributesEvent value) {
        value.fpcDeepCopy(FOnGetAttributes);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the GetAttributeList command.
     *
     * Provides a way to process KMIP GetAttributeList requests.
     */
    public TSBKMIPGetAttributeListEvent getOnGetAttributeList() {
        TSBKMIPGetAttributeListEvent result = new TSBKMIPGetAttributeListEvent();
        FOnGetAttributeList.fpcDeepCopy(result);
        return result;
    }

    public void setOnGetAttributeList(TSBKMIPGetAttributeListEvent value) {
        value.fpcDeepCopy(FOnGetAttributeList);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the AddAttribute command.
     *
     * Provides a way to process KMIP AddAttribute requests.
     */
    public TSBKMIPAddAttributeEvent getOnAddAttribute() {
        TSBKMIPAddAttributeEvent result = new TSBKMIPAddAttributeEvent();
        FOnAddAttribute.fpcDeepCopy(result);
        return result;
    }

    public void setOnAddAttribute(TSBKMIPAddAttributeEvent value) {
        value.fpcDeepCopy(FOnAddAttribute);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the ModifyAttribute command.
     *
     * Provides a way to process KMIP ModifyAttribute requests.
     */
    public TSBKMIPModifyAttributeEvent getOnModifyAttribute() {
        TSBKMIPModifyAttributeEvent result = new TSBKMIPModifyAttributeEvent();
        FOnModifyAttribute.fpcDeepCopy(result);
        return result;
    }

    public void setOnModifyAttribute(TSBKMIPModifyAttributeEvent value) {
        value.fpcDeepCopy(FOnModifyAttribute);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the DeleteAttribute command.
     *
     * Provides a way to process KMIP DeleteAttribute requests.
     */
    public TSBKMIPDeleteAttributeEvent getOnDeleteAttribute() {
        TSBKMIPDeleteAttributeEvent result = new TSBKMIPDeleteAttributeEvent();
        FOnDeleteAttribute.fpcDeepCopy(result);
        return result;
    }

    public void setOnDeleteAttribute(TSBKMIPDeleteAttributeEvent value) {
        value.fpcDeepCopy(FOnDeleteAttribute);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the ObtainLease command.
     *
     * Provides a way to process KMIP ObtainLease requests.
     */
    public TSBKMIPObtainLeaseEvent getOnObtainLease() {
        TSBKMIPObtainLeaseEvent result = new TSBKMIPObtainLeaseEvent();
        FOnObtainLease.fpcDeepCopy(result);
        return result;
    }

    public void setOnObtainLease(TSBKMIPObtainLeaseEvent value) {
        value.fpcDeepCopy(FOnObtainLease);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the GetUsageAllocation command.
     *
     * Provides a way to process KMIP GetUsageAllocation requests.
     */
    public TSBKMIPGetUsageAllocationEvent getOnGetUsageAllocation() {
        TSBKMIPGetUsageAllocationEvent result = new TSBKMIPGetUsageAllocationEvent();
        FOnGetUsageAllocation.fpcDeepCopy(result);
        return result;
    }

    public void setOnGetUsageAllocation(TSBKMIPGetUsageAllocationEvent value) {
        value.fpcDeepCopy(FOnGetUsageAllocation);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the ActivateObject command.
     *
     * Provides a way to process KMIP Activate requests.
     */
    public TSBKMIPActivateObjectEvent getOnActivateObject() {
        TSBKMIPActivateObjectEvent result = new TSBKMIPActivateObjectEvent();
        FOnActivateObject.fpcDeepCopy(result);
        return result;
    }

    public void setOnActivateObject(TSBKMIPActivateObjectEvent value) {
        value.fpcDeepCopy(FOnActivateObject);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the RevokeObject command.
     *
     * Provides a way to process KMIP Revoke requests.
     */
    public TSBKMIPRevokeObjectEvent getOnRevokeObject() {
        TSBKMIPRevokeObjectEvent result = new TSBKMIPRevokeObjectEvent();
        FOnRevokeObject.fpcDeepCopy(result);
        return result;
    }

    public void setOnRevokeObject(TSBKMIPRevokeObjectEvent value) {
        value.fpcDeepCopy(FOnRevokeObject);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the DestroyObject command.
     *
     * Provides a way to process KMIP Destroy requests.
     */
    public TSBKMIPDestroyObjectEvent getOnDestroyObject() {
        TSBKMIPDestroyObjectEvent result = new TSBKMIPDestroyObjectEvent();
        FOnDestroyObject.fpcDeepCopy(result);
        return result;
    }

    public void setOnDestroyObject(TSBKMIPDestroyObjectEvent value) {
        value.fpcDeepCopy(FOnDestroyObject);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the ArchiveObject command.
     *
     * Provides a way to process KMIP Archive requests.
     */
    public TSBKMIPArchiveObjectEvent getOnArchiveObject() {
        TSBKMIPArchiveObjectEvent result = new TSBKMIPArchiveObjectEvent();
        FOnArchiveObject.fpcDeepCopy(result);
        return result;
    }

    public void setOnArchiveObject(TSBKMIPArchiveObjectEvent value) {
        value.fpcDeepCopy(FOnArchiveObject);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the RecoverObject command.
     *
     * Provides a way to process KMIP Recover requests.
     */
    public TSBKMIPRecoverObjectEvent getOnRecoverObject() {
        TSBKMIPRecoverObjectEvent result = new TSBKMIPRecoverObjectEvent();
        FOnRecoverObject.fpcDeepCopy(result);
        return result;
    }

    public void setOnRecoverObject(TSBKMIPRecoverObjectEvent value) {
        value.fpcDeepCopy(FOnRecoverObject);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Validate command.
     *
     * Provides a way to process KMIP Validate requests.
     */
    public TSBKMIPValidateEvent getOnValidate() {
        TSBKMIPValidateEvent result = new TSBKMIPValidateEvent();
        FOnValidate.fpcDeepCopy(result);
        return result;
    }

    public void setOnValidate(TSBKMIPValidateEvent value) {
        value.fpcDeepCopy(FOnValidate);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Query command.
     *
     * Provides a way to process KMIP Query requests.
     */
    public TSBKMIPQueryEvent getOnQuery() {
        TSBKMIPQueryEvent result = new TSBKMIPQueryEvent();
        FOnQuery.fpcDeepCopy(result);
        return result;
    }

    public void setOnQuery(TSBKMIPQueryEvent value) {
        value.fpcDeepCopy(FOnQuery);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the DiscoverVersions command.
     *
     * Provides a way to process KMIP DiscoverVersions requests.
     */
    public TSBKMIPDiscoverVersionsEvent getOnDiscoverVersions() {
        TSBKMIPDiscoverVersionsEvent result = new TSBKMIPDiscoverVersionsEvent();
        FOnDiscoverVersions.fpcDeepCopy(result);
        return result;
    }

    public void setOnDiscoverVersions(TSBKMIPDiscoverVersionsEvent value) {
        value.fpcDeepCopy(FOnDiscoverVersions);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Cancel command.
     *
     * Provides a way to process KMIP Cancel requests.
     */
    public TSBKMIPCancelEvent getOnCancel() {
        TSBKMIPCancelEvent result = new TSBKMIPCancelEvent();
        FOnCancel.fpcDeepCopy(result);
        return result;
    }

    public void setOnCancel(TSBKMIPCancelEvent value) {
        value.fpcDeepCopy(FOnCancel);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Poll command.
     *
     * Provides a way to process KMIP Poll requests.
     */
    public TSBKMIPPollEvent getOnPoll() {
        TSBKMIPPollEvent result = new TSBKMIPPollEvent();
        FOnPoll.fpcDeepCopy(result);
        return result;
    }

    public void setOnPoll(TSBKMIPPollEvent value) {
        value.fpcDeepCopy(FOnPoll);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Encrypt command.
     *
     * Provides a way to process KMIP Encrypt requests.
     */
    public TSBKMIPEncryptEvent getOnEncrypt() {
        TSBKMIPEncryptEvent result = new TSBKMIPEncryptEvent();
        FOnEncrypt.fpcDeepCopy(result);
        return result;
    }

    public void setOnEncrypt(TSBKMIPEncryptEvent value) {
        value.fpcDeepCopy(FOnEncrypt);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Decrypt command.
     *
     * Provides a way to process KMIP Decrypt requests.
     */
    public TSBKMIPDecryptEvent getOnDecrypt() {
        TSBKMIPDecryptEvent result = new TSBKMIPDecryptEvent();
        FOnDecrypt.fpcDeepCopy(result);
        return result;
    }

    public void setOnDecrypt(TSBKMIPDecryptEvent value) {
        value.fpcDeepCopy(FOnDecrypt);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Sign command.
     *
     * Provides a way to process KMIP Sign requests.
     */
    public TSBKMIPSignEvent getOnSign() {
        TSBKMIPSignEvent result = new TSBKMIPSignEvent();
        FOnSign.fpcDeepCopy(result);
        return result;
    }

    public void setOnSign(TSBKMIPSignEvent value) {
        value.fpcDeepCopy(FOnSign);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the SignatureVerify command.
     *
     * Provides a way to process KMIP SignatureVerify requests.
     */
    public TSBKMIPSignatureVerifyEvent getOnSignatureVerify() {
        TSBKMIPSignatureVerifyEvent result = new TSBKMIPSignatureVerifyEvent();
        FOnSignatureVerify.fpcDeepCopy(result);
        return result;
    }

    public void setOnSignatureVerify(TSBKMIPSignatureVerifyEvent value) {
        value.fpcDeepCopy(FOnSignatureVerify);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the MAC command.
     *
     * Provides a way to process KMIP MAC requests.
     */
    public TSBKMIPMACEvent getOnMAC() {
        TSBKMIPMACEvent result = new TSBKMIPMACEvent();
        FOnMAC.fpcDeepCopy(result);
        return result;
    }

    public void setOnMAC(TSBKMIPMACEvent value) {
        value.fpcDeepCopy(FOnMAC);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the MACVerify command.
     *
     * Provides a way to process KMIP MACVerify requests.
     */
    public TSBKMIPMACVerifyEvent getOnMACVerify() {
        TSBKMIPMACVerifyEvent result = new TSBKMIPMACVerifyEvent();
        FOnMACVerify.fpcDeepCopy(result);
        return result;
    }

    public void setOnMACVerify(TSBKMIPMACVerifyEvent value) {
        value.fpcDeepCopy(FOnMACVerify);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the RNGRetrieve command.
     *
     * Provides a way to process KMIP RNGRetrieve requests.
     */
    public TSBKMIPRNGRetrieveEvent getOnRNGRetrieve() {
        TSBKMIPRNGRetrieveEvent result = new TSBKMIPRNGRetrieveEvent();
        FOnRNGRetrieve.fpcDeepCopy(result);
        return result;
    }

    public void setOnRNGRetrieve(TSBKMIPRNGRetrieveEvent value) {
        value.fpcDeepCopy(FOnRNGRetrieve);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the RNGSeed command.
     *
     * Provides a way to process KMIP RNGSeed requests.
     */
    public TSBKMIPRNGSeedEvent getOnRNGSeed() {
        TSBKMIPRNGSeedEvent result = new TSBKMIPRNGSeedEvent();
        FOnRNGSeed.fpcDeepCopy(result);
        return result;
    }

    public void setOnRNGSeed(TSBKMIPRNGSeedEvent value) {
        value.fpcDeepCopy(FOnRNGSeed);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the Hash command.
     *
     * Provides a way to process KMIP Hash requests.
     */
    public TSBKMIPHashEvent getOnHash() {
        TSBKMIPHashEvent result = new TSBKMIPHashEvent();
        FOnHash.fpcDeepCopy(result);
        return result;
    }

    public void setOnHash(TSBKMIPHashEvent value) {
        value.fpcDeepCopy(FOnHash);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the CreateSplitKey command.
     *
     * Provides a way to process KMIP CreateSplitKey requests.
     */
    public TSBKMIPCreateSplitKeyEvent getOnCreateSplitKey() {
        TSBKMIPCreateSplitKeyEvent result = new TSBKMIPCreateSplitKeyEvent();
        FOnCreateSplitKey.fpcDeepCopy(result);
        return result;
    }

    public void setOnCreateSplitKey(TSBKMIPCreateSplitKeyEvent value) {
        value.fpcDeepCopy(FOnCreateSplitKey);
    }

    /**
     * An inheritor of the TElKMIPServer class must provide a way to process the JoinSplitKey command.
     *
     * Provides a way to process KMIP JoinSplitKey requests.
     */
    public TSBKMIPJoinSplitKeyEvent getOnJoinSplitKey() {
        TSBKMIPJoinSplitKeyEvent result = new TSBKMIPJoinSplitKeyEvent();
        FOnJoinSplitKey.fpcDeepCopy(result);
        return result;
    }

    public void setOnJoinSplitKey(TSBKMIPJoinSplitKeyEvent value) {
        value.fpcDeepCopy(FOnJoinSplitKey);
    }


    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
