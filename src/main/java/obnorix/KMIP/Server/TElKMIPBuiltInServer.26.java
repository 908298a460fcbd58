package obnorix.KMIP.Server;

import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCryptographicParametersAttribute;
import obnorix.KMIP.TElKMIPSignRequest;

/**
 * Built-in KMIP server whose Sign operation keeps the state of multi-part signatures in
 * FSavingSignList, unless the saving-sign handlers take over that storage.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer 
{
    /**
     * When assigned, these handlers replace FSavingSignList for saving, looking up and removing
     * the state of a multi-part signature.
     */
    protected TSBKMIPBuiltInNewSavingSignEvent FOnNewSavingSign = new TSBKMIPBuiltInNewSavingSignEvent();
    protected TSBKMIPBuiltInGetSavingSignCryptoEvent FOnGetSavingSignCrypto = new TSBKMIPBuiltInGetSavingSignCryptoEvent();
    protected TSBKMIPBuiltInGetSavingSignHashFuncEvent FOnGetSavingSignHashFunc = new TSBKMIPBuiltInGetSavingSignHashFuncEvent();
    protected TSBKMIPBuiltInRemoveSavingSignEvent FOnRemoveSavingSign = new TSBKMIPBuiltInRemoveSavingSignEvent();
    protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();
    protected TElKMIPSavingSignList FSavingSignList;

    // Handles a Sign request: checks the object's state, dates and usage mask, takes the signing
    // crypto saved under the correlation value or creates a new one, signs and raises the sign events.
    @Override
    public void doSign(TElKMIPSignRequest request,  
                                 TSBInteger operationStatus)
        {
    try
    {
    TSBBoolean reject = new TSBBoolean();    
    byte[] data = new byte[0];    
    String errorReason = "";    
    byte[] data2;    
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)    
    {   
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", 
        "Execution of the request to perform a signature operation on the provided data using a Managed Cryptographic Object as the key for the signature operation");   
      String[] line = new String[1];
      ArrayHelper.clearStrings(line, 0);
      line[0] = "";
      ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), line);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", line[0]);   
      SBKMIPAttributes.dumperKMIPCryptographicParameters(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign",     
        request.getCryptographicParameters());   
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", "Data:");   
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", request.getData(), 0, 
        request.getData() != null ? request.getData().length : 0);   
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", 
        "Correlation Value:");   
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", request.getCorrelationValue(),     
        0, request.getCorrelationValue() != null ? request.getCorrelationValue().length : 0);   
      String[] initLine = new String[1];
      ArrayHelper.clearStrings(initLine, 0);
      initLine[0] = "";
      ArrayHelper.concat("Init Indicator: ", SBUtils.sbBoolToStr(request.getInitIndicator()), initLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", initLine[0]);   
      String[] finalLine = new String[1];
      ArrayHelper.clearStrings(finalLine, 0);
      finalLine[0] = "";
      ArrayHelper.concat("Final Indicator: ", SBUtils.sbBoolToStr(request.getFinalIndicator()), finalLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", finalLine[0]);  
    }  
    
    // The status starts at 0; every later check treats a non-zero value as failure.
    TSBInteger.assign(0).fpcDeepCopy(operationStatus);    
    String objectID = request.getUniqueIdentifier();    
    // The placeholder ID is used only when the request has no identifier and placeholders are
    // enabled.
    if (((objectID == null ) || (objectID.length() == 0)) && FCanUseIDPlaceholder)   
    {   
      objectID = FIDPlaceholder;     
    }  
    
    if ((objectID == null ) || (objectID.length() == 0) )   
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(),     
        null)).fpcDeepCopy(operationStatus);   
      return;  
    }  
    
    short[] slotRef = {0};
    boolean[] archivedRef = {false};
    int obj = findObject(objectID, slotRef, archivedRef);    
    short slot = slotRef[0];
    boolean archived = archivedRef[0];
    if (obj == -1 )   
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found",     
        request.getUniqueID(), null)).fpcDeepCopy(operationStatus);   
      return;  
    }  
    
    if (archived)    
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived",     
        request.getUniqueID(), null)).fpcDeepCopy(operationStatus);   
      return;  
    }  
    
    // a failing state lookup counts as a non-active object
    boolean active;
    try 
    {  
      active = getObjectState(slot, obj) == 2;
    }   
    catch (Throwable e)
    {  
      active = false;
    }  
    if (!active)    
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object is not in Active state", request.getUniqueID(),     
        null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    // An empty start date is not checked; a start date later than now refuses the request.
    Date processStartDate = getDateTimeAttributeValue(slot, obj, "Process Start Date", 0);    
    if (!SBDateUtils.isEmptyDateTime(processStartDate) && SBDateUtils.dateTimeAfter(processStartDate, SBDateUtils.dateTimeNow()) )     
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 12,     
        "Object Process Start Date is less than current date", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    // An empty stop date is not checked; a stop date already passed refuses the request.
    Date protectStopDate = getDateTimeAttributeValue(slot, obj, "Protect Stop Date", 0);    
    if (!SBDateUtils.isEmptyDateTime(protectStopDate) && SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeNow(), protectStopDate) )     
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 12,     
        "Object Process Stop Date is greater than current date", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    int usage = 0; 
    try 
    {  
      // If the mask cannot be read, usage stays 0 and the object is refused for signing.
      usage = getIntegerAttributeValue(slot, obj, "Cryptographic Usage Mask", 0);  
    }   
    catch (Throwable e)
    {    
    }  
    
    // Bit 1 of the usage mask must be set for signing.
    if ((usage & 1) == 0 )   
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 12,     
        "Object specified is not able to be used for signing", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    int objectType = 0; 
    try 
    {  
      // If the type cannot be read, it stays 0 and signing fails later with status 12.
      objectType = getIntegerAttributeValue(slot, obj, "Object Type", 0);  
    }   
    catch (Throwable e)
    {    
    }  
    
    // a correlation value must not come with the init indicator, and the final indicator needs one
    if (((request.getCorrelationValue() != null ) && (request.getCorrelationValue().length > 0) && request.getInitIndicator())
        || (((request.getCorrelationValue() == null ) || (request.getCorrelationValue().length == 0)) && request.getFinalIndicator()) )   
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 4,     
        "Incorrect parameters", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    byte[] correlationValue = request.getCorrelationValue();    
    TElCustomCrypto crypto;    
    TElHashFunction hashFunc;    
    int pkType;
    int hashType;
    if ((correlationValue != null ) && (correlationValue.length > 0) )    
    {   
      // Both lookup handlers must be assigned for either to be used; if one is missing, the crypto
      // and the hash function both come from FSavingSignList, so the new, get and remove handlers
      // should be assigned together.
      if ((FOnGetSavingSignCrypto.method.code == null ) || (FOnGetSavingSignHashFunc.method.code == null ) )    
      {   
        crypto = FSavingSignList.getCryptoByCorrelationValue(correlationValue);   
        hashFunc = FSavingSignList.getHashFuncByCorrelationValue(correlationValue);    
      }   
      else    
      {   
        crypto = FOnGetSavingSignCrypto.invoke(correlationValue);   
        hashFunc = FOnGetSavingSignHashFunc.invoke(correlationValue);    
      }  
      
      // A correlation value with nothing saved under it, such as one already finished, fails with
      // status 1.
      if ((crypto == null ) || (hashFunc == null ) )   
      {   
        TSBInteger.assign(failureResponse(request.getOperation(), 1,     
          "No outstanding operation with the specified Correlation Value exists", request.getUniqueID(),     
          null)).fpcDeepCopy(operationStatus);    
        return;   
      }  
      // For a continuing operation the types are only reported to OnBeforeSign as 0, because the
      // saved crypto already carries its algorithm.
      pkType = 0;
      hashType = 0;
    }   
    else   
    {   
      // A correlation value is created only when init is set; without it the request is signed in
      // one step and nothing is saved.
      if (request.getInitIndicator() )    
        correlationValue = generateCorrelationValue();   
      TElKMIPAttribute attr = getKMIPAttribute(slot, obj, "Cryptographic Parameters", 0);    
      if (attr == null )   
      {   
        if (request.getCryptographicParameters() == null )    
        {   
          TSBInteger.assign(failureResponse(request.getOperation(), 7,     
            "Cryptographic parameters not set", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
          return;   
        }  
        // Without stored parameters, the request's parameters must supply the algorithm. Otherwise
        // the 32767 marker reaches the switch below and the request fails there.
        pkType = 32767;
        hashType = 32767;
      }   
      else   
      {   
        try 
        {  
          TElKMIPCryptographicParametersAttribute parameters = (TElKMIPCryptographicParametersAttribute) attr;
          // A positive digital signature algorithm gives the key and hash pair at once; otherwise
          // the separate algorithm and hash fields are used.
          if (parameters.getDigitalSignatureAlgorithm() <= 0 )    
          {   
            pkType = SBKMIPCommon.publicKeyAlgorithmFromKMIP(parameters.getCryptographicAlgorithm());    
            hashType = SBKMIPCommon.hashAlgorithmFromKMIP(parameters.getHashAlgorithm());   
          }   
          else   
          {   
            // retrieve algorithm combination    
            int[] pka = {32767};    
            int[] ha = {32767};    
            SBKMIPCommon.publicAndHashAlgorithmFromKMIP(parameters.getDigitalSignatureAlgorithm(),     
              pka, ha);    
            pkType = pka[0];    
            hashType = ha[0];   
          }  
        }   
        finally 
        {  
          // The attribute is freed here on every path, including a failed cast.
          Object[] ref = {attr};
          SBUtils.freeAndNil(ref);
          attr = (TElKMIPAttribute) ref[0];
        }  
      }  
      
      if (request.getCryptographicParameters() != null )    
      {   
        int newPKAType, newHashType;    
        if (request.getCryptographicParameters().getDigitalSignatureAlgorithm() <= 0 )     
        {   
          newPKAType = SBKMIPCommon.publicKeyAlgorithmFromKMIP(request.getCryptographicParameters().getCryptographicAlgorithm());     
          newHashType = SBKMIPCommon.hashAlgorithmFromKMIP(request.getCryptographicParameters().getHashAlgorithm());    
        }   
        else    
        {   
          // retrieve algorithm combination     
          int[] pka = {32767};     
          int[] ha = {32767};     
          SBKMIPCommon.publicAndHashAlgorithmFromKMIP(request.getCryptographicParameters().getDigitalSignatureAlgorithm(),      
            pka, ha);     
          newPKAType = pka[0];     
          newHashType = ha[0];    
        }  
        
        // A request may fill in an algorithm missing from the stored parameters or repeat the
        // stored one, but never switch it; the hash algorithm, by contrast, is simply overridden.
        // 32767 serves throughout as the "not given" marker.
        if ((newPKAType != 32767) && (pkType != 32767) && (pkType != newPKAType) )     
        {   
          TSBInteger.assign(failureResponse(request.getOperation(), 7,      
            "Illegal crypto algorithm", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);     
          return;    
        }  
        
        if (newPKAType != 32767 )     
          pkType = newPKAType;     
        if (newHashType != 32767 )     
          hashType = newHashType;    
      }  
      
      TElPublicKeyCrypto publicKeyCrypto;
      // Only these key types can sign. Any other value, including an algorithm never given by
      // either side, fails with status 7.
      switch (pkType) 
      {  
        case 29697:     
          publicKeyCrypto = new TElRSAPublicKeyCrypto();      
          break;     
        case 29698:     
          publicKeyCrypto = new TElDSAPublicKeyCrypto();      
          break;     
        case 29701:     
        case 29702:     
          publicKeyCrypto = new TElECDSAPublicKeyCrypto();      
          break;     
        default:     
          TSBInteger.assign(failureResponse(request.getOperation(), 7,      
            "Illegal crypto algorithm", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);     
          return;    
      }  
      crypto = publicKeyCrypto;
      
      if (hashType != 32767 )     
        publicKeyCrypto.setHashAlgorithm(hashType);   
      // The hash function is created further down, and only when init is set.
      hashFunc = null;  
    }  
    
    // OnBeforeSign event 
    TSBBoolean.assign(false).fpcDeepCopy(reject);    
    TElKMIPBuiltInBeforeSignEventParams beforeSignParams = new TElKMIPBuiltInBeforeSignEventParams();    
    try
    {
      beforeSignParams.CorrelationValue = correlationValue;    
      beforeSignParams.Reject = TSBBoolean.assign(reject);    
      doBeforeSign(objectID, pkType, hashType, beforeSignParams);    
      // The handler may replace the correlation value or reject; the value is cloned before the
      // params object is freed.
      correlationValue = SBBufferUtils.cloneArray(beforeSignParams.CorrelationValue);    
      TSBBoolean.assign(beforeSignParams.Reject).fpcDeepCopy(reject);    
    }
    finally
    {
      Object[] ref = {beforeSignParams};
      SBUtils.freeAndNil(ref);
      beforeSignParams = (TElKMIPBuiltInBeforeSignEventParams) ref[0];
    }
    if (TSBBoolean.assign(reject))     
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user",     
        request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    try 
    {  
      // take the key from the certificate or from the stored key
      if (objectType == 1)
      {
        ((TElPublicKeyCrypto) crypto).setKeyMaterial(FStorage.getCertificates(obj).getKeyMaterial());      
      }
      else if (objectType == 4)
      {
        // The stored key must be public key material; otherwise status 10 is reported with a
        // reason.
        if (!(FStorage.getKeys(obj) instanceof TElPublicKeyMaterial))
        {
          TSBInteger.assign(10).fpcDeepCopy(operationStatus);
          errorReason = "Object type does not match type of cryptographic object provided";
        }
        else
        {
          ((TElPublicKeyCrypto) crypto).setKeyMaterial((TElPublicKeyMaterial) FStorage.getKeys(obj));      
        }
      }
      else
      {
        TSBInteger.assign(12).fpcDeepCopy(operationStatus);
        errorReason = "Object specified is not able to be used for signing";
      }
      
      // Signing goes ahead only if choosing the key left the status at 0; otherwise the reason is
      // reported after OnAfterSign.
      if (TSBInteger.equal(operationStatus, 0))
      {
        if (request.getInitIndicator() )    
        {   
          // For DSA key material, the hash function follows the key's own hash algorithm instead
          // of the crypto's setting.
          if (!(((TElPublicKeyCrypto) crypto).getKeyMaterial() instanceof TElDSAKeyMaterial))     
            hashFunc = new TElHashFunction(((TElPublicKeyCrypto) crypto).getHashAlgorithm(), (TElCustomCryptoProvider) null);      
          else     
            hashFunc = new TElHashFunction(((TElDSAKeyMaterial) (((TElPublicKeyCrypto) crypto).getKeyMaterial())).getHashAlgorithm(), (TElCustomCryptoProvider) null);     
          // The pair is saved under the correlation value as it stands after OnBeforeSign, which
          // may have replaced the generated one, so later parts must send that value.
          if (FOnNewSavingSign.method.code == null )     
          {   
            FSavingSignList.add(correlationValue, crypto, hashFunc);  
          }   
          else    
          {   
            FOnNewSavingSign.invoke(correlationValue, crypto, hashFunc);   
          }  
        }   
        if ((request.getData() != null ) && (request.getData().length > 0) )    
        {
          // While a correlation value is present, the data is only hashed; the signature is
          // produced by the final part.
          if ((correlationValue != null ) && (correlationValue.length != 0))    
            hashFunc.update(request.getData(), 0, request.getData() != null ? request.getData().length : 0);    
          else    
          {   
            byte[] input = request.getData();
            // Two-pass signing: the first call with a zero-length buffer returns the needed size,
            // and the second fills the buffer and returns the real length, which may be shorter.
            // The result is trimmed to that length, and a non-positive result yields an empty
            // signature.
            int dword = ((TElPublicKeyCrypto) crypto).signDetached(input, 0, input != null ? input.length : 0, data,    
              0, 0);    
            data = (byte[]) ArrayHelper.resizeArray(data, new byte[dword], false, true);    
            int dword2 = ((TElPublicKeyCrypto) crypto).signDetached(input, 0, input != null ? input.length : 0, data,    
              0, dword);    
            if (dword2 <= 0)     
              data = new byte[0];     
            else     
              data = (byte[]) ArrayHelper.resizeArray(data, new byte[dword2], false, true);    
          }    
        }
        else     
          data = SBUtils.emptyArray();   
        if (request.getFinalIndicator() )    
        {   
          data2 = hashFunc.finish();    
          ((TElPublicKeyCrypto) crypto).setInputIsHash(true);    
          int dword = ((TElPublicKeyCrypto) crypto).signDetached(data2, 0, data2 != null ? data2.length : 0, data, 0, 0);    
          data = (byte[]) ArrayHelper.resizeArray(data, new byte[dword], false, true);    
          int dword2 = ((TElPublicKeyCrypto) crypto).signDetached(data2, 0, data2 != null ? data2.length : 0, data, 0, dword);    
          if (dword2 > 0)     
            data = (byte[]) ArrayHelper.resizeArray(data, new byte[dword2], false, true);    
          else     
            data = new byte[0];     
          // The saved crypto and hash are dropped after the final part, so the correlation value
          // cannot be reused.
          if (FOnRemoveSavingSign.method.code == null )     
          {   
            FSavingSignList.removeByCorrelationValue(correlationValue);   
          }   
          else    
            FOnRemoveSavingSign.invoke(correlationValue);   
        }  
      }
    }   
    catch (Exception E)
    {     
      // Any failure while signing becomes status 10, with the exception message as the reason.
      TSBInteger.assign(10).fpcDeepCopy(operationStatus);    
      errorReason = E.getMessage();    
    }  
    finally 
    {  
      // a multi-part operation keeps its crypto saved under the correlation value
      if ((correlationValue == null ) || (correlationValue.length == 0))   
      {   
        Object[] ref = {crypto};
        SBUtils.freeAndNil(ref);
        crypto = (TElCustomCrypto) ref[0];
      }  
    }  
    
    // OnAfterSign event 
    TElKMIPBuiltInAfterSignEventParams afterSignParams = new TElKMIPBuiltInAfterSignEventParams();    
    try
    {
      afterSignParams.CorrelationValue = correlationValue;    
      afterSignParams.SignatureData = data;    
      // OnAfterSign may change the status, the signature and the correlation value, and its values
      // decide the response.
      afterSignParams.OperationStatus = TSBInteger.assign(operationStatus);    
      doAfterSign(objectID, afterSignParams);    
      correlationValue = SBBufferUtils.cloneArray(afterSignParams.CorrelationValue);    
      data = SBBufferUtils.cloneArray(afterSignParams.SignatureData);    
      TSBInteger.assign(afterSignParams.OperationStatus).fpcDeepCopy(operationStatus);    
    }
    finally
    {
      Object[] ref = {afterSignParams};
      SBUtils.freeAndNil(ref);
      afterSignParams = (TElKMIPBuiltInAfterSignEventParams) ref[0];
    }
    if (!TSBInteger.equal(operationStatus, 0) )    
    {   
      // A failure with a reason gets a detailed response; otherwise a plain failure with just the
      // status is sent.
      if (!SBStrUtils.stringIsEmpty(errorReason))    
        failureResponse(request.getOperation(), TSBInteger.assign(operationStatus), errorReason, request.getUniqueID(), null);     
      else     
        baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());     
      return;   
    }  
    
    // A multi-part sequence runs as follows: init with data returns only a new correlation value,
    // a middle part sending that value only updates the hash, and the final part returns the
    // signature with an empty correlation value. A request with neither a correlation value nor
    // init signs its data in one step.
    if ((correlationValue != null ) && (correlationValue.length != 0) && !request.getFinalIndicator() )    
    {     
      sign(0, objectID, SBUtils.emptyArray(), correlationValue, request.getUniqueID(), null, null);   
    }    
    else     
    {     
      sign(0, objectID, data, SBUtils.emptyArray(), request.getUniqueID(), null, null);   
    }  
    }
    catch (Throwable thrown)
    {
      // Any throwable, checked or not, is passed on through rethrow$.
      throw rethrow$(thrown);
    }
        }

}
