package obnorix.KMIPServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPActivateRequest;
import obnorix.KMIPCommon.TElKMIPAddAttributeRequest;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;
import obnorix.KMIPCommon.TElKMIPBatchItemFactory;
import obnorix.KMIPCommon.TElKMIPCancelRequest;
import obnorix.KMIPCommon.TElKMIPCertifyRequest;
import obnorix.KMIPCommon.TElKMIPCheckRequest;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPCreateRequest;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyRequest;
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
import obnorix.KMIPCommon.TElKMIPModifyAttributeRequest;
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
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPValidateRequest;

/**
 * Abstract base for a KMIP server. Subclasses supply the do* handlers, and process() builds one
 * response from them. Every call to process() resets and refills the fields below, so calls must
 * not overlap on one instance.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {
  /**
   * Holds one request instance per batch item handled in the last process() call. It is cleared at
   * the start of each call, so getRequest() only sees the current batch.
   */
  protected ArrayList FRequests = new ArrayList();
  /**
   * True only when the batch error continuation option is 2 and the batch order option is set. It
   * is recomputed on every call.
   */
  protected boolean FCanUseIDPlaceholder;
  /**
   * Reset to an empty string at the start of every process() call, so a placeholder never carries
   * over from an earlier batch.
   */
  protected String FIDPlaceholder;
  /**
   * Starts as 0.0 and is overwritten with the request's version before any handler runs.
   */
  protected TElKMIPProtocolVersion FRequestProtocolVersion = new TElKMIPProtocolVersion(0, 0);
  /**
   * Shared response under construction. Its protocol version must be set before process() is
   * called, because that version is compared with each request's.
   */
  protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

  /*
   * Processes a client request message: validates it, dispatches each batch item to its
   * handler and returns a copy of the built response.
   */
  public TElKMIPResponseMessage process(TElKMIPRequestMessage msg) {
    TSBBoolean success = new TSBBoolean();
    TSBBoolean checkRes = new TSBBoolean();
    TSBBoolean reqRes = new TSBBoolean();
    String err = "";
    int errcode = 0;
    TElKMIPBatchItemFactory factory = null;

    // Debug output only runs when a dumper is installed and its level ordinal is not zero. The
    // same guard protects every dump below, including the credential dump.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Process request from client");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "TimeStamp: " + SBUtils.dateTimeToString(msg.getTimeStamp()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Load Result: " + SBStrUtils.intToStr(msg.getLoadResult()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Load Error Message: " + msg.getLoadErrorMessage());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Maximum Response Size: " + SBStrUtils.intToStr(msg.getMaximumResponseSize()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Asynchronous Indicator: " + SBUtils.sbBoolToStr(msg.getAsynchronousIndicator()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Attestation Capable Indicator: " + SBUtils.sbBoolToStr(msg.getAttestationCapableIndicator()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Error Continuation Option: " + SBStrUtils.intToStr(msg.getBatchErrorContinuationOption()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Order Option: " + SBUtils.sbBoolToStr(msg.getBatchOrderOption()));
      SBKMIPCommon.dumperKMIPCredentials(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", msg.getAuthentications());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Count: " + SBStrUtils.intToStr(msg.getBatchCount()));
    }

    // This throws before any per-call state is reset. The previous response, requests and
    // placeholder stay as they were, and doFinishProcess is not called.
    if (!FResponseMessage.getProtocolVersion().isSet())
      throw new EElKMIPError("Server must be initialized");

    // Success starts true, so a batch with zero items reaches doFinishProcess with true.
    TSBBoolean.assign(true).fpcDeepCopy(success);
    FIDPlaceholder = "";
    if ((msg.getBatchErrorContinuationOption() == 2) &&
        (msg.getBatchOrderOption()))
      FCanUseIDPlaceholder = true;
    else
      FCanUseIDPlaceholder = false;

    // The response object is reused across calls, so items from the previous batch must be removed
    // before new failures or results are added.
    FResponseMessage.clearBatchItems();

    FResponseMessage.setTimeStamp(SBUtils.dateTimeNow());

    clearRequests();
    // Taken from the request before doStartProcess, so the hook and every handler see the client's
    // version.
    FRequestProtocolVersion.assign(msg.getProtocolVersion());

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoStartProcess");

    doStartProcess();
    // The message is rejected as a whole when the load result is 3 or 5, when the major versions
    // differ, or when the load result is 2 and the minor versions are equal. For example, a server
    // at 1.4 receiving a 2.0 request is rejected for the major mismatch.
    if ((msg.getLoadResult() == 3) ||
        (msg.getLoadResult() == 5) ||
        ((FResponseMessage.getProtocolVersion().getMajor() != FRequestProtocolVersion.getMajor()) ||
        ((msg.getLoadResult() == 2) &&
        (FResponseMessage.getProtocolVersion().getMinor() == FRequestProtocolVersion.getMinor())))) {
      // The checks run in this order, so the load result wins over the version check. A request
      // with load result 2 and a different major version gets code 7 with the load error text, not
      // the mismatch message.
      if (msg.getLoadResult() == 5) {
        errcode = 4;
        err = "Message cannot be parsed";
      } else
        if (msg.getLoadResult() == 3) {
          errcode = 4;
          err = "The same field is contained in a header/batch item/payload more than once";
        } else
          if (msg.getLoadResult() == 2) {
            err = msg.getLoadErrorMessage();
            errcode = 7;
          } else {
            errcode = 4;
            err = "Protocol major version mismatch";
          }
      // Operation 0 marks a message-level failure that is not tied to any batch item. No batch
      // item is processed on this path.
      failureResponse(0, errcode, err, null, null);
      TSBBoolean.assign(false).fpcDeepCopy(success);
    } else {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoAuthenticationValidate");

      // Preset to false, so the handler must set it to true to accept the credentials. If the
      // handler leaves it untouched, authentication fails with code 3.
      TSBBoolean.assign(false).fpcDeepCopy(checkRes);
      doAuthenticationValidate(msg.getAuthentications(), checkRes);
      if (TSBBoolean.assign(checkRes)) {
        // Set before the loop so any exception thrown while handling items is reported with code
        // 4.
        errcode = 4;
        factory = new TElKMIPBatchItemFactory();
        try {
          for (int i = 0, stop = msg.getBatchCount() - 1; i <= stop; i++) {
            // A request instance is created and filled for every item reached, even one that then
            // fails its check or is unknown. This keeps FRequests in step with the batch items
            // processed so far.
            getRequests(FRequests.add_2(factory.createRequestInstance(msg.getBatchItem(i).getOperation(), true))).assign(msg.getBatchItem(i));
            // An item that fails this check is not dispatched and counts as failed under the
            // continuation rule below.
            if (!checkRequestOperation(msg.getBatchItem(i)))
              TSBBoolean.assign(false).fpcDeepCopy(success);
            else {
              if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoRequest");

              // Preset to false, so the handler rejects the item only by setting this to true. A
              // rejection is reported with code 12.
              TSBBoolean.assign(false).fpcDeepCopy(reqRes);
              doRequest(msg.getBatchItem(i).getOperation(), msg.getAuthentications(), reqRes);
              if (TSBBoolean.assign(reqRes))
                failureResponse(msg.getBatchItem(i).getOperation(), 12, "Rejected by user", null, null);
              else {
                // Dispatch uses the runtime class of the batch item, and the first matching branch
                // wins. A new request type needs its own branch here, otherwise it falls through
                // to "Unknown Operation". Each handler gets the shared success flag to clear when
                // it fails.
                if (msg.getBatchItem(i) instanceof TElKMIPCreateRequest)
                  doCreateObject((TElKMIPCreateRequest) (msg.getBatchItem(i)), success);
                else
                  if (msg.getBatchItem(i) instanceof TElKMIPCreateKeyPairRequest)
                    doCreateKeyPair((TElKMIPCreateKeyPairRequest) (msg.getBatchItem(i)), success);
                  else
                    if (msg.getBatchItem(i) instanceof TElKMIPRegisterRequest)
                      doRegisterObject((TElKMIPRegisterRequest) (msg.getBatchItem(i)), success);
                    else
                      if (msg.getBatchItem(i) instanceof TElKMIPRekeyRequest)
                        doRekey((TElKMIPRekeyRequest) (msg.getBatchItem(i)), success);
                      else
                        if (msg.getBatchItem(i) instanceof TElKMIPRekeyKeyPairRequest)
                          doRekeyKeyPair((TElKMIPRekeyKeyPairRequest) (msg.getBatchItem(i)), success);
                        else
                          if (msg.getBatchItem(i) instanceof TElKMIPDeriveKeyRequest)
                            doDeriveKey((TElKMIPDeriveKeyRequest) (msg.getBatchItem(i)), success);
                          else
                            if (msg.getBatchItem(i) instanceof TElKMIPCertifyRequest)
                              doCertify((TElKMIPCertifyRequest) (msg.getBatchItem(i)), success);
                            else
                              if (msg.getBatchItem(i) instanceof TElKMIPReCertifyRequest)
                                doReCertify((TElKMIPReCertifyRequest) (msg.getBatchItem(i)), success);
                              else
                                if (msg.getBatchItem(i) instanceof TElKMIPLocateRequest)
                                  doLocate((TElKMIPLocateRequest) (msg.getBatchItem(i)), success);
                                else
                                  if (msg.getBatchItem(i) instanceof TElKMIPCheckRequest)
                                    doCheck((TElKMIPCheckRequest) (msg.getBatchItem(i)), success);
                                  else
                                    if (msg.getBatchItem(i) instanceof TElKMIPGetRequest)
                                      doGetObject((TElKMIPGetRequest) (msg.getBatchItem(i)), success);
                                    else
                                      if (msg.getBatchItem(i) instanceof TElKMIPGetAttributesRequest)
                                        doGetAttributes((TElKMIPGetAttributesRequest) (msg.getBatchItem(i)), success);
                                      else
                                        if (msg.getBatchItem(i) instanceof TElKMIPGetAttributeListRequest)
                                          doGetAttributeList((TElKMIPGetAttributeListRequest) (msg.getBatchItem(i)), success);
                                        else
                                          if (msg.getBatchItem(i) instanceof TElKMIPAddAttributeRequest)
                                            doAddAttribute((TElKMIPAddAttributeRequest) (msg.getBatchItem(i)), success);
                                          else
                                            if (msg.getBatchItem(i) instanceof TElKMIPModifyAttributeRequest)
                                              doModifyAttribute((TElKMIPModifyAttributeRequest) (msg.getBatchItem(i)), success);
                                            else
                                              if (msg.getBatchItem(i) instanceof TElKMIPDeleteAttributeRequest)
                                                doDeleteAttribute((TElKMIPDeleteAttributeRequest) (msg.getBatchItem(i)), success);
                                              else
                                                if (msg.getBatchItem(i) instanceof TElKMIPObtainLeaseRequest)
                                                  doObtainLease((TElKMIPObtainLeaseRequest) (msg.getBatchItem(i)), success);
                                                else
                                                  if (msg.getBatchItem(i) instanceof TElKMIPGetUsageAllocationRequest)
                                                    doGetUsageAllocation((TElKMIPGetUsageAllocationRequest) (msg.getBatchItem(i)), success);
                                                  else
                                                    if (msg.getBatchItem(i) instanceof TElKMIPActivateRequest)
                                                      doActivateObject((TElKMIPActivateRequest) (msg.getBatchItem(i)), success);
                                                    else
                                                      if (msg.getBatchItem(i) instanceof TElKMIPRevokeRequest)
                                                        doRevokeObject((TElKMIPRevokeRequest) (msg.getBatchItem(i)), success);
                                                      else
                                                        if (msg.getBatchItem(i) instanceof TElKMIPDestroyRequest)
                                                          doDestroyObject((TElKMIPDestroyRequest) (msg.getBatchItem(i)), success);
                                                        else
                                                          if (msg.getBatchItem(i) instanceof TElKMIPArchiveRequest)
                                                            doArchiveObject((TElKMIPArchiveRequest) (msg.getBatchItem(i)), success);
                                                          else
                                                            if (msg.getBatchItem(i) instanceof TElKMIPRecoverRequest)
                                                              doRecoverObject((TElKMIPRecoverRequest) (msg.getBatchItem(i)), success);
                                                            else
                                                              if (msg.getBatchItem(i) instanceof TElKMIPValidateRequest)
                                                                doValidate((TElKMIPValidateRequest) (msg.getBatchItem(i)), success);
                                                              else
                                                                if (msg.getBatchItem(i) instanceof TElKMIPQueryRequest)
                                                                  doQuery((TElKMIPQueryRequest) (msg.getBatchItem(i)), success);
                                                                else
                                                                  if (msg.getBatchItem(i) instanceof TElKMIPDiscoverVersionsRequest)
                                                                    doDiscoverVersions((TElKMIPDiscoverVersionsRequest) (msg.getBatchItem(i)), success);
                                                                  else
                                                                    if (msg.getBatchItem(i) instanceof TElKMIPCancelRequest)
                                                                      doCancel((TElKMIPCancelRequest) (msg.getBatchItem(i)), success);
                                                                    else
                                                                      if (msg.getBatchItem(i) instanceof TElKMIPPollRequest)
                                                                        doPoll((TElKMIPPollRequest) (msg.getBatchItem(i)), success);
                                                                      else
                                                                        if (msg.getBatchItem(i) instanceof TElKMIPEncryptRequest)
                                                                          doEncrypt((TElKMIPEncryptRequest) (msg.getBatchItem(i)), success);
                                                                        else
                                                                          if (msg.getBatchItem(i) instanceof TElKMIPDecryptRequest)
                                                                            doDecrypt((TElKMIPDecryptRequest) (msg.getBatchItem(i)), success);
                                                                          else
                                                                            if (msg.getBatchItem(i) instanceof TElKMIPSignRequest)
                                                                              doSign((TElKMIPSignRequest) (msg.getBatchItem(i)), success);
                                                                            else
                                                                              if (msg.getBatchItem(i) instanceof TElKMIPSignatureVerifyRequest)
                                                                                doSignatureVerify((TElKMIPSignatureVerifyRequest) (msg.getBatchItem(i)), success);
                                                                              else
                                                                                if (msg.getBatchItem(i) instanceof TElKMIPMACRequest)
                                                                                  doMAC((TElKMIPMACRequest) (msg.getBatchItem(i)), success);
                                                                                else
                                                                                  if (msg.getBatchItem(i) instanceof TElKMIPMACVerifyRequest)
                                                                                    doMACVerify((TElKMIPMACVerifyRequest) (msg.getBatchItem(i)), success);
                                                                                  else
                                                                                    if (msg.getBatchItem(i) instanceof TElKMIPRNGRetrieveRequest)
                                                                                      doRNGRetrieve((TElKMIPRNGRetrieveRequest) (msg.getBatchItem(i)), success);
                                                                                    else
                                                                                      if (msg.getBatchItem(i) instanceof TElKMIPRNGSeedRequest)
                                                                                        doRNGSeed((TElKMIPRNGSeedRequest) (msg.getBatchItem(i)), success);
                                                                                      else
                                                                                        if (msg.getBatchItem(i) instanceof TElKMIPHashRequest)
                                                                                          doHash((TElKMIPHashRequest) (msg.getBatchItem(i)), success);
                                                                                        else
                                                                                          if (msg.getBatchItem(i) instanceof TElKMIPCreateSplitKeyRequest)
                                                                                            doCreateSplitKey((TElKMIPCreateSplitKeyRequest) (msg.getBatchItem(i)), success);
                                                                                          else
                                                                                            if (msg.getBatchItem(i) instanceof TElKMIPJoinSplitKeyRequest)
                                                                                              doJoinSplitKey((TElKMIPJoinSplitKeyRequest) (msg.getBatchItem(i)), success);
                                                                                            else {
                                                                                              // Unrecognised item types get code 5 and count as
                                                                                              // failed.
                                                                                              failureResponse(msg.getBatchItem(i).getOperation(), 5, "Unknown Operation", null, null);
                                                                                              TSBBoolean.assign(false).fpcDeepCopy(success);
                                                                                            }
              }
            }
            // A failed item stops the batch unless the continuation option is 1; option 3 undoes the responses first
            if (TSBBoolean.not(success) && msg.getBatchErrorContinuationOption() != 1) {
              if (msg.getBatchErrorContinuationOption() == 3)
                doUndoResponeses(FResponseMessage);
              // Items after the failing one get no response entry and no request instance.
              break;
            }
            // Success is reset after each item that did not stop the batch. With continuation
            // option 1 and only the second of three items failing, the loop ends with success
            // true, and that is what doFinishProcess receives.
            TSBBoolean.assign(true).fpcDeepCopy(success);

          }
        } catch (Exception e) {
          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", e.getMessage());

          // One message-level failure (operation 0) is added after any response entries the items
          // already produced. The remaining items are skipped.
          failureResponse(0, errcode, e.getMessage(), null, null);
        } finally {
          // The factory is released whether the loop ends normally, breaks or throws. freeAndNil
          // takes a one-element array so it can clear the reference.
          Object[] factoryRef = {factory};
          SBUtils.freeAndNil(factoryRef);
          factory = (TElKMIPBatchItemFactory) factoryRef[0];
        }
      } else {
        // Authentication failure skips every item, leaving FRequests empty for this call.
        errcode = 3;
        failureResponse(0, errcode, "Error checking authentication", null, null);
        TSBBoolean.assign(false).fpcDeepCopy(success);
      }
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoFinishProcess with Success = " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));

    // Reached on every path except the initialisation throw and exceptions thrown outside the item
    // loop's try block.
    doFinishProcess(success);

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Response message:");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "TimeStamp: " + SBUtils.dateTimeToString(FResponseMessage.getTimeStamp()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce ID:");
      // A null nonce ID or value is dumped with length 0 rather than dereferenced.
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getID(), 0, ((FResponseMessage.getNonce().getID() == null) ? 0 : FResponseMessage.getNonce().getID().length));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getValue(), 0, ((FResponseMessage.getNonce().getValue() == null) ? 0 : FResponseMessage.getNonce().getValue().length));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Count: " + SBStrUtils.intToStr(msg.getBatchCount()));
    }

    // The caller gets a separate object filled with assign, not the shared FResponseMessage that
    // the next call will clear and rebuild.
    TElKMIPResponseMessage result = new TElKMIPResponseMessage();
    result.assign(FResponseMessage);
    return result;
  }

  /**
   * Public read-only access to the request instances built during the last process() call. Index i
   * corresponds to batch item i among those reached before the loop stopped.
   */
  public final TElKMIPRequestBatchItem getRequest(int Index) {
    return getRequests(Index);
  }
}
