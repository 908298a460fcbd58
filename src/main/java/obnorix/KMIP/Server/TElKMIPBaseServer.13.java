package obnorix.KMIP.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPActivateRequest;
import obnorix.KMIP.TElKMIPAddAttributeRequest;
import obnorix.KMIP.TElKMIPArchiveRequest;
import obnorix.KMIP.TElKMIPBatchItemFactory;
import obnorix.KMIP.TElKMIPCancelRequest;
import obnorix.KMIP.TElKMIPCertifyRequest;
import obnorix.KMIP.TElKMIPCheckRequest;
import obnorix.KMIP.TElKMIPCreateKeyPairRequest;
import obnorix.KMIP.TElKMIPCreateRequest;
import obnorix.KMIP.TElKMIPCreateSplitKeyRequest;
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
import obnorix.KMIP.TElKMIPRequestMessage;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPRevokeRequest;
import obnorix.KMIP.TElKMIPSignRequest;
import obnorix.KMIP.TElKMIPSignatureVerifyRequest;
import obnorix.KMIP.TElKMIPValidateRequest;

/**
 * Base for a KMIP server. process() turns one request message into one response message, and
 * subclasses supply the do* hooks that authenticate, authorize and carry out each batch item.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
    /**
     * Set anew by every process() call: true only when the batch error continuation option is 2
     * and batch order is requested.
     */
    protected boolean FCanUseIDPlaceholder;
    /**
     * Emptied at the start of every message, so a value left by one message is never seen by the
     * next.
     */
    protected String FIDPlaceholder;

    /**
     * Stays 0.0 until process() copies in the version of the message being handled.
     */
    protected TElKMIPProtocolVersion FRequestProtocolVersion = new TElKMIPProtocolVersion(0,0);
    protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

    /**
     * Holds the factory-made copies of the current message's batch items. It is cleared per
     * message, so the copy of batch item i sits at index i.
     */
    protected ArrayList FRequests = new ArrayList();

    protected long FConnectionId = 0;

    protected boolean FReadOnly = false;

    /**
     * The index is the batch item position in the current message. Items after an early stop were
     * never added, so only indexes up to the stopping item are filled.
     */
    public final TElKMIPRequestBatchItem getRequestItem(int index)
    {
        return getRequests(index);
    }

    public void setConnectionId(long value)
    {
        FConnectionId = value;
    }

    public void setReadOnly(boolean value)
    {
        FReadOnly = value;
    }

    /**
     * Handles one request message and returns a new response object. Any failure before the batch
     * loop leaves a single failure item, with operation 0, as the status passed to
     * doFinishProcess.
     */
    public TElKMIPResponseMessage process(TElKMIPRequestMessage message)
    {
        TSBInteger operationStatus = new TSBInteger();
        TSBBoolean validAuth = new TSBBoolean();
        TSBBoolean canExecute = new TSBBoolean();

        TElDumper dmp = SBDumper.Dumper;
        if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
        {
            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Process request from client");
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "TimeStamp: " + SBDateUtils.dateTimeToString(message.getTimeStamp()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Load Result: " + SBStrUtils.intToStr(message.getLoadResult()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Load Error Message: " + message.getLoadErrorMessage());
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Maximum Response Size: " + SBStrUtils.intToStr(message.getMaximumResponseSize()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Asynchronous Indicator: " + SBUtils.sbBoolToStr(message.getAsynchronousIndicator()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Attestation Capable Indicator: " + SBUtils.sbBoolToStr(message.getAttestationCapableIndicator()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Batch Error Continuation Option: " + SBStrUtils.intToStr(message.getBatchErrorContinuationOption()));
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Batch Order Option: " + SBUtils.sbBoolToStr(message.getBatchOrderOption()));
            }
            SBKMIPCommon.dumperKMIPCredentials(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", message.getAuthentications());
            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Batch Count: " + SBStrUtils.intToStr(message.getBatchCount()));
        }

        // Checked before any state is reset, so an uninitialized server throws and leaves the
        // previous response untouched.
        if (!FResponseMessage.getProtocolVersion().isSet())
        {

            throw new EElKMIPError("Server must be initialized");
        }

        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
        FIDPlaceholder = "";
        // Placeholder IDs are allowed only for ordered batches that use continuation option 2. Any
        // other combination turns them off for this message.
        if ((message.getBatchErrorContinuationOption() == 2) && message.getBatchOrderOption())
        {

            FCanUseIDPlaceholder = true;
        }
        else
        {

            FCanUseIDPlaceholder = false;
        }

        // The response items, the time stamp and the stored requests are all reset before
        // doStartProcess, so that hook sees an empty batch for this message.
        FResponseMessage.clearBatchItems();
        FResponseMessage.setTimeStamp(SBDateUtils.dateTimeNow());
        clearRequests();

        // This copy is compared with the server's version next. Items run only when the load
        // result is neither 3 nor 5, the major versions are equal, and the load result is not 2
        // with equal minor versions. A load result of 2 with a different minor version still runs.
        FRequestProtocolVersion.assign(message.getProtocolVersion());

        dmp = SBDumper.Dumper;
        if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
        {

            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoStartProcess");
        }

        // Initialize processing
        doStartProcess();

        // if shouldn't do anything - that's it
        if ((message.getLoadResult() != 3) && (message.getLoadResult() != 5) && (FResponseMessage.getProtocolVersion().getMajor() == FRequestProtocolVersion.getMajor()) && ((message.getLoadResult() != 2) || (FResponseMessage.getProtocolVersion().getMinor() != FRequestProtocolVersion.getMinor())))
        {

            dmp = SBDumper.Dumper;
            if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
            {

                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoAuthenticationValidate");
            }

            // check the authentication data
            TSBBoolean.assign(false).fpcDeepCopy(validAuth);
            // validAuth was preset to false, so an override that never sets it rejects the whole
            // message with reason 3 and no batch item runs.
            doAuthenticationValidate(message.getAuthentications(), validAuth);
            if (TSBBoolean.assign(validAuth))
            {

                TElKMIPBatchItemFactory requestFactory = new TElKMIPBatchItemFactory();
                    try
                    {
                    // A batch count of 0 runs no items and leaves the status at 0. Each item is
                    // first copied into FRequests through the factory, then checked by
                    // checkRequestOperation. Any nonzero result skips dispatch and goes to the
                    // continuation handling below.
                    for( int i = 0; i <= message.getBatchCount() - 1; i++ )
                    {

                        // Add a request

                        // Fill new request
                        getRequests(FRequests.add(requestFactory.createRequestInstance(message.getBatchItem(i).getOperation(), true))).assign(message.getBatchItem(i));

                        // check the common params that each request must have
                        TSBInteger.assign(checkRequestOperation(message.getBatchItem(i))).fpcDeepCopy(operationStatus);

                        // act according to what's in it
                        if (TSBInteger.equal(operationStatus, 0))
                        {

                            dmp = SBDumper.Dumper;
                            if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
                            {

                                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoRequest");
                            }

                            // canExecute is preset to false, so the item is refused with reason 12
                            // unless doOperationAttempt explicitly sets it to true.
                            TSBBoolean.assign(false).fpcDeepCopy(canExecute);
                            doOperationAttempt(message.getBatchItem(i).getOperation(), message.getAuthentications(), canExecute);
                            if (TSBBoolean.not(canExecute))
                            {

                                TSBInteger.assign(failureResponse(message.getBatchItem(i).getOperation(), 12, "Rejected by user", message.getBatchItem(i).getUniqueID(), null)).fpcDeepCopy(operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCreateRequest)
                            {

                                // instanceof also matches subclasses, so a request type that
                                // derives from one tested earlier in this chain would go to the
                                // earlier handler. Keep more specific types first. Each handler
                                // reports failure by writing a nonzero value into operationStatus.
                                doCreateObject((TElKMIPCreateRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCreateKeyPairRequest)
                            {

                                doCreateKeyPair((TElKMIPCreateKeyPairRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRegisterRequest)
                            {

                                doRegisterObject((TElKMIPRegisterRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRekeyRequest)
                            {

                                doRekey((TElKMIPRekeyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRekeyKeyPairRequest)
                            {

                                doRekeyKeyPair((TElKMIPRekeyKeyPairRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPDeriveKeyRequest)
                            {

                                doDeriveKey((TElKMIPDeriveKeyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCertifyRequest)
                            {

                                doCertify((TElKMIPCertifyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPReCertifyRequest)
                            {

                                doReCertify((TElKMIPReCertifyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPLocateRequest)
                            {

                                doLocate((TElKMIPLocateRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCheckRequest)
                            {

                                doCheck((TElKMIPCheckRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPGetRequest)
                            {

                                doGetObject((TElKMIPGetRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPGetAttributesRequest)
                            {

                                doGetAttributes((TElKMIPGetAttributesRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPGetAttributeListRequest)
                            {

                                doGetAttributeList((TElKMIPGetAttributeListRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPAddAttributeRequest)
                            {

                                doAddAttribute((TElKMIPAddAttributeRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPModifyAttributeRequest)
                            {

                                doModifyAttribute((TElKMIPModifyAttributeRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPDeleteAttributeRequest)
                            {

                                doDeleteAttribute((TElKMIPDeleteAttributeRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPObtainLeaseRequest)
                            {

                                doObtainLease((TElKMIPObtainLeaseRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPGetUsageAllocationRequest)
                            {

                                doGetUsageAllocation((TElKMIPGetUsageAllocationRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPActivateRequest)
                            {

                                doActivateObject((TElKMIPActivateRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRevokeRequest)
                            {

                                doRevokeObject((TElKMIPRevokeRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPDestroyRequest)
                            {

                                doDestroyObject((TElKMIPDestroyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPArchiveRequest)
                            {

                                doArchiveObject((TElKMIPArchiveRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRecoverRequest)
                            {

                                doRecoverObject((TElKMIPRecoverRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPValidateRequest)
                            {

                                doValidate((TElKMIPValidateRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPQueryRequest)
                            {

                                doQuery((TElKMIPQueryRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPDiscoverVersionsRequest)
                            {

                                doDiscoverVersions((TElKMIPDiscoverVersionsRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCancelRequest)
                            {

                                doCancel((TElKMIPCancelRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPPollRequest)
                            {

                                doPoll((TElKMIPPollRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPEncryptRequest)
                            {

                                doEncrypt((TElKMIPEncryptRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPDecryptRequest)
                            {

                                doDecrypt((TElKMIPDecryptRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPSignRequest)
                            {

                                doSign((TElKMIPSignRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPSignatureVerifyRequest)
                            {

                                doSignatureVerify((TElKMIPSignatureVerifyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPMACRequest)
                            {

                                doMAC((TElKMIPMACRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPMACVerifyRequest)
                            {

                                doMACVerify((TElKMIPMACVerifyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRNGRetrieveRequest)
                            {

                                doRNGRetrieve((TElKMIPRNGRetrieveRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPRNGSeedRequest)
                            {

                                doRNGSeed((TElKMIPRNGSeedRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPHashRequest)
                            {

                                doHash((TElKMIPHashRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPCreateSplitKeyRequest)
                            {

                                doCreateSplitKey((TElKMIPCreateSplitKeyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else if (message.getBatchItem(i) instanceof TElKMIPJoinSplitKeyRequest)
                            {

                                doJoinSplitKey((TElKMIPJoinSplitKeyRequest)message.getBatchItem(i), operationStatus);
                            }
                            else
                            {

                                // A request class with no branch above gets reason 5 and is
                                // treated like any other failed item by the continuation rule.
                                TSBInteger.assign(failureResponse(message.getBatchItem(i).getOperation(), 5, "Unknown Operation", message.getBatchItem(i).getUniqueID(), null)).fpcDeepCopy(operationStatus);
                            }

                        }

                        // A failed item is followed by the next one only under continuation option
                        // 1. Option 3 calls doUndoResponeses and then stops. Any other value stops
                        // at once. After a stop the remaining items get no response and are not
                        // added to FRequests.
                        if ((TSBInteger.not_equal(operationStatus, 0) && (message.getBatchErrorContinuationOption() != 1)))
                        {

                            if (message.getBatchErrorContinuationOption() != 3)
                            {

                                break;
                            }

                            doUndoResponeses(FResponseMessage);
                            break;
                        }

                        // Restore success to process next request
                        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
                    }

                }
                catch (Exception e)
                {
                    dmp = SBDumper.Dumper;
                    if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
                    {

                        dmp.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", e.getMessage());
                    }

                    // An exception from any item or hook ends the whole batch. It becomes one
                    // failure with operation 0, reason 4 and the exception text, and later items
                    // are never processed.
                    TSBInteger.assign(failureResponse(0, 4, e.getMessage(), null, null)).fpcDeepCopy(operationStatus);
                }
                finally
                {

                    // The factory is released whether the loop ends normally, through a break, or
                    // through an exception.
                    SBUtils.freeAndNil(new Object[] {requestFactory});
                }

            }
            else
            {

                // No batch item runs when authentication fails. The response carries only this
                // reason 3 failure.
                TSBInteger.assign(failureResponse(0, 3, "Error checking authentication", null, null)).fpcDeepCopy(operationStatus);
            }

        }
        else
        {

            // Reached for load result 5 or 3, for a major version different from the server's, or
            // for load result 2 with equal minor versions.
            if (message.getLoadResult() == 5)
            {

                TSBInteger.assign(failureResponse(0, 4, "Message cannot be parsed", null, null)).fpcDeepCopy(operationStatus);
            }
            else if (message.getLoadResult() == 3)
            {

                TSBInteger.assign(failureResponse(0, 4, "The same field is contained in a header/batch item/payload more than once", null, null)).fpcDeepCopy(operationStatus);
            }
            else if (message.getLoadResult() != 2)
            {

                // Any load result other than 2, 3 or 5 gets here only because the major versions
                // differ.
                TSBInteger.assign(failureResponse(0, 4, "Protocol major version mismatch", null, null)).fpcDeepCopy(operationStatus);
            }
            else
            {

                // A load result of 2 ends up here, with the loader's own error text and reason 7,
                // even when the major versions also differ.
                TSBInteger.assign(failureResponse(0, 7, message.getLoadErrorMessage(), null, null)).fpcDeepCopy(operationStatus);
            }

        }

        dmp = SBDumper.Dumper;
        if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
        {

            // operationStatus.value is whatever the last failing step wrote, or 0 after a full
            // batch.
            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Calling DoFinishProcess with OperationStatus = " + SBStrUtils.intToStr(operationStatus.value));
        }

        // Finish processing
        doFinishProcess(operationStatus.value);

        dmp = SBDumper.Dumper;
        if ((dmp != null && dmp.getLevel().fpcOrdinal() != 0))
        {

            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Response message:");
            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "TimeStamp: " + SBDateUtils.dateTimeToString(FResponseMessage.getTimeStamp()));
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce ID:");
                // A missing nonce ID or value is logged with length 0 instead of reading the
                // length of a null array.
                dmp.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getID(), 0, (FResponseMessage.getNonce().getID() == null)?0:FResponseMessage.getNonce().getID().length);
            }
             {
                dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce Value:");
                dmp.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getValue(), 0, (FResponseMessage.getNonce().getValue() == null)?0:FResponseMessage.getNonce().getValue().length);
            }
            // This logs the request's batch count, not the number of items in the response.
            dmp.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "" + "" + "Batch Count: " + SBStrUtils.intToStr(message.getBatchCount()));
        }

        // The caller gets a separate object filled through assign instead of FResponseMessage
        // itself, because the next process() call clears and refills FResponseMessage.
        TElKMIPResponseMessage result = new TElKMIPResponseMessage();
        result.assign(FResponseMessage);

        return result;
    }

}
