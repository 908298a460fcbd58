package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIP.TElKMIPRekeyRequest;
import obnorix.KMIP.TElKMIPRevokeRequest;
import obnorix.KMIP.TElKMIPSignRequest;

/**
 * Each doCustom method runs a request through before, main and after hooks, then answers it
 * through Sender. Sender must be a TElKMIPServer, since every reply path casts it. A zero
 * ResultStatus sends the success reply; any other value sends a failure reply carrying that code.
 */
public class TElKMIPSimpleServer extends TSBBaseObject {
  /**
   * Event fields are created up front, so the handler null checks never meet a null event object.
   */
  protected TSBKMIPBuiltInRekeyEvent FOnRekey = new TSBKMIPBuiltInRekeyEvent();
  protected TSBKMIPBuiltInRekeyKeyPairEvent FOnRekeyKeyPair = new TSBKMIPBuiltInRekeyKeyPairEvent();
  protected TSBKMIPSimpleServerRevokeObjectEvent FOnRevokeObject = new TSBKMIPSimpleServerRevokeObjectEvent();

  public final void doCustomRegisterObject(DestructibleObject Sender, long ConnectionID, obnorix.KMIP.TElKMIPRegisterRequest Req, TSBInteger ResultStatus) {
    TSBBoolean reject = new TSBBoolean();
    TSBString obj_group;
    TSBString generated_id;
    TElKMIPAttribute aobj_group;

    obj_group = new TSBString();
    generated_id = new TSBString();
    // Object Group is optional. When absent, the group is an empty string. Only the first item
    // with that name is used, and it must be a TElKMIPObjectGroupAttribute or the cast throws.
    aobj_group = Req.getTemplateAttribute().getItemByName("Object Group", 0);
    if (aobj_group == null) {
        TSBString.assign("").fpcDeepCopy(obj_group);
    }
    else {
        TSBString.assign(((TElKMIPObjectGroupAttribute) aobj_group).getValue()).fpcDeepCopy(obj_group);
    }

    // The identifier is generated before the hooks so the add hooks receive it. This same
    // identifier is returned by registerObject on success.
    TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(generated_id);
    TSBBoolean.assign(false).fpcDeepCopy(reject);
    // The status is set to a nonzero value before any hook runs. A request that no hook marks with
    // 0 is answered as a failure, not a success.
    TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
    // KMIP object types: 1 = certificate, 2 = symmetric key, 3 = public key, 4 = private key
    switch (Req.getObjectType()) {
      case 1: 
        if (!(Req.getRegisteredObject() instanceof obnorix.KMIP.TElKMIPCertificateObject)) {
          // On a type mismatch, the reply is built here and the method returns. The status check
          // after the switch is skipped.
          TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, "Object type does not match type of cryptographic object provided", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
          return;
        }
        else {
          TElX509Certificate cert;
          try {
            // If conversion fails, the exception message goes back to the client as the failure
            // reason.
            cert = obnorix.KMIP.TElKMIPUtils.getCertificate((obnorix.KMIP.TElKMIPCertificateObject)(Req.getRegisteredObject()));
          }
          catch (Exception e) {
            TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, e.getMessage(), Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
            return;
          }
          
          try {
            doBeforeAddCertificate(Sender, ConnectionID, cert, obj_group, reject);
            if (!TSBBoolean.assign(reject)) {
              doAddCertificate(Sender, ConnectionID, cert, Req.getTemplateAttribute(), obj_group, generated_id, ResultStatus);
              // The after hook runs even when doAddCertificate left a nonzero status. It sees that
              // status and may still change it.
              doAfterAddCertificate(Sender, ConnectionID, obj_group, generated_id, ResultStatus);
            } else {
                TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                return;
            }
          }
          finally {
            // freeAndNil takes an array so it can clear the reference. This finally block also
            // runs on the reject path, so hooks must not keep the certificate after they return.
            Object[] os = {cert};
            SBUtils.freeAndNil(os);
            cert = (TElX509Certificate) os[0];
          }
        }
        break;
      case 2: 
        if (!(Req.getRegisteredObject() instanceof obnorix.KMIP.TElKMIPSymmetricKeyObject)) {
          TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, "Object type does not match type of cryptographic object provided", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
          return;
        }
        else {
          TElSymmetricKeyMaterial skey;
          try {
            skey = obnorix.KMIP.TElKMIPUtils.getSymmetricKey((obnorix.KMIP.TElKMIPSymmetricKeyObject)Req.getRegisteredObject());
          }
          catch (Exception e) {
            TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, e.getMessage(), Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
            return;
          }
          
          try {
            doBeforeAddKey(Sender, ConnectionID, skey, obj_group, reject);
            if (!TSBBoolean.assign(reject)) {
              doAddKey(Sender, ConnectionID, skey, Req.getTemplateAttribute(), obj_group, generated_id, ResultStatus);
              doAfterAddKey(Sender, ConnectionID, obj_group, generated_id, ResultStatus);
            } else {
                TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                return;
            }
          }
          finally {
            Object[] os = {skey};
            SBUtils.freeAndNil(os);
            skey = (TElSymmetricKeyMaterial) os[0];
          }
        }
        break;
      case 3: 
        if (!(Req.getRegisteredObject() instanceof obnorix.KMIP.TElKMIPPublicKeyObject)) {
          TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, "Object type does not match type of cryptographic object provided", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
          return;
        }
        else {
          TElPublicKeyMaterial pukey;
          try {
            pukey = obnorix.KMIP.TElKMIPUtils.getPublicKey((obnorix.KMIP.TElKMIPPublicKeyObject)Req.getRegisteredObject());
          }
          catch (Exception e) {
            TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, e.getMessage(), Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
            return;
          }
          
          try {
            doBeforeAddKey(Sender, ConnectionID, pukey, obj_group, reject);
            if (!TSBBoolean.assign(reject)) {
              doAddKey(Sender, ConnectionID, pukey, Req.getTemplateAttribute(), obj_group, generated_id, ResultStatus);
              doAfterAddKey(Sender, ConnectionID, obj_group, generated_id, ResultStatus);
            } else {
                TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                return;
            }
          }
          finally {
            Object[] os = {pukey};
            SBUtils.freeAndNil(os);
            pukey = (TElPublicKeyMaterial) os[0];
          }
        }
        break;
      case 4: 
        if (!(Req.getRegisteredObject() instanceof obnorix.KMIP.TElKMIPPrivateKeyObject)) {
          TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, "Object type does not match type of cryptographic object provided", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
          return;
        }
        else {
          TElPublicKeyMaterial prkey;
          try {
            prkey = obnorix.KMIP.TElKMIPUtils.getPrivateKey((obnorix.KMIP.TElKMIPPrivateKeyObject)Req.getRegisteredObject());
          }
          catch (Exception e) {
            TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, e.getMessage(), Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
            return;
          }
          
          try {
            doBeforeAddKey(Sender, ConnectionID, prkey, obj_group, reject);
            if (!TSBBoolean.assign(reject)) {
              doAddKey(Sender, ConnectionID, prkey, Req.getTemplateAttribute(), obj_group, generated_id, ResultStatus);
              doAfterAddKey(Sender, ConnectionID, obj_group, generated_id, ResultStatus);
            } else {
                TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                return;
            }
          }
          finally {
            Object[] os = {prkey};
            SBUtils.freeAndNil(os);
            prkey = (TElPublicKeyMaterial) os[0];
          }
        }
        break;
      default: 
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, "Object Type is not recognized", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
        return;
    }
    // Any nonzero code, whether the preset value or one set by a hook, becomes the failure code.
    if (!TSBInteger.equal(ResultStatus, 0)) {
      ((TElKMIPServer) Sender).baseFailureResponse(Req.getOperation(), TSBInteger.assign(ResultStatus), Req.getUniqueID());
      return;
    }

    ((TElKMIPServer) Sender).registerObject(0, TSBString.assign(generated_id), null, Req.getUniqueID(), null, null);
    
  }

