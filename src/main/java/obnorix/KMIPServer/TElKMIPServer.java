/*
 * Connects KMIP server operations to handlers that the application assigns, one event holder per
 * operation plus hooks for authentication, per-request notice, start, finish and undoing
 * responses. Each overridden do method checks whether its holder has a method assigned and, if so,
 * invokes it with this server as sender and the request object and a TSBBoolean error flag. If no
 * method is assigned, the method returns and leaves the flag unchanged. Authentication differs: it
 * is mandatory, throws when unhandled, and logs its outcome to the global dumper. The get and set
 * pairs move handler values in and out through fpcDeepCopy and never replace the field objects.
 */
package obnorix.KMIPServer;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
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
import obnorix.KMIPCommon.TElKMIPModifyAttributeRequest;
import obnorix.KMIPCommon.TElKMIPObtainLeaseRequest;
import obnorix.KMIPCommon.TElKMIPPollRequest;
import obnorix.KMIPCommon.TElKMIPQueryRequest;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;
import obnorix.KMIPCommon.TElKMIPReCertifyRequest;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;
import obnorix.KMIPCommon.TElKMIPRegisterRequest;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPRekeyRequest;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPValidateRequest;

public class TElKMIPServer extends TElKMIPBaseServer {

  static {
    // Runs once when the class loads. The helper's body is empty, so loading the class has no
    // other effect here.
    fpc_init_typed_consts_helper();
  }

  /**
   * Empty typed-constant hook, called only from the static block above in this class. Any code
   * added here runs once at class load, before any instance exists.
   */
  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Every holder field is created with the object, so the do methods test the holder's inner
   * method reference and never the holder itself. The getters and setters also need the field to
   * be non-null. This holder is the only one whose missing method makes its do method throw
   * instead of skip.
   */
  protected TSBKMIPAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPAuthenticationValidateEvent();

  /**
   * Handler for doRequest. It receives a batch item ID and the credential list with the error
   * flag, instead of a typed request object.
   */
  protected TSBKMIPRequestEvent FOnRequest = new TSBKMIPRequestEvent();

  /**
   * Handler for doUndoResponeses. It receives the whole response message and no error flag.
   */
  protected TSBKMIPUndoResponesesEvent FOnUndoResponeses = new TSBKMIPUndoResponesesEvent();

  /**
   * Handler for doStartProcess. It is invoked with the sender alone.
   */
  protected TSBKMIPStartProcessEvent FOnStartProcess = new TSBKMIPStartProcessEvent();

  /**
   * Handler for doFinishProcess. It receives a separate TSBBoolean and not the caller's flag.
   */
  protected TSBKMIPFinishProcessEvent FOnFinishProcess = new TSBKMIPFinishProcessEvent();

  /**
   * Create, key pair, register and rekey handlers follow the same request-plus-flag shape as all
   * the operation holders below.
   */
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

  /**
   * Encrypt, decrypt, sign, verify, MAC and RNG handlers each take their own request type, so one
   * handler class cannot be assigned to another field.
   */
  protected TSBKMIPEncryptEvent FOnEncrypt = new TSBKMIPEncryptEvent();

  protected TSBKMIPDecryptEvent FOnDecrypt = new TSBKMIPDecryptEvent();

  protected TSBKMIPSignEvent FOnSign = new TSBKMIPSignEvent();

  protected TSBKMIPSignatureVerifyEvent FOnSignatureVerify = new TSBKMIPSignatureVerifyEvent();

  protected TSBKMIPMACEvent FOnMAC = new TSBKMIPMACEvent();

  protected TSBKMIPMACVerifyEvent FOnMACVerify = new TSBKMIPMACVerifyEvent();

  protected TSBKMIPRNGRetrieveEvent FOnRNGRetrieve = new TSBKMIPRNGRetrieveEvent();

  protected TSBKMIPRNGSeedEvent FOnRNGSeed = new TSBKMIPRNGSeedEvent();

  protected TSBKMIPHashEvent FOnHash = new TSBKMIPHashEvent();

  /**
   * Split key handlers are the last holders, and each has its own do method, getter and setter
   * below.
   */
  protected TSBKMIPCreateSplitKeyEvent FOnCreateSplitKey = new TSBKMIPCreateSplitKeyEvent();

