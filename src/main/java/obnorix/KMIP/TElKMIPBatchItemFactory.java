/*
 * Maps a KMIP operation code to a new request or response batch item of the class chosen for that
 * code. Each call builds its object with empty strings, null arrays or zero numbers as constructor
 * arguments. The two methods share no state and can be called in any order. Codes with no case go
 * to a fallback: a generic item when ADeferException is true, otherwise an EElKMIPError. On the
 * response side, an unknown code with result status 1 becomes a failure response before the
 * deferral flag is looked at.
 */
package obnorix.KMIP;

import obnorix.Base.TSBBaseObject;

public class TElKMIPBatchItemFactory extends TSBBaseObject
{
  
  
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  @Override
  public void Destroy() {
    super.Destroy();
  }
  
  
  
  /**
   * Returns a new request item for AOperation. Case order has no effect, because a Java switch
   * jumps straight to the matching label, so listing 10 and 30 out of sequence changes nothing.
   * Every code from 1 to 41 has a case here, so only codes outside that range reach the fallback
   * below.
   */
  public final TElKMIPRequestBatchItem createRequestInstance(int AOperation, boolean ADeferException) {
    
    // cases are KMIP operation codes
    switch (AOperation)
    {
          case 10:
      
        return new TElKMIPGetRequest("", null);
         
      case 30:
        return new TElKMIPDiscoverVersionsRequest(null);
      case 1:
        
        return new TElKMIPCreateRequest(null);
      case 2:
        
        return new TElKMIPCreateKeyPairRequest(null);
      case 3:
        
        return new TElKMIPRegisterRequest(null);
      case 4:
        
        return new TElKMIPRekeyRequest("", null);
      case 5:
        
        return new TElKMIPDeriveKeyRequest(null);
      case 6:
        
        return new TElKMIPCertifyRequest("", null);
      case 7:
        
        return new TElKMIPReCertifyRequest("", null);
      case 8:
        
        return new TElKMIPLocateRequest(null);
      case 9:
        
        return new TElKMIPCheckRequest("", null);
      case 11:
        
        return new TElKMIPGetAttributesRequest("", null);
      case 12:
        
        return new TElKMIPGetAttributeListRequest("", null);
      case 13:
        
        return new TElKMIPAddAttributeRequest("", null, null);
      case 14:
        
        return new TElKMIPModifyAttributeRequest("", null, null);
      case 15:
        
        return new TElKMIPDeleteAttributeRequest("", "", null);
      case 16:
        
        return new TElKMIPObtainLeaseRequest("", null);
      case 17:
        
        // This constructor takes a long first argument, given as 0L, ahead of the empty string.
        return new TElKMIPGetUsageAllocationRequest(0L, "", null);
      case 18:
        
        return new TElKMIPActivateRequest("", null);
      case 19:
        
        return new TElKMIPRevokeRequest(null);
      case 20:
        
        return new TElKMIPDestroyRequest("", null);
      case 21:
        
        return new TElKMIPArchiveRequest("", null);
      case 22:
        
        return new TElKMIPRecoverRequest("", null);
      case 23:
        
        return new TElKMIPValidateRequest(null);
      case 24:
        
        return new TElKMIPQueryRequest(null);
      case 25:
        
        // For code 25 the first null becomes the correlation value, which the constructor hands to
        // setAsyncCorrelationValue.
        return new TElKMIPCancelRequest(null, null);
      case 26:
        
        return new TElKMIPPollRequest(null, null);
      case 27:
        
        return new TElKMIPNotifyRequest("", null);
      case 28:
        
        return new TElKMIPPutRequest(null);
      case 29:
        
        return new TElKMIPRekeyKeyPairRequest("", null);
      case 31:
        
        return new TElKMIPEncryptRequest("", null);
      case 32:
        
        return new TElKMIPDecryptRequest("", null);
      case 33:
        
        return new TElKMIPSignRequest("", null);
      case 34:
        
        return new TElKMIPSignatureVerifyRequest("", null);
      case 35:
        
        return new TElKMIPMACRequest("", null);
      case 36:
        
        return new TElKMIPMACVerifyRequest("", null);
      case 37:
        
        return new TElKMIPRNGRetrieveRequest(0, null);
      case 38:
        
        return new TElKMIPRNGSeedRequest(null, null);
      case 39:
        
        return new TElKMIPHashRequest(null);
      case 40:
        
        return new TElKMIPCreateSplitKeyRequest(null);
      case 41:
        
        return new TElKMIPJoinSplitKeyRequest(null);
    }
    // unknown operation: a generic item when deferring, otherwise an error
    if (ADeferException)
      return new TElKMIPRequestBatchItem(AOperation, null);
    // Reached for any code outside 1 to 41, such as 0 or 42, when ADeferException is false. When
    // it is true, the generic item above keeps the raw AOperation value.
    throw new EElKMIPError("Unknown Operation");
  }