  public final void doCustomRekey(DestructibleObject Sender, long ConnectionID, TElKMIPRekeyRequest Req, TSBInteger ResultStatus) {
    TSBBoolean reject = new TSBBoolean();
    TSBString generated_id;
    TElKMIPAttribute aobj_group;
    String obj_group;

    generated_id = new TSBString();
    TSBBoolean.assign(false).fpcDeepCopy(reject);
    // The reject check comes before the status preset and identifier generation. A rejected
    // request therefore keeps the status that failureResponse returned.
    doBeforeRekey(Sender, ConnectionID, Req.getUniqueIdentifier(), reject);
    // The double negation means this branch is taken when the hook set reject to true.
    if (!TSBBoolean.not(reject)) {
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
        return;
    }

    TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
    obj_group = "";
    TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(generated_id);
    aobj_group = Req.getTemplateAttribute().getItemByName("Object Group", 0);
    if (aobj_group != null) {
        obj_group = ((TElKMIPObjectGroupAttribute) aobj_group).getValue();
    }

    // Without an OnRekey handler, the status stays at the preset value unless doAfterRekey changes
    // it. The rekey then fails.
    if (FOnRekey.method.handler != null) {
        FOnRekey.invoke(Sender, ConnectionID, Req.getUniqueIdentifier(), Req.getOffset(), obj_group, generated_id, ResultStatus);
    }

    // The after hook always runs, including when no OnRekey handler is set.
    doAfterRekey(Sender, ConnectionID, generated_id, ResultStatus);
    if (!TSBInteger.equal(ResultStatus, 0)) {
        ((TElKMIPServer) Sender).baseFailureResponse(Req.getOperation(), TSBInteger.assign(ResultStatus), Req.getUniqueID());
        return;
    }

    ((TElKMIPServer) Sender).rekey(0, TSBString.assign(generated_id), null, Req.getUniqueID(), null, null);
    
  }

