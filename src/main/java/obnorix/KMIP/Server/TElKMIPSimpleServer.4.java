package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributeFactory;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIP.TElKMIPDecryptRequest;
import obnorix.KMIP.TElKMIPDeleteAttributeRequest;
import obnorix.KMIP.TElKMIPDeriveKeyRequest;
import obnorix.KMIP.TElKMIPDestroyRequest;
import obnorix.KMIP.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIP.TElKMIPEncryptRequest;
import obnorix.KMIP.TElKMIPGetAttributeListRequest;
import obnorix.KMIP.TElKMIPGetAttributesRequest;
import obnorix.KMIP.TElKMIPProtocolVersionList;
import obnorix.KMIP.TElKMIPUtils;

/**
 * The TElKMIPSimpleServer is a basic KMIP server implementation. It answers KMIP requests itself and lets
 * the application process the keys and attributes involved by handling the events that the component fires.
 */
@SuppressWarnings("unused")
public class TElKMIPSimpleServer extends TSBBaseObject {


  /**
   * The decrypt request passes through before-, main and after-events. Each can change the
   * correlation value and the status, and the response is built from the final values.
   */
  public final void doCustomDecrypt(DestructibleObject Sender, long Socket, TElKMIPDecryptRequest Request, 
      TSBInteger OperationStatus)
  {
    TSBBoolean Reject = new TSBBoolean();
    byte[] CV;
    byte[] DecryptedData;
    byte[] CV_1;
    TElKMIPBuiltInBeforeDecryptEventParams DecryptParams;
    TElKMIPBuiltInDecryptEventParams Params;
    TElKMIPBuiltInAfterDecryptEventParams AfterDecryptParams;

    TSBBoolean.assign(false).fpcDeepCopy(Reject);
    CV = Request.getCorrelationValue();
    DecryptParams = new TElKMIPBuiltInBeforeDecryptEventParams();
    try {
      DecryptParams.CorrelationValue = CV;
      DecryptParams.Reject = TSBBoolean.assign(Reject);

      doBeforeDecrypt(Sender, Socket, Request.getUniqueIdentifier(), DecryptParams);

      // The handler may replace the correlation value. It is cloned out before the params object
      // is freed in the finally block.
      CV = SBBufferUtils.cloneArray(DecryptParams.CorrelationValue);
      TSBBoolean.assign(DecryptParams.Reject).fpcDeepCopy(Reject);
    }
    finally { 
      // Wrapping the params in an array lets freeAndNil free them and hand back the nulled
      // reference.
      Object[] os = { DecryptParams };
      SBUtils.freeAndNil(os);
      DecryptParams = (TElKMIPBuiltInBeforeDecryptEventParams) os[0];
    }

    // Reject is true here. The failure response uses code 12, and its return value becomes the
    // operation status.
    if (!TSBBoolean.not(Reject)) {
      TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 12,
          "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
      return;
    }

    // This nonzero status stays in place unless a decrypt handler sets it. The after-event can
    // still change it, and only 0 at 118 produces a success response.
    TSBInteger.assign(5).fpcDeepCopy(OperationStatus);
    Params = new TElKMIPBuiltInDecryptEventParams();
    try {
      Params.CorrelationValue = CV;
      Params.DecryptedData = SBUtils.emptyArray();
      Params.OperationStatus = TSBInteger.assign(OperationStatus);

      doDecrypt(Sender, Socket, Request.getUniqueIdentifier(), Request.getData(), Request.getIVCounterNonce(),
          Request.getInitIndicator(), Request.getFinalIndicator(),
          SBKMIPCommon.symmetricCryptoModeFromKMIP(Request.getCryptographicParameters().getBlockCipherMode()),
          Request.getCryptographicParameters().getTagLength(),
          SBKMIPCommon.symmetricCipherPaddingFromKMIP(Request.getCryptographicParameters().getPaddingMethod(),
              TSBSymmetricCipherPadding.cpPKCS5),
          Params);

      DecryptedData = SBBufferUtils.cloneArray(Params.DecryptedData);
      // The correlation value from the decrypt handler goes into the after-event. The
      // after-event's value, read at 109, is what the response carries.
      CV_1 = SBBufferUtils.cloneArray(Params.CorrelationValue);

      TSBInteger.assign(Params.OperationStatus).fpcDeepCopy(OperationStatus);
    }
    finally { 
      Object[] os = { Params };
      SBUtils.freeAndNil(os);
      Params = (TElKMIPBuiltInDecryptEventParams) os[0];
    }

    AfterDecryptParams = new TElKMIPBuiltInAfterDecryptEventParams();
    try {

      AfterDecryptParams.OperationStatus = TSBInteger.assign(OperationStatus);
      AfterDecryptParams.CorrelationValue = CV_1;
      AfterDecryptParams.DecryptedData = DecryptedData;


      doAfterDecrypt(Sender, Socket, Request.getUniqueIdentifier(), AfterDecryptParams);
      DecryptedData = SBBufferUtils.cloneArray(AfterDecryptParams.DecryptedData);
      CV = SBBufferUtils.cloneArray(AfterDecryptParams.CorrelationValue);
      TSBInteger.assign(AfterDecryptParams.OperationStatus).fpcDeepCopy(OperationStatus);
    }
    finally { 
      Object[] os = { AfterDecryptParams };
      SBUtils.freeAndNil(os);
      AfterDecryptParams = (TElKMIPBuiltInAfterDecryptEventParams) os[0];
    }

    // Status 0 is the only success path. Any other value is sent back unchanged as a failure for
    // this operation.
    if (TSBInteger.equal(OperationStatus, 0) ) {
      ((TElKMIPServer) Sender).decrypt(0, Request.getUniqueIdentifier(), DecryptedData, CV,
          Request.getUniqueID(), null, null);
    } else {
      ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
    }

    }

  

