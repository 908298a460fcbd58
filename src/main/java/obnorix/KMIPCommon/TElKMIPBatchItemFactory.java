/*
 * Maps a numeric operation code to an empty request or response batch-item object of the matching
 * subclass, with its other fields left at placeholder values. Both factory methods switch on codes
 * 1 to 41 and pass empty strings, nulls or zeros to each constructor. For an unknown code, the
 * allowUnknown flag picks between a generic base item that keeps the raw code and an EElKMIPError.
 * The response method also passes the caller's status code into every object it builds.
 */
package obnorix.KMIPCommon;

import obnorix.Base.TSBBaseObject;

public class TElKMIPBatchItemFactory extends TSBBaseObject 
{
  /**
   * Empty hook; the static block below calls it once when the class loads, so loading does nothing
   * beyond that call.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  @Override
  public void Destroy()
  {
    super.Destroy();
  }
  
  /**
   * Builds a blank request item for the operation code value, using only placeholder constructor
   * arguments: empty strings, null payloads and zero counts. For example, value 25 yields a
   * TElKMIPCancelRequest whose correlation value is null, so its isSet reports it as unset until a
   * value is assigned.
   */
  public final TElKMIPRequestBatchItem createRequestInstance(int value , boolean allowUnknown)
  {
    TElKMIPRequestBatchItem result = null;
    switch (value)
    {
      case 1 : 
        result = new TElKMIPCreateRequest(null);
        break;
      case 2 : 
        result = new TElKMIPCreateKeyPairRequest(null);
        break;
      case 3 : 
        result = new TElKMIPRegisterRequest(null);
        break;
      case 4 : 
        result = new TElKMIPRekeyRequest("", null);
        break;
      case 5 : 
        result = new TElKMIPDeriveKeyRequest(null);
        break;
      case 6 : 
        result = new TElKMIPCertifyRequest("", null);
        break;
      case 7 : 
        result = new TElKMIPReCertifyRequest("", null);
        break;
      case 8 : 
        result = new TElKMIPLocateRequest(null);
        break;
      case 9 : 
        result = new TElKMIPCheckRequest("", null);
        break;
      case 10 : 
        result = new TElKMIPGetRequest("", null);
        break;
      case 11 : 
        result = new TElKMIPGetAttributesRequest("", null);
        break;
      case 12 : 
        result = new TElKMIPGetAttributeListRequest("", null);
        break;
      case 13 : 
        result = new TElKMIPAddAttributeRequest("", (TElKMIPAttribute)null, null);
        break;
      case 14 : 
        result = new TElKMIPModifyAttributeRequest("", (TElKMIPAttribute)null, null);
        break;
      case 15 : 
        result = new TElKMIPDeleteAttributeRequest("", "", null);
        break;
      case 16 : 
        result = new TElKMIPObtainLeaseRequest("", null);
        break;
      case 17 : 
        result = new TElKMIPGetUsageAllocationRequest(0L, "", null);
        break;
      case 18 : 
        result = new TElKMIPActivateRequest("", null);
        break;
      case 19 : 
        result = new TElKMIPRevokeRequest(null);
        break;
      case 20 : 
        result = new TElKMIPDestroyRequest("", null);
        break;
      case 21 : 
        result = new TElKMIPArchiveRequest("", null);
        break;
      case 22 : 
        result = new TElKMIPRecoverRequest("", null);
        break;
      case 23 : 
        result = new TElKMIPValidateRequest(null);
        break;
      case 24 : 
        result = new TElKMIPQueryRequest(null);
        break;
      case 25 : 
        result = new TElKMIPCancelRequest((byte[])null, null);
        break;
      case 26 : 
        result = new TElKMIPPollRequest(null, null);
        break;
      case 27 : 
        result = new TElKMIPNotifyRequest("", null);
        break;
      case 28 : 
        result = new TElKMIPPutRequest(null);
        break;
      case 29 : 
        result = new TElKMIPRekeyKeyPairRequest("", null);
        break;
      case 30 : 
        result = new TElKMIPDiscoverVersionsRequest(null);
        break;
      case 31 : 
        result = new TElKMIPEncryptRequest("", null);
        break;
      case 32 : 
        result = new TElKMIPDecryptRequest("", null);
        break;
      case 33 : 
        result = new TElKMIPSignRequest("", null);
        break;
      case 34 : 
        result = new TElKMIPSignatureVerifyRequest("", null);
        break;
      case 35 : 
        result = new TElKMIPMACRequest("", null);
        break;
      case 36 : 
        result = new TElKMIPMACVerifyRequest("", null);
        break;
      case 37 : 
        result = new TElKMIPRNGRetrieveRequest(0, null);
        break;
      case 38 : 
        result = new TElKMIPRNGSeedRequest(null, null);
        break;
      case 39 : 
        result = new TElKMIPHashRequest(null);
        break;
      case 40 : 
        result = new TElKMIPCreateSplitKeyRequest(null);
        break;
      case 41 : 
        result = new TElKMIPJoinSplitKeyRequest(null);
        break;
      // Codes outside 1 to 41, including zero and negative codes, land here. With allowUnknown the
      // generic item keeps the raw code; without it, value 42 for example throws EElKMIPError and
      // nothing is returned.
      default:
        if (allowUnknown)
          result = new TElKMIPRequestBatchItem(value, null);
        else 
          throw (new EElKMIPError("Unknown Operation"));
        break;
    }
    return result;
  }
  