  public final void doCustomRekeyKeyPair(DestructibleObject Sender, long ConnectionID, TElKMIPRekeyKeyPairRequest Req, TSBInteger ResultStatus) {
    TSBBoolean reject = new TSBBoolean();
    TSBString generated_id_priv;
    TSBString generated_id_pub;
    TElKMIPAttribute aobj_group;
    String obj_group;

    generated_id_priv = new TSBString();
    generated_id_pub = new TSBString();
    TSBBoolean.assign(false).fpcDeepCopy(reject);
    doBeforeRekeyKeyPair(Sender, ConnectionID, Req.getPrivateKeyUniqueIdentifier(), reject);
    if (!TSBBoolean.not(reject)) {
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
        return;
    }

    TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
    obj_group = "";
    TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(generated_id_priv);
    // The public key identifier is generated after the private one because it is given the private
    // identifier. The order of these two lines matters.
    TSBString.assign(generateUniqueIdentifier(TSBString.assign(generated_id_priv))).fpcDeepCopy(generated_id_pub);
    aobj_group = Req.getCommonTemplateAttribute().getItemByName("Object Group", 0);
    if (aobj_group != null) {
        obj_group = ((TElKMIPObjectGroupAttribute) aobj_group).getValue();
    }

    if (FOnRekeyKeyPair.method.handler != null) {
        FOnRekeyKeyPair.invoke(Sender, ConnectionID, Req.getPrivateKeyUniqueIdentifier(), Req.getOffSet(), obj_group, generated_id_priv, generated_id_pub, ResultStatus);
    }

    doAfterRekeyKeyPair(Sender, ConnectionID, generated_id_priv, generated_id_pub, ResultStatus);
    if (!TSBInteger.equal(ResultStatus, 0)) {
        ((TElKMIPServer) Sender).baseFailureResponse(Req.getOperation(), TSBInteger.assign(ResultStatus), Req.getUniqueID());
        return;
    }

    ((TElKMIPServer) Sender).rekeyKeyPair(0, TSBString.assign(generated_id_priv), TSBString.assign(generated_id_pub), null, null, Req.getUniqueID(), null, null);
    
  }

  /**
   * Revoke has no before hook and no reject step. Only OnRevokeObject can set the status to 0.
   */
  public final void doCustomRevokeObject(DestructibleObject Sender, long ConnectionID, TElKMIPRevokeRequest Req, TSBInteger ResultStatus) {
    TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
    if (FOnRevokeObject.method.handler != null) {
        FOnRevokeObject.invoke(Sender, ConnectionID, Req.getUniqueIdentifier(), Req.getRevocationReason().getReasonCode(), Req.getRevocationReason().getMessage(), ResultStatus);
    }

    if (!TSBInteger.equal(ResultStatus, 0)) {
        ((TElKMIPServer) Sender).baseFailureResponse(Req.getOperation(), TSBInteger.assign(ResultStatus), Req.getUniqueID());
        return;
    }

    ((TElKMIPServer) Sender).revokeObject(0, Req.getUniqueIdentifier(), Req.getUniqueID(), null, null);
    
  }