  /**
   * The encrypt request uses the same three-event flow as decrypt. In addition, the encrypt
   * handler can replace the IV, counter or nonce sent back.
   */
  public final void doCustomEncrypt(DestructibleObject Sender, long Socket, TElKMIPEncryptRequest Request, 
      TSBInteger OperationStatus)
  {
    TSBBoolean Reject = new TSBBoolean();
    byte[] CV;
    byte[] EncryptedData;
    byte[] CV_1;
    byte[] IVCounterNonce;
    TElKMIPBuiltInBeforeEncryptEventParams EncryptParams;
    TElKMIPBuiltInAfterEncryptEventParams AfterEncryptParams;
    TElKMIPBuiltInEncryptEventParams Params;

    TSBBoolean.assign(false).fpcDeepCopy(Reject);
    CV = Request.getCorrelationValue();
    EncryptParams = new TElKMIPBuiltInBeforeEncryptEventParams();
    try {
      EncryptParams.CorrelationValue = CV;
      EncryptParams.Reject = TSBBoolean.assign(Reject);

      doBeforeEncrypt(Sender, Socket, Request.getUniqueIdentifier(), EncryptParams);

      CV = SBBufferUtils.cloneArray(EncryptParams.CorrelationValue);
      TSBBoolean.assign(EncryptParams.Reject).fpcDeepCopy(Reject);
    }
    finally { 
      Object[] os = { EncryptParams };
      SBUtils.freeAndNil(os);
      EncryptParams = (TElKMIPBuiltInBeforeEncryptEventParams) os[0];
    }

    if (!TSBBoolean.not(Reject)) {
      TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 12,
          "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
      return;
    }

    // This status stays nonzero unless an encrypt handler or the after-event sets it to 0.
    TSBInteger.assign(5).fpcDeepCopy(OperationStatus);

    // This starts as the request's nonce and is overwritten at 189 with whatever the encrypt
    // handler leaves in Params.IVCounterNonce. The response sends that value.
    IVCounterNonce = Request.getIVCounterNonce();

    Params = new TElKMIPBuiltInEncryptEventParams();
    try {
      Params.IVCounterNonce = Request.getIVCounterNonce();
      Params.CorrelationValue = CV;
      Params.EncryptedData = SBUtils.emptyArray();
      Params.OperationStatus = TSBInteger.assign(OperationStatus);

      doEncrypt(Sender, Socket, Request.getUniqueIdentifier(), Request.getData(), Request.getInitIndicator(),
          Request.getFinalIndicator(),
          SBKMIPCommon.symmetricCryptoModeFromKMIP(Request.getCryptographicParameters().getBlockCipherMode()),
          Request.getCryptographicParameters().getTagLength(),
          SBKMIPCommon.symmetricCipherPaddingFromKMIP(Request.getCryptographicParameters().getPaddingMethod(),
              TSBSymmetricCipherPadding.cpPKCS5),
          Request.getCryptographicParameters().getIsSetRandomIV() &&
          Request.getCryptographicParameters().getRandomIV(),

          Params);

      EncryptedData = SBBufferUtils.cloneArray(Params.EncryptedData);
      CV_1 = SBBufferUtils.cloneArray(Params.CorrelationValue);
      IVCounterNonce = SBBufferUtils.cloneArray(Params.IVCounterNonce);

      TSBInteger.assign(Params.OperationStatus).fpcDeepCopy(OperationStatus);
    }
    finally { 
      Object[] os = { Params };
      SBUtils.freeAndNil(os);
      Params = (TElKMIPBuiltInEncryptEventParams) os[0];
    }

    AfterEncryptParams = new TElKMIPBuiltInAfterEncryptEventParams();
    try {

      AfterEncryptParams.OperationStatus = TSBInteger.assign(OperationStatus);
      AfterEncryptParams.CorrelationValue = CV_1;
      AfterEncryptParams.EncryptedData = EncryptedData;


      doAfterEncrypt(Sender, Socket, Request.getUniqueIdentifier(), AfterEncryptParams);

      EncryptedData = SBBufferUtils.cloneArray(AfterEncryptParams.EncryptedData);
      CV = SBBufferUtils.cloneArray(AfterEncryptParams.CorrelationValue);
      TSBInteger.assign(AfterEncryptParams.OperationStatus).fpcDeepCopy(OperationStatus);
    }
    finally { 
      Object[] os = { AfterEncryptParams };
      SBUtils.freeAndNil(os);
      AfterEncryptParams = (TElKMIPBuiltInAfterEncryptEventParams) os[0];
    }

    if (TSBInteger.equal(OperationStatus, 0) ) {
      ((TElKMIPServer) Sender).encrypt(0, Request.getUniqueIdentifier(), EncryptedData,
          IVCounterNonce, CV, Request.getUniqueID(), null, null);
    } else {
      ((TElKMIPServer) Sender).baseFailureResponse(
          Request.getOperation(),
          TSBInteger.assign(OperationStatus),
          Request.getUniqueID());
    }

    }
	