  protected TSBKMIPJoinSplitKeyEvent FOnJoinSplitKey = new TSBKMIPJoinSplitKeyEvent();

  /**
   * Forwards req and err only when a method is assigned. If none is assigned, err keeps whatever
   * value the caller passed in, so an unhandled operation does not set the flag here.
   */
  @Override
  public void doActivateObject(TElKMIPActivateRequest req, TSBBoolean err) {
    // The holder always exists, so only its method reference shows whether the application
    // assigned a handler.
    if (FOnActivateObject.method.method != null) {
      FOnActivateObject.invoke(this, req, err);
    }
  }

  @Override
  public void doAddAttribute(TElKMIPAddAttributeRequest req, TSBBoolean err) {
    if (FOnAddAttribute.method.method != null) {
      FOnAddAttribute.invoke(this, req, err);
    }
  }

  @Override
  public void doArchiveObject(TElKMIPArchiveRequest req, TSBBoolean err) {
    if (FOnArchiveObject.method.method != null) {
      FOnArchiveObject.invoke(this, req, err);
    }
  }

  /**
   * Unlike the other hooks, this one writes a definite result. Authenticated is forced to false
   * first, then the handler decides, and the outcome is logged.
   */
  @Override
  public void doAuthenticationValidate(TElKMIPCredentialList CredentialList, TSBBoolean Authenticated) {
    // Writes false into Authenticated before anything else. A handler that never touches the flag
    // leaves the result false, and the throw below also leaves it false.
    TSBBoolean.assign(false).fpcDeepCopy(Authenticated);
    // A missing handler raises EElKMIPError instead of returning. This method therefore never
    // finishes without calling the application's validation code.
    if (FOnAuthenticationValidate.method.method == null) {
      throw new EElKMIPError("Authentication validation handler is not assigned. Please handle the OnAuthenticationValidate event and implement proper authentication validation code there.");
    }
    // The handler gets the same Authenticated object, so whatever it writes there is the result
    // the caller sees.
    FOnAuthenticationValidate.invoke(this, CredentialList, Authenticated);
    // Logging is skipped when no global dumper exists or when its level has ordinal zero.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      TElDumper dumper = SBDumper.Dumper;
      // Builds the message in a one-element array through ArrayHelper, starting from an empty
      // string.
      String[] msg = new String[1];
      ArrayHelper.prepare(msg, 0);
      msg[0] = "";
      // For example, if the handler set Authenticated to true, the text is "Validate result: "
      // followed by sbBoolToStr of true.
      ArrayHelper.concat(msg, "Validate result: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Authenticated)));
      // Written at debug detail with fixed module, unit, class and method tags. It runs after the
      // handler returns, so it records the final value.
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPServer", "DoAuthenticationValidate", msg[0]);
    }
  }

  /**
   * Same skip-if-unassigned rule as the other operations. A Cancel request with no handler leaves
   * err unchanged.
   */
  @Override
  public void doCancel(TElKMIPCancelRequest req, TSBBoolean err) {
    if (FOnCancel.method.method != null) {
      FOnCancel.invoke(this, req, err);
    }
  }

  @Override
  public void doCertify(TElKMIPCertifyRequest req, TSBBoolean err) {
    if (FOnCertify.method.method != null) {
      FOnCertify.invoke(this, req, err);
    }
  }

  @Override
  public void doCheck(TElKMIPCheckRequest req, TSBBoolean err) {
    if (FOnCheck.method.method != null) {
      FOnCheck.invoke(this, req, err);
    }
  }

  /**
   * Key pair creation passes the request unchanged. The handler fills in any results on req and
   * signals failure through err.
   */
  @Override
  public void doCreateKeyPair(TElKMIPCreateKeyPairRequest req, TSBBoolean err) {
    if (FOnCreateKeyPair.method.method != null) {
      FOnCreateKeyPair.invoke(this, req, err);
    }
  }

  @Override
  public void doCreateObject(TElKMIPCreateRequest req, TSBBoolean err) {
    if (FOnCreateObject.method.method != null) {
      FOnCreateObject.invoke(this, req, err);
    }
  }