  /**
   * Builds a response item for AOperation and passes AResultStatus to every constructor, so the
   * status is set at creation. Unlike the request side, codes 26, 27 and 28 have no case here and
   * take the same fallback as unknown codes. For example, (27, 1, false) yields a
   * TElKMIPMessageFailedResponse, while (27, 0, false) throws.
   */
  public final TElKMIPResponseBatchItem createResponseInstance(int AOperation, int AResultStatus, boolean ADeferException) {
    
    // cases are KMIP operation codes
    switch (AOperation)
    {
      
      case 30:
        return new TElKMIPDiscoverVersionsResponse(AResultStatus, null);
      case 1:
        
        return new TElKMIPCreateResponse(AResultStatus, null);
      case 2:
        
        return new TElKMIPCreateKeyPairResponse(AResultStatus, "", "", null);
      case 3:
        
        return new TElKMIPRegisterResponse(AResultStatus, "", null);
      case 4:
        
        return new TElKMIPRekeyResponse(AResultStatus, "", null);
      case 5:
        
        return new TElKMIPDeriveKeyResponse(AResultStatus, "", null);
      case 6:
        
        return new TElKMIPCertifyResponse(AResultStatus, "", null);
      case 7:
        
        return new TElKMIPReCertifyResponse(AResultStatus, "", null);
      case 8:
        
        return new TElKMIPLocateResponse(AResultStatus, null);
      case 9:
        
        return new TElKMIPCheckResponse(AResultStatus, "", null);
      case 10:
        
        return new TElKMIPGetResponse(AResultStatus, null);
      case 11:
        
        return new TElKMIPGetAttributesResponse(AResultStatus, "", null);
      case 12:
        
        return new TElKMIPGetAttributeListResponse(AResultStatus, "", null);
      case 13:
        
        return new TElKMIPAddAttributeResponse(AResultStatus, "", null, null);
      case 14:
        
        return new TElKMIPModifyAttributeResponse(AResultStatus, "", null, null);
      case 15:
        
        return new TElKMIPDeleteAttributeResponse(AResultStatus, "", null, null);
      case 16:
        
        return new TElKMIPObtainLeaseResponse(AResultStatus, null);
      case 17:
        
        return new TElKMIPGetUsageAllocationResponse(AResultStatus, "", null);
      case 18:
        
        return new TElKMIPActivateResponse(AResultStatus, "", null);
      case 19:
        
        return new TElKMIPRevokeResponse(AResultStatus, "", null);
      case 20:
        
        return new TElKMIPDestroyResponse(AResultStatus, "", null);
      case 21:
        
        return new TElKMIPArchiveResponse(AResultStatus, "", null);
      case 22:
        
        return new TElKMIPRecoverResponse(AResultStatus, "", null);
      case 23:
        
        return new TElKMIPValidateResponse(AResultStatus, null);
      case 24:
        
        return new TElKMIPQueryResponse(AResultStatus, null);
      case 25:
        
        return new TElKMIPCancelResponse(AResultStatus, null);
      case 29:
        
        return new TElKMIPRekeyKeyPairResponse(AResultStatus, "", "", null);
      case 31:
        
        return new TElKMIPEncryptResponse(AResultStatus, "", null);
      case 32:
        
        return new TElKMIPDecryptResponse(AResultStatus, "", null);
      case 33:
        
        return new TElKMIPSignResponse(AResultStatus, "", null);
      case 34:
        
        return new TElKMIPSignatureVerifyResponse(AResultStatus, null);
      case 35:
        
        return new TElKMIPMACResponse(AResultStatus, "", null);
      case 36:
        
        return new TElKMIPMACVerifyResponse(AResultStatus, null);
      case 37:
        
        return new TElKMIPRNGRetrieveResponse(AResultStatus, null, null);
      case 38:
        
        return new TElKMIPRNGSeedResponse(AResultStatus, 0, null);
      case 39:
        
        return new TElKMIPHashResponse(AResultStatus, null);
      case 40:
        
        return new TElKMIPCreateSplitKeyResponse(AResultStatus, null);
      case 41:
        
        return new TElKMIPJoinSplitKeyResponse(AResultStatus, "", null);
    }
    // unknown operation: a failure response for failed status, else a generic item when deferring, otherwise an error
    TElKMIPResponseBatchItem result;
    // The status test comes before the deferral test, so a status of 1 never throws here, whatever
    // ADeferException holds.
    if (AResultStatus == 1)
      result = new TElKMIPMessageFailedResponse(AResultStatus, "", null);
    else
    {
      // Only reached when the status is not 1. The deferral flag then decides between a generic
      // item that carries both codes and the exception.
      if (ADeferException)
        result = new TElKMIPResponseBatchItem(AOperation, AResultStatus, null);
      else
        throw new EElKMIPError("Unknown Operation");
    }
    return result;
  }
}