    /**
     * This handler is invoked only when a target is assigned.
     */
    protected TSBKMIPBuiltInDeriveKeyEvent FOnDeriveKey = new TSBKMIPBuiltInDeriveKeyEvent();
    
  

  public final void doCustomDeriveKey(DestructibleObject Sender, long Session, TElKMIPDeriveKeyRequest Request, 
      TSBInteger OperationStatus)
  {
    TSBBoolean Reject = new TSBBoolean();
    TSBString UniqueIdentifier = new TSBString();
    TElStringList UniqueIdentifiers;
    int I;

    UniqueIdentifiers = new TElStringList();
    try {

      for (I = 0; I <= (Request.getUniqueIdentifiersCount() - 1); I++)
        UniqueIdentifiers.add(Request.getUniqueIdentifierAt(I));

      TSBBoolean.assign(false).fpcDeepCopy(Reject);

      // Reject is passed as the holder itself, so the handler sets it directly rather than through
      // a params copy.
      doBeforeDeriveKey(
          Sender,
          Session,
          TElKMIPUtils.getObjectType(Request.getObjectType()),
          UniqueIdentifiers,
          Request.getDerivationMethod(),
          Reject
          );

      // The early return still runs the finally block, so the identifier list is freed.
      if (!TSBBoolean.not(Reject)) {
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 12,
            "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
        return;
      }

      TSBInteger.assign(5).fpcDeepCopy(OperationStatus);

      // A fresh identifier is generated before the handler runs. The handler may replace it, and
      // the final value is the one returned on success.
      TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(UniqueIdentifier);
      // With no derive handler assigned, the status stays at the preset nonzero value and the
      // request fails.
      if (FOnDeriveKey.method.target != null)
        FOnDeriveKey.invoke(
            Sender, 
            Session, 
            TElKMIPUtils.getObjectType(Request.getObjectType()),
            UniqueIdentifiers,
            Request.getDerivationMethod(),
            Request.getDerivationParameters().getInitializationVector(),
            Request.getDerivationParameters().getDerivationData(),
            UniqueIdentifier, 
            OperationStatus);

      doAfterDeriveKey(Sender, Session, UniqueIdentifier, OperationStatus);


      if (TSBInteger.equal(OperationStatus, 0)) {
        ((TElKMIPServer) Sender).deriveKey(0, TSBString.assign(UniqueIdentifier), null,
            Request.getUniqueID(), null, null);
      } else {
        ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
      }
    }
    finally { 
      Object[] os = { UniqueIdentifiers };
      SBUtils.freeAndNil(os);
      UniqueIdentifiers = (TElStringList) os[0];
    }

    }
    