  @Override
  public void doCreateSplitKey(TElKMIPCreateSplitKeyRequest req, TSBBoolean err) {
    if (FOnCreateSplitKey.method.method != null) {
      FOnCreateSplitKey.invoke(this, req, err);
    }
  }

  @Override
  public void doDecrypt(TElKMIPDecryptRequest req, TSBBoolean err) {
    if (FOnDecrypt.method.method != null) {
      FOnDecrypt.invoke(this, req, err);
    }
  }

  @Override
  public void doDeleteAttribute(TElKMIPDeleteAttributeRequest req, TSBBoolean err) {
    if (FOnDeleteAttribute.method.method != null) {
      FOnDeleteAttribute.invoke(this, req, err);
    }
  }

  @Override
  public void doDeriveKey(TElKMIPDeriveKeyRequest req, TSBBoolean err) {
    if (FOnDeriveKey.method.method != null) {
      FOnDeriveKey.invoke(this, req, err);
    }
  }

  /**
   * Destroy is forwarded only when handled, so with no handler the request has no effect in this
   * method.
   */
  @Override
  public void doDestroyObject(TElKMIPDestroyRequest req, TSBBoolean err) {
    if (FOnDestroyObject.method.method != null) {
      FOnDestroyObject.invoke(this, req, err);
    }
  }

  @Override
  public void doDiscoverVersions(TElKMIPDiscoverVersionsRequest req, TSBBoolean err) {
    if (FOnDiscoverVersions.method.method != null) {
      FOnDiscoverVersions.invoke(this, req, err);
    }
  }

  @Override
  public void doEncrypt(TElKMIPEncryptRequest req, TSBBoolean err) {
    if (FOnEncrypt.method.method != null) {
      FOnEncrypt.invoke(this, req, err);
    }
  }

  /**
   * The caller's flag goes into a fresh TSBBoolean, and the handler sees only that copy.
   */
  @Override
  public void doFinishProcess(TSBBoolean err) {
    // A new flag object is needed because fpcDeepCopy fills an existing target instead of
    // returning one.
    TSBBoolean err0 = new TSBBoolean();
    // Copies the incoming err value into err0 before the handler runs.
    err.fpcDeepCopy(err0);
    if (FOnFinishProcess.method.method != null) {
      // Nothing is copied from err0 back to err after the handler returns, so values the handler
      // writes do not reach the caller through err.
      FOnFinishProcess.invoke(this, err0);
    }
  }

  @Override
  public void doGetAttributeList(TElKMIPGetAttributeListRequest req, TSBBoolean err) {
    if (FOnGetAttributeList.method.method != null) {
      FOnGetAttributeList.invoke(this, req, err);
    }
  }

  @Override
  public void doGetAttributes(TElKMIPGetAttributesRequest req, TSBBoolean err) {
    if (FOnGetAttributes.method.method != null) {
      FOnGetAttributes.invoke(this, req, err);
    }
  }

  @Override
  public void doGetObject(TElKMIPGetRequest req, TSBBoolean err) {
    if (FOnGetObject.method.method != null) {
      FOnGetObject.invoke(this, req, err);
    }
  }