  public final void doCustomSign(DestructibleObject Sender, long ConnectionID, TElKMIPSignRequest Req, TSBInteger ResultStatus) {
    TSBBoolean reject = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(reject);
    TElKMIPBuiltInBeforeSignEventParams beforeSignParams;
    byte[] sign_corr_val = Req.getCorrelationValue();
    // KMIP algorithm values are converted to library constants once. The before hook and the sign
    // hook receive the same values.
    int sign_algorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(Req.getCryptographicParameters().getCryptographicAlgorithm());
    int hash_algorithm = SBKMIPCommon.hashAlgorithmFromKMIP(Req.getCryptographicParameters().getHashAlgorithm());
    
    
    beforeSignParams = new TElKMIPBuiltInBeforeSignEventParams();
    try {
      beforeSignParams.CorrelationValue = sign_corr_val;
      beforeSignParams.Reject = TSBBoolean.assign(reject);
      // The before hook may replace the correlation value. The replacement is read back below and
      // passed on to doSign.
      doBeforeSign(Sender, ConnectionID, Req.getUniqueIdentifier(), sign_algorithm, hash_algorithm, beforeSignParams);
      // The correlation value is read back before the params object is freed in the finally block.
      sign_corr_val = SBBufferUtils.cloneArray(beforeSignParams.CorrelationValue);
      TSBBoolean.assign(beforeSignParams.Reject).fpcDeepCopy(reject);
    }
    finally {
      Object[] os = {beforeSignParams};
      SBUtils.freeAndNil(os);
      beforeSignParams = (TElKMIPBuiltInBeforeSignEventParams) os[0];
    }
    if (!TSBBoolean.not(reject)) {
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
        return;
    }

    // The status is preset again, so doSign must report 0 through OperationStatus for the request
    // to succeed.
    TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
    byte[] sign_out;

    TElKMIPBuiltInSignEventParams signParams = new TElKMIPBuiltInSignEventParams();
    try {signParams.CorrelationValue = sign_corr_val;
      signParams.SignatureData = SBUtils.emptyArray();
      signParams.OperationStatus = TSBInteger.assign(ResultStatus);
      // The init and final indicators are passed so the hook can handle multi-part signing. The
      // correlation value links the parts.
      doSign(Sender, ConnectionID, Req.getUniqueIdentifier(), sign_algorithm, hash_algorithm, Req.getData(), Req.getInitIndicator(), Req.getFinalIndicator(), signParams);
      sign_out = SBBufferUtils.cloneArray(signParams.SignatureData);
      sign_corr_val = SBBufferUtils.cloneArray(signParams.CorrelationValue);
      TSBInteger.assign(signParams.OperationStatus).fpcDeepCopy(ResultStatus);
    }
    finally {
      Object[] os = {signParams};
      SBUtils.freeAndNil(os);
      signParams = (TElKMIPBuiltInSignEventParams) os[0];
    }
    // The after hook sees the status, signature and correlation value left by doSign. It may
    // override any of them before the reply is built.
    TElKMIPBuiltInAfterSignEventParams afterSignParams = new TElKMIPBuiltInAfterSignEventParams();
    try {afterSignParams.OperationStatus = TSBInteger.assign(ResultStatus);
      afterSignParams.CorrelationValue = sign_corr_val;
      afterSignParams.SignatureData = sign_out;
      doAfterSign(Sender, ConnectionID, Req.getUniqueIdentifier(), afterSignParams);
      sign_out = SBBufferUtils.cloneArray(afterSignParams.SignatureData);
      sign_corr_val = SBBufferUtils.cloneArray(afterSignParams.CorrelationValue);
      TSBInteger.assign(afterSignParams.OperationStatus).fpcDeepCopy(ResultStatus);
    }
    finally {
      Object[] os = {afterSignParams};
      SBUtils.freeAndNil(os);
      afterSignParams = (TElKMIPBuiltInAfterSignEventParams) os[0];
    }
    if (!TSBInteger.equal(ResultStatus, 0)) {
        ((TElKMIPServer) Sender).baseFailureResponse(Req.getOperation(), TSBInteger.assign(ResultStatus), Req.getUniqueID());
        return;
    }

    ((TElKMIPServer) Sender).sign(0, Req.getUniqueIdentifier(), sign_out, sign_corr_val, Req.getUniqueID(), null, null);
    
  }

}