    protected TSBKMIPBuiltInGetAttributesEvent FOnGetAttributes = new TSBKMIPBuiltInGetAttributesEvent();
    
  

  public final void doCustomGetAttributes(DestructibleObject Sender, long Session, TElKMIPGetAttributesRequest Request, 
      TSBInteger OperationStatus)
  {
    TSBBoolean Reject = new TSBBoolean();
    TElStringList AttributeNames;
    TElKMIPAttributesList Attributes;
    int I;

    TSBBoolean.assign(false).fpcDeepCopy(Reject);

    doBeforeGetAttributes(Sender, Session, Request.getUniqueIdentifier(), Reject);

    // The check runs before any list is allocated, so a rejected request returns without
    // allocating anything.
    if (!TSBBoolean.not(Reject)) {
      TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 12,
          "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
      return;
    }

    TSBInteger.assign(5).fpcDeepCopy(OperationStatus);
    AttributeNames = new TElStringList();

    Attributes = new TElKMIPAttributesList();
    try {
      for (I = 0; I <= (Request.getAttributeNamesCount() - 1); I++)
        AttributeNames.add(Request.getAttributeNameAt(I));

      // With no handler assigned, the status stays nonzero and a failure is returned.
      if (FOnGetAttributes.method.target != null)
        FOnGetAttributes.invoke(Sender, Session, Request.getUniqueIdentifier(), AttributeNames, Attributes, 
          OperationStatus);

      doAfterGetAttributes(Sender, Session, Request.getUniqueIdentifier(), Attributes, OperationStatus);

      if (TSBInteger.equal(OperationStatus, 0) ) {
        ((TElKMIPServer) Sender).getAttributes(0, Request.getUniqueIdentifier(), Attributes,
            Request.getUniqueID(), null, null);
      } else {
        ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
      }
    }
    finally { 
      // Both lists are freed here whichever branch produced the response.
      Object[] os = { Attributes };
      SBUtils.freeAndNil(os);
      Attributes = (TElKMIPAttributesList) os[0];
      Object[] os1 = { AttributeNames };
      SBUtils.freeAndNil(os1);
      AttributeNames = (TElStringList) os1[0];
    }

    }
    