  @Override
  public void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest req, TSBBoolean err) {
    if (FOnGetUsageAllocation.method.method != null) {
      FOnGetUsageAllocation.invoke(this, req, err);
    }
  }

  @Override
  public void doHash(TElKMIPHashRequest req, TSBBoolean err) {
    if (FOnHash.method.method != null) {
      FOnHash.invoke(this, req, err);
    }
  }

  @Override
  public void doJoinSplitKey(TElKMIPJoinSplitKeyRequest req, TSBBoolean err) {
    if (FOnJoinSplitKey.method.method != null) {
      FOnJoinSplitKey.invoke(this, req, err);
    }
  }

  /**
   * Locate follows the common pattern. The handler receives the request with its search criteria
   * and the shared error flag.
   */
  @Override
  public void doLocate(TElKMIPLocateRequest req, TSBBoolean err) {
    if (FOnLocate.method.method != null) {
      FOnLocate.invoke(this, req, err);
    }
  }

  @Override
  public void doMAC(TElKMIPMACRequest req, TSBBoolean err) {
    if (FOnMAC.method.method != null) {
      FOnMAC.invoke(this, req, err);
    }
  }

  @Override
  public void doMACVerify(TElKMIPMACVerifyRequest req, TSBBoolean err) {
    if (FOnMACVerify.method.method != null) {
      FOnMACVerify.invoke(this, req, err);
    }
  }

  @Override
  public void doModifyAttribute(TElKMIPModifyAttributeRequest req, TSBBoolean err) {
    if (FOnModifyAttribute.method.method != null) {
      FOnModifyAttribute.invoke(this, req, err);
    }
  }

  @Override
  public void doObtainLease(TElKMIPObtainLeaseRequest req, TSBBoolean err) {
    if (FOnObtainLease.method.method != null) {
      FOnObtainLease.invoke(this, req, err);
    }
  }

  @Override
  public void doPoll(TElKMIPPollRequest req, TSBBoolean err) {
    if (FOnPoll.method.method != null) {
      FOnPoll.invoke(this, req, err);
    }
  }

  @Override
  public void doQuery(TElKMIPQueryRequest req, TSBBoolean err) {
    if (FOnQuery.method.method != null) {
      FOnQuery.invoke(this, req, err);
    }
  }

  /**
   * RNG retrieve and seed are forwarded separately. Assigning only one handler leaves the other
   * operation skipped.
   */
  @Override
  public void doRNGRetrieve(TElKMIPRNGRetrieveRequest req, TSBBoolean err) {
    if (FOnRNGRetrieve.method.method != null) {
      FOnRNGRetrieve.invoke(this, req, err);
    }
  }

  @Override
  public void doRNGSeed(TElKMIPRNGSeedRequest req, TSBBoolean err) {
    if (FOnRNGSeed.method.method != null) {
      FOnRNGSeed.invoke(this, req, err);
    }
  }

  @Override
  public void doReCertify(TElKMIPReCertifyRequest req, TSBBoolean err) {
    if (FOnReCertify.method.method != null) {
      FOnReCertify.invoke(this, req, err);
    }
  }

  @Override
  public void doRecoverObject(TElKMIPRecoverRequest req, TSBBoolean err) {
    if (FOnRecoverObject.method.method != null) {
      FOnRecoverObject.invoke(this, req, err);
    }
  }

  @Override
  public void doRegisterObject(TElKMIPRegisterRequest req, TSBBoolean err) {
    if (FOnRegisterObject.method.method != null) {
      FOnRegisterObject.invoke(this, req, err);
    }
  }

  @Override
  public void doRekey(TElKMIPRekeyRequest req, TSBBoolean err) {
    if (FOnRekey.method.method != null) {
      FOnRekey.invoke(this, req, err);
    }
  }

  @Override
  public void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest req, TSBBoolean err) {
    if (FOnRekeyKeyPair.method.method != null) {
      FOnRekeyKeyPair.invoke(this, req, err);
    }
  }

  /**
   * Forwards the batch item ID and credential list so the handler can act per batch item. With no
   * handler, err is left unchanged.
   */
  @Override
  public void doRequest(int BatchItemID, TElKMIPCredentialList CredentialList, TSBBoolean err) {
    if (FOnRequest.method.method != null) {
      FOnRequest.invoke(this, BatchItemID, CredentialList, err);
    }
  }

  @Override
  public void doRevokeObject(TElKMIPRevokeRequest req, TSBBoolean err) {
    if (FOnRevokeObject.method.method != null) {
      FOnRevokeObject.invoke(this, req, err);
    }
  }

  @Override
  public void doSign(TElKMIPSignRequest req, TSBBoolean err) {
    if (FOnSign.method.method != null) {
      FOnSign.invoke(this, req, err);
    }
  }

  @Override
  public void doSignatureVerify(TElKMIPSignatureVerifyRequest req, TSBBoolean err) {
    if (FOnSignatureVerify.method.method != null) {
      FOnSignatureVerify.invoke(this, req, err);
    }
  }

  /**
   * Takes no flag. When unassigned, the call does nothing.
   */
  @Override
  public void doStartProcess() {
    if (FOnStartProcess.method.method != null) {
      FOnStartProcess.invoke(this);
    }
  }

  /**
   * Passes the response message to the handler, and returns without effect when none is assigned.
   */
  @Override
  public void doUndoResponeses(TElKMIPResponseMessage Message) {
    if (FOnUndoResponeses.method.method != null) {
      FOnUndoResponeses.invoke(this, Message);
    }
  }

  /**
   * Validate is the last operation hook and follows the same skip rule.
   */
  @Override
  public void doValidate(TElKMIPValidateRequest req, TSBBoolean err) {
    if (FOnValidate.method.method != null) {
      FOnValidate.invoke(this, req, err);
    }
  }

  /**
   * Returns a new holder filled from the field through fpcDeepCopy, never the field object itself.
   * Every getter below works the same way.
   */
  public TSBKMIPActivateObjectEvent getOnActivateObject() {
    TSBKMIPActivateObjectEvent ret = new TSBKMIPActivateObjectEvent();
    FOnActivateObject.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPAddAttributeEvent getOnAddAttribute() {
    TSBKMIPAddAttributeEvent ret = new TSBKMIPAddAttributeEvent();
    FOnAddAttribute.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPArchiveObjectEvent getOnArchiveObject() {
    TSBKMIPArchiveObjectEvent ret = new TSBKMIPArchiveObjectEvent();
    FOnArchiveObject.fpcDeepCopy(ret);
    return ret;
  }

  /**
   * A returned holder whose method is null means doAuthenticationValidate will throw on its next
   * call.
   */
  public TSBKMIPAuthenticationValidateEvent getOnAuthenticationValidate() {
    TSBKMIPAuthenticationValidateEvent ret = new TSBKMIPAuthenticationValidateEvent();
    FOnAuthenticationValidate.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPCancelEvent getOnCancel() {
    TSBKMIPCancelEvent ret = new TSBKMIPCancelEvent();
    FOnCancel.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPCertifyEvent getOnCertify() {
    TSBKMIPCertifyEvent ret = new TSBKMIPCertifyEvent();
    FOnCertify.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPCheckEvent getOnCheck() {
    TSBKMIPCheckEvent ret = new TSBKMIPCheckEvent();
    FOnCheck.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPCreateKeyPairEvent getOnCreateKeyPair() {
    TSBKMIPCreateKeyPairEvent ret = new TSBKMIPCreateKeyPairEvent();
    FOnCreateKeyPair.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPCreateObjectEvent getOnCreateObject() {
    TSBKMIPCreateObjectEvent ret = new TSBKMIPCreateObjectEvent();
    FOnCreateObject.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPCreateSplitKeyEvent getOnCreateSplitKey() {
    TSBKMIPCreateSplitKeyEvent ret = new TSBKMIPCreateSplitKeyEvent();
    FOnCreateSplitKey.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPDecryptEvent getOnDecrypt() {
    TSBKMIPDecryptEvent ret = new TSBKMIPDecryptEvent();
    FOnDecrypt.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPDeleteAttributeEvent getOnDeleteAttribute() {
    TSBKMIPDeleteAttributeEvent ret = new TSBKMIPDeleteAttributeEvent();
    FOnDeleteAttribute.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPDeriveKeyEvent getOnDeriveKey() {
    TSBKMIPDeriveKeyEvent ret = new TSBKMIPDeriveKeyEvent();
    FOnDeriveKey.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPDestroyObjectEvent getOnDestroyObject() {
    TSBKMIPDestroyObjectEvent ret = new TSBKMIPDestroyObjectEvent();
    FOnDestroyObject.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPDiscoverVersionsEvent getOnDiscoverVersions() {
    TSBKMIPDiscoverVersionsEvent ret = new TSBKMIPDiscoverVersionsEvent();
    FOnDiscoverVersions.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPEncryptEvent getOnEncrypt() {
    TSBKMIPEncryptEvent ret = new TSBKMIPEncryptEvent();
    FOnEncrypt.fpcDeepCopy(ret);
    return ret;
  }

  /**
   * The holder returned here is the one doFinishProcess invokes with its private copy of the flag.
   */
  public TSBKMIPFinishProcessEvent getOnFinishProcess() {
    TSBKMIPFinishProcessEvent ret = new TSBKMIPFinishProcessEvent();
    FOnFinishProcess.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPGetAttributeListEvent getOnGetAttributeList() {
    TSBKMIPGetAttributeListEvent ret = new TSBKMIPGetAttributeListEvent();
    FOnGetAttributeList.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPGetAttributesEvent getOnGetAttributes() {
    TSBKMIPGetAttributesEvent ret = new TSBKMIPGetAttributesEvent();
    FOnGetAttributes.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPGetObjectEvent getOnGetObject() {
    TSBKMIPGetObjectEvent ret = new TSBKMIPGetObjectEvent();
    FOnGetObject.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPGetUsageAllocationEvent getOnGetUsageAllocation() {
    TSBKMIPGetUsageAllocationEvent ret = new TSBKMIPGetUsageAllocationEvent();
    FOnGetUsageAllocation.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPHashEvent getOnHash() {
    TSBKMIPHashEvent ret = new TSBKMIPHashEvent();
    FOnHash.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPJoinSplitKeyEvent getOnJoinSplitKey() {
    TSBKMIPJoinSplitKeyEvent ret = new TSBKMIPJoinSplitKeyEvent();
    FOnJoinSplitKey.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPLocateEvent getOnLocate() {
    TSBKMIPLocateEvent ret = new TSBKMIPLocateEvent();
    FOnLocate.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPMACEvent getOnMAC() {
    TSBKMIPMACEvent ret = new TSBKMIPMACEvent();
    FOnMAC.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPMACVerifyEvent getOnMACVerify() {
    TSBKMIPMACVerifyEvent ret = new TSBKMIPMACVerifyEvent();
    FOnMACVerify.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPModifyAttributeEvent getOnModifyAttribute() {
    TSBKMIPModifyAttributeEvent ret = new TSBKMIPModifyAttributeEvent();
    FOnModifyAttribute.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPObtainLeaseEvent getOnObtainLease() {
    TSBKMIPObtainLeaseEvent ret = new TSBKMIPObtainLeaseEvent();
    FOnObtainLease.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPPollEvent getOnPoll() {
    TSBKMIPPollEvent ret = new TSBKMIPPollEvent();
    FOnPoll.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPQueryEvent getOnQuery() {
    TSBKMIPQueryEvent ret = new TSBKMIPQueryEvent();
    FOnQuery.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPRNGRetrieveEvent getOnRNGRetrieve() {
    TSBKMIPRNGRetrieveEvent ret = new TSBKMIPRNGRetrieveEvent();
    FOnRNGRetrieve.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPRNGSeedEvent getOnRNGSeed() {
    TSBKMIPRNGSeedEvent ret = new TSBKMIPRNGSeedEvent();
    FOnRNGSeed.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPReCertifyEvent getOnReCertify() {
    TSBKMIPReCertifyEvent ret = new TSBKMIPReCertifyEvent();
    FOnReCertify.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPRecoverObjectEvent getOnRecoverObject() {
    TSBKMIPRecoverObjectEvent ret = new TSBKMIPRecoverObjectEvent();
    FOnRecoverObject.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPRegisterObjectEvent getOnRegisterObject() {
    TSBKMIPRegisterObjectEvent ret = new TSBKMIPRegisterObjectEvent();
    FOnRegisterObject.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPRekeyEvent getOnRekey() {
    TSBKMIPRekeyEvent ret = new TSBKMIPRekeyEvent();
    FOnRekey.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPRekeyKeyPairEvent getOnRekeyKeyPair() {
    TSBKMIPRekeyKeyPairEvent ret = new TSBKMIPRekeyKeyPairEvent();
    FOnRekeyKeyPair.fpcDeepCopy(ret);
    return ret;
  }

  /**
   * Returns the per-request handler, which receives batch item IDs and credentials.
   */
  public TSBKMIPRequestEvent getOnRequest() {
    TSBKMIPRequestEvent ret = new TSBKMIPRequestEvent();
    FOnRequest.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPRevokeObjectEvent getOnRevokeObject() {
    TSBKMIPRevokeObjectEvent ret = new TSBKMIPRevokeObjectEvent();
    FOnRevokeObject.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPSignEvent getOnSign() {
    TSBKMIPSignEvent ret = new TSBKMIPSignEvent();
    FOnSign.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPSignatureVerifyEvent getOnSignatureVerify() {
    TSBKMIPSignatureVerifyEvent ret = new TSBKMIPSignatureVerifyEvent();
    FOnSignatureVerify.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPStartProcessEvent getOnStartProcess() {
    TSBKMIPStartProcessEvent ret = new TSBKMIPStartProcessEvent();
    FOnStartProcess.fpcDeepCopy(ret);
    return ret;
  }

  public TSBKMIPUndoResponesesEvent getOnUndoResponeses() {
    TSBKMIPUndoResponesesEvent ret = new TSBKMIPUndoResponesesEvent();
    FOnUndoResponeses.fpcDeepCopy(ret);
    return ret;
  }

  /**
   * Last getter. Like the others, it returns a separate holder and leaves the field's identity
   * intact.
   */
  public TSBKMIPValidateEvent getOnValidate() {
    TSBKMIPValidateEvent ret = new TSBKMIPValidateEvent();
    FOnValidate.fpcDeepCopy(ret);
    return ret;
  }

  /**
   * Copies value into the existing field holder instead of storing the reference. value must not
   * be null, since fpcDeepCopy is called on it. The same holds for every setter below.
   */
  public void setOnActivateObject(TSBKMIPActivateObjectEvent value) {
    value.fpcDeepCopy(FOnActivateObject);
  }

  public void setOnAddAttribute(TSBKMIPAddAttributeEvent value) {
    value.fpcDeepCopy(FOnAddAttribute);
  }

  public void setOnArchiveObject(TSBKMIPArchiveObjectEvent value) {
    value.fpcDeepCopy(FOnArchiveObject);
  }

  /**
   * Must be given an assigned method before any authentication runs, or doAuthenticationValidate
   * throws EElKMIPError.
   */
  public void setOnAuthenticationValidate(TSBKMIPAuthenticationValidateEvent value) {
    value.fpcDeepCopy(FOnAuthenticationValidate);
  }

  public void setOnCancel(TSBKMIPCancelEvent value) {
    value.fpcDeepCopy(FOnCancel);
  }

  public void setOnCertify(TSBKMIPCertifyEvent value) {
    value.fpcDeepCopy(FOnCertify);
  }

  public void setOnCheck(TSBKMIPCheckEvent value) {
    value.fpcDeepCopy(FOnCheck);
  }

  public void setOnCreateKeyPair(TSBKMIPCreateKeyPairEvent value) {
    value.fpcDeepCopy(FOnCreateKeyPair);
  }

  public void setOnCreateObject(TSBKMIPCreateObjectEvent value) {
    value.fpcDeepCopy(FOnCreateObject);
  }

  public void setOnCreateSplitKey(TSBKMIPCreateSplitKeyEvent value) {
    value.fpcDeepCopy(FOnCreateSplitKey);
  }

  public void setOnDecrypt(TSBKMIPDecryptEvent value) {
    value.fpcDeepCopy(FOnDecrypt);
  }

  public void setOnDeleteAttribute(TSBKMIPDeleteAttributeEvent value) {
    value.fpcDeepCopy(FOnDeleteAttribute);
  }

  public void setOnDeriveKey(TSBKMIPDeriveKeyEvent value) {
    value.fpcDeepCopy(FOnDeriveKey);
  }

  public void setOnDestroyObject(TSBKMIPDestroyObjectEvent value) {
    value.fpcDeepCopy(FOnDestroyObject);
  }

  public void setOnDiscoverVersions(TSBKMIPDiscoverVersionsEvent value) {
    value.fpcDeepCopy(FOnDiscoverVersions);
  }

  public void setOnEncrypt(TSBKMIPEncryptEvent value) {
    value.fpcDeepCopy(FOnEncrypt);
  }

  /**
   * Sets the finish handler. Its flag argument is the copy built in doFinishProcess.
   */
  public void setOnFinishProcess(TSBKMIPFinishProcessEvent value) {
    value.fpcDeepCopy(FOnFinishProcess);
  }

  public void setOnGetAttributeList(TSBKMIPGetAttributeListEvent value) {
    value.fpcDeepCopy(FOnGetAttributeList);
  }

  public void setOnGetAttributes(TSBKMIPGetAttributesEvent value) {
    value.fpcDeepCopy(FOnGetAttributes);
  }

  public void setOnGetObject(TSBKMIPGetObjectEvent value) {
    value.fpcDeepCopy(FOnGetObject);
  }

  public void setOnGetUsageAllocation(TSBKMIPGetUsageAllocationEvent value) {
    value.fpcDeepCopy(FOnGetUsageAllocation);
  }

  public void setOnHash(TSBKMIPHashEvent value) {
    value.fpcDeepCopy(FOnHash);
  }

  public void setOnJoinSplitKey(TSBKMIPJoinSplitKeyEvent value) {
    value.fpcDeepCopy(FOnJoinSplitKey);
  }

  public void setOnLocate(TSBKMIPLocateEvent value) {
    value.fpcDeepCopy(FOnLocate);
  }

  public void setOnMAC(TSBKMIPMACEvent value) {
    value.fpcDeepCopy(FOnMAC);
  }

  public void setOnMACVerify(TSBKMIPMACVerifyEvent value) {
    value.fpcDeepCopy(FOnMACVerify);
  }

  public void setOnModifyAttribute(TSBKMIPModifyAttributeEvent value) {
    value.fpcDeepCopy(FOnModifyAttribute);
  }

  public void setOnObtainLease(TSBKMIPObtainLeaseEvent value) {
    value.fpcDeepCopy(FOnObtainLease);
  }

  public void setOnPoll(TSBKMIPPollEvent value) {
    value.fpcDeepCopy(FOnPoll);
  }

  public void setOnQuery(TSBKMIPQueryEvent value) {
    value.fpcDeepCopy(FOnQuery);
  }

  public void setOnRNGRetrieve(TSBKMIPRNGRetrieveEvent value) {
    value.fpcDeepCopy(FOnRNGRetrieve);
  }

  public void setOnRNGSeed(TSBKMIPRNGSeedEvent value) {
    value.fpcDeepCopy(FOnRNGSeed);
  }

  public void setOnReCertify(TSBKMIPReCertifyEvent value) {
    value.fpcDeepCopy(FOnReCertify);
  }

  public void setOnRecoverObject(TSBKMIPRecoverObjectEvent value) {
    value.fpcDeepCopy(FOnRecoverObject);
  }

  public void setOnRegisterObject(TSBKMIPRegisterObjectEvent value) {
    value.fpcDeepCopy(FOnRegisterObject);
  }

  public void setOnRekey(TSBKMIPRekeyEvent value) {
    value.fpcDeepCopy(FOnRekey);
  }

  public void setOnRekeyKeyPair(TSBKMIPRekeyKeyPairEvent value) {
    value.fpcDeepCopy(FOnRekeyKeyPair);
  }

  /**
   * Sets the per-request handler used by doRequest.
   */
  public void setOnRequest(TSBKMIPRequestEvent value) {
    value.fpcDeepCopy(FOnRequest);
  }

  public void setOnRevokeObject(TSBKMIPRevokeObjectEvent value) {
    value.fpcDeepCopy(FOnRevokeObject);
  }

  public void setOnSign(TSBKMIPSignEvent value) {
    value.fpcDeepCopy(FOnSign);
  }

  public void setOnSignatureVerify(TSBKMIPSignatureVerifyEvent value) {
    value.fpcDeepCopy(FOnSignatureVerify);
  }

  public void setOnStartProcess(TSBKMIPStartProcessEvent value) {
    value.fpcDeepCopy(FOnStartProcess);
  }

  /**
   * Sets the handler that receives the response message in doUndoResponeses.
   */
  public void setOnUndoResponeses(TSBKMIPUndoResponesesEvent value) {
    value.fpcDeepCopy(FOnUndoResponeses);
  }

  /**
   * Last setter. Passing a holder with a null method clears the handler, and doValidate then skips
   * the call.
   */
  public void setOnValidate(TSBKMIPValidateEvent value) {
    value.fpcDeepCopy(FOnValidate);
  }
}