  /**
   * Builds a blank response item for the operation code value, passing statusCode unchanged to
   * every constructor and placeholders for the other fields. Codes 26, 27 and 28 have no case
   * here, unlike in createRequestInstance, so they take the default path.
   */
  public final TElKMIPResponseBatchItem createResponseInstance(int value, int statusCode, boolean allowUnknown)
  {
    TElKMIPResponseBatchItem result = null;
    switch (value)
    {
      case 1 : 
        result = new TElKMIPCreateResponse(statusCode, null);
        break;
      case 2 : 
        result = new TElKMIPCreateKeyPairResponse(statusCode, "", "", null);
        break;
      case 3 : 
        result = new TElKMIPRegisterResponse(statusCode, "", null);
        break;
      case 4 : 
        result = new TElKMIPRekeyResponse(statusCode, "", null);
        break;
      case 5 : 
        result = new TElKMIPDeriveKeyResponse(statusCode, "", null);
        break;
      case 6 : 
        result = new TElKMIPCertifyResponse(statusCode, "", null);
        break;
      case 7 : 
        result = new TElKMIPReCertifyResponse(statusCode, "", null);
        break;
      case 8 : 
        result = new TElKMIPLocateResponse(statusCode, null);
        break;
      case 9 : 
        result = new TElKMIPCheckResponse(statusCode, "", null);
        break;
      case 10 : 
        result = new TElKMIPGetResponse(statusCode, null);
        break;
      case 11 : 
        result = new TElKMIPGetAttributesResponse(statusCode, "", null);
        break;
      case 12 : 
        result = new TElKMIPGetAttributeListResponse(statusCode, "", null);
        break;
      case 13 : 
        result = new TElKMIPAddAttributeResponse(statusCode, "", null, null);
        break;
      case 14 : 
        result = new TElKMIPModifyAttributeResponse(statusCode, "", (TElKMIPAttribute)null, null);
        break;
      case 15 : 
        result = new TElKMIPDeleteAttributeResponse(statusCode, "", (TElKMIPAttribute)null, null);
        break;
      case 16 : 
        result = new TElKMIPObtainLeaseResponse(statusCode, null);
        break;
      case 17 : 
        result = new TElKMIPGetUsageAllocationResponse(statusCode, "", null);
        break;
      case 18 : 
        result = new TElKMIPActivateResponse(statusCode, "", null);
        break;
      case 19 : 
        result = new TElKMIPRevokeResponse(statusCode, "", null);
        break;
      case 20 : 
        result = new TElKMIPDestroyResponse(statusCode, "", null);
        break;
      case 21 : 
        result = new TElKMIPArchiveResponse(statusCode, "", null);
        break;
      case 22 : 
        result = new TElKMIPRecoverResponse(statusCode, "", null);
        break;
      case 23 : 
        result = new TElKMIPValidateResponse(statusCode, null);
        break;
      case 24 : 
        result = new TElKMIPQueryResponse(statusCode, null);
        break;
      case 25 : 
        result = new TElKMIPCancelResponse(statusCode, null);
        break;
      case 29 : 
        result = new TElKMIPRekeyKeyPairResponse(statusCode, "", "", null);
        break;
      case 30 : 
        result = new TElKMIPDiscoverVersionsResponse(statusCode, null);
        break;
      case 31 : 
        result = new TElKMIPEncryptResponse(statusCode, "", null);
        break;
      case 32 : 
        result = new TElKMIPDecryptResponse(statusCode, "", null);
        break;
      case 33 : 
        result = new TElKMIPSignResponse(statusCode, "", null);
        break;
      case 34 : 
        result = new TElKMIPSignatureVerifyResponse(statusCode, null);
        break;
      case 35 : 
        result = new TElKMIPMACResponse(statusCode, "", null);
        break;
      case 36 : 
        result = new TElKMIPMACVerifyResponse(statusCode, null);
        break;
      case 37 : 
        result = new TElKMIPRNGRetrieveResponse(statusCode, null, null);
        break;
      case 38 : 
        result = new TElKMIPRNGSeedResponse(statusCode, 0, null);
        break;
      case 39 : 
        result = new TElKMIPHashResponse(statusCode, null);
        break;
      case 40 : 
        result = new TElKMIPCreateSplitKeyResponse(statusCode, null);
        break;
      case 41 : 
        result = new TElKMIPJoinSplitKeyResponse(statusCode, "", null);
        break;
      default:
        // status 1 on an unknown operation yields a message-failed response
        if (statusCode != 1)
        {
          // With any status other than 1 the flag decides. For example, code 27 with status 0
          // throws when allowUnknown is false, and gives a generic item holding 27 and 0 when it
          // is true.
          if (allowUnknown)
            result = new TElKMIPResponseBatchItem(value, statusCode, null);
          else 
            throw (new EElKMIPError("Unknown Operation"));
        }
        else 
        {
          // Here the status alone chooses the type, so code 27 with status 1 gives a
          // message-failed response even when allowUnknown is false.
          result = new TElKMIPMessageFailedResponse(statusCode, "", null);
        }
        break;
    }
    return result;
  }
  
}