    protected TSBKMIPSimpleServerGetAttributeListEvent FOnGetAttributeList = new TSBKMIPSimpleServerGetAttributeListEvent();
  

  public final void doCustomGetAttributeList(DestructibleObject Sender, long Session, TElKMIPGetAttributeListRequest Request, 
          TSBInteger OperationStatus)
  {
    TElStringList AttributeNames;

    // No before-event or reject step exists for this operation. Without a handler the status stays
    // nonzero and the request fails.
    TSBInteger.assign(5).fpcDeepCopy(OperationStatus);
    AttributeNames = new TElStringList();
    try {


      if (FOnGetAttributeList.method.target != null) {
        FOnGetAttributeList.invoke(Sender, Session, Request.getUniqueIdentifier(), AttributeNames, OperationStatus);
      }
      if (TSBInteger.equal(OperationStatus, 0) ) {
        ((TElKMIPServer) Sender).getAttributeList(0, Request.getUniqueIdentifier(), AttributeNames,
            Request.getUniqueID(), null, null);
      } else {
        ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
      }
    }
    finally { 
      Object[] os = { AttributeNames };
      SBUtils.freeAndNil(os);
      AttributeNames = (TElStringList) os[0];
    }
  }
    
  

  public final void doCustomDeleteAttribute(DestructibleObject Sender, long Session, TElKMIPDeleteAttributeRequest Request, 
          TSBInteger OperationStatus)
  {
    TSBKMIPSimpleServerDeleteAttributeEventParams Params;
    TElKMIPAttribute Attribute;
    TElKMIPAttributeFactory AttributeFactory;

    TSBInteger.assign(5).fpcDeepCopy(OperationStatus);

    Params = new TSBKMIPSimpleServerDeleteAttributeEventParams();
    AttributeFactory = new TElKMIPAttributeFactory();
    try {

      Params.OperationStatus = TSBInteger.assign(OperationStatus);

      doDeleteAttribute(Sender, Session, Request.getUniqueIdentifier(), Request.getAttributeName(), 
          Request.getAttributeIndex(), Params);
      Attribute = (Params.Attribute == null ? null : AttributeFactory.createInstance(Params.Attribute));
      if (Attribute != null) {
        Attribute.assign(Params.Attribute);
      }

      TSBInteger.assign(Params.OperationStatus).fpcDeepCopy(OperationStatus);
    }
    finally { 
      Object[] os = { AttributeFactory };
      SBUtils.freeAndNil(os);
      AttributeFactory = (TElKMIPAttributeFactory) os[0];
      if (Params.Attribute != null) {
        Object[] os1 = { Params.Attribute };
        SBUtils.freeAndNil(os1);
        Params.Attribute = (TElKMIPAttribute) os1[0];
      }
      Object[] os2 = { Params };
      SBUtils.freeAndNil(os2);
      Params = (TSBKMIPSimpleServerDeleteAttributeEventParams) os2[0];
    }

    try {
      // A success status with no attribute from the handler is answered with a failure carrying
      // code 4 and the text "Invalid Attribute".
      if (TSBInteger.equal(OperationStatus, 0)) {
        if (Attribute != null) {
          ((TElKMIPServer) Sender).deleteAttribute(0, Request.getUniqueIdentifier(), Attribute,
              Request.getUniqueID(), null, null);
        } else {
          ((TElKMIPServer) Sender).failureResponse(1, 4,
              "Invalid Attribute", Request.getUniqueID(), null);
        }
      } else {
        ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
      }
    }
    finally { 
      // The attribute copy made at 402 is freed only after the response has been sent.
      if (Attribute != null) {
        Object[] os3 = { Attribute };
        SBUtils.freeAndNil(os3);
        Attribute = (TElKMIPAttribute) os3[0];
      }
    }

    }
    
    /**
     * Both parts default to 0 until they are set. Version discovery compares against and returns
     * these values.
     */
    protected int FMajorProtocolVersion = 0;
    protected int FMinorProtocolVersion = 0;
    
  

  public final void doCustomCreateSplitKey(DestructibleObject Sender, long Socket, TElKMIPCreateSplitKeyRequest Request, 
          TSBInteger OperationStatus)
  {
    // This operation always fails with code 5. Its return value becomes the status.
    TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 5,
        "Operation not supported", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
  }

    
  

  public final void doCustomDestroyObject(DestructibleObject Sender, long Session, TElKMIPDestroyRequest Request, TSBInteger OperationStatus) {
    TSBBoolean Reject = new TSBBoolean();
    TSBString UniqueIdentifier = new TSBString();

      // The identifier is copied once, and a fresh copy goes to each of the before, remove and
      // after events.
      TSBString.assign(Request.getUniqueIdentifier()).fpcDeepCopy(UniqueIdentifier);
      TSBBoolean.assign(false).fpcDeepCopy(Reject);

      doBeforeRemoveObject(Sender, Session, TSBString.assign(UniqueIdentifier), Reject);

      if (!TSBBoolean.not(Reject)) {
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 12,
            "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
        return;
      }

      // Unless doRemoveObject or doAfterRemoveObject sets 0, the object is reported as not
      // destroyed.
      TSBInteger.assign(5).fpcDeepCopy(OperationStatus);

      doRemoveObject(Sender, Session, TSBString.assign(UniqueIdentifier), OperationStatus);

      doAfterRemoveObject(Sender, Session, TSBString.assign(UniqueIdentifier), OperationStatus);

      if (TSBInteger.equal(OperationStatus, 0) ) {
        ((TElKMIPServer) Sender).destroyObject(0, TSBString.assign(UniqueIdentifier),
            Request.getUniqueID(), null, null);
      } else {
        ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
      }

    }


  /**
   * The reply lists only protocol versions equal to this server's configured version.
   */
  public final void doCustomDiscoverVersions(DestructibleObject Sender, long Socket, TElKMIPDiscoverVersionsRequest Request, 
      TSBInteger OperationStatus)
  {
    TElKMIPProtocolVersionList PVL;
    int I;
    int K;

    // Exclude version if it is not supported by the server
    PVL = new TElKMIPProtocolVersionList();
    try {

      // An empty or non-positive count means the client listed no versions, so the reply carries
      // the server's own version.
      if (Request.getProtocolVersions().getCount() <= 0) {
        // if empty list of versions is passed,
        // return server version;
        K = PVL.add();
        PVL.getItem(K).setMajor(FMajorProtocolVersion);
        PVL.getItem(K).setMinor(FMinorProtocolVersion);

      } else {
      	int count = Request.getProtocolVersions().getCount() - 1;
      	I = -1;
        if (I <= count) { 
      	  
          do {
            I = I + 1;
            if ((Request.getProtocolVersions().getItem(I).getMajor() == FMajorProtocolVersion) && 
                (Request.getProtocolVersions().getItem(I).getMinor() == FMinorProtocolVersion)) {
              K = PVL.add();
              PVL.getItem(K).setMajor(FMajorProtocolVersion);
              PVL.getItem(K).setMinor(FMinorProtocolVersion);
            }
          }while(!(I==count));
          
          
        }
      }
      // Version discovery always reports success, even when the returned list is empty.
      TSBInteger.assign(0).fpcDeepCopy(OperationStatus);

      ((TElKMIPServer) Sender).discoverVersions(0, PVL, Request.getUniqueID(), null, null);

    }
    finally {
      Object[] os = { PVL };
      SBUtils.freeAndNil(os);
      PVL = (TElKMIPProtocolVersionList) os[0];
    }
  }

    
    
}
