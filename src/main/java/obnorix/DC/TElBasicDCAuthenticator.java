/*
 * Runs a login check through a remote signing service. createFirstState builds a DER request with
 * version 0, the current UTC time, 8 random bytes and optional additional data. It hashes that
 * request with FHashAlgorithm and wraps both in a PKCS#1 sign request, adding PSK request
 * authentication when a key ID is set. processState unpacks the service's response and parses
 * psr.AdditionalData as that request, lets the OnAuthStart handler cancel, picks a signing
 * certificate and verifies the returned signature with RSA or ECDSA. On success it builds a
 * TElBasicDCAuthToken, and FServerCertStorage is refilled on each processState call and freed in
 * Destroy.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.EElDCProcessingError;
import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCSignResponseProcessResult;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBAuthResult;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;

public class TElBasicDCAuthenticator extends TElCustomAuthenticator
{
  /**
   * Fallback source of the signing certificate, read at FSigningCertIndex when the response
   * carries no usable certificate; this class never frees it.
   */
  protected TElCustomCertStorage FCertStorage;
  /**
   * When non-empty, createFirstState attaches a PSK request signature handler built from this and
   * FKeySecret; when null or empty the sign request is created with null parameters.
   */
  protected String FKeyID;
  protected String FKeySecret;
  protected TSBDCAuthStartEvent FOnAuthStart = new TSBDCAuthStartEvent();
  protected TSBDCAuthSigningCertNeededEvent FOnSigningCertNeeded = new TSBDCAuthSigningCertNeededEvent();
  /**
   * Used both to digest the request in createFirstState and as the hash algorithm of the PSK
   * handler's security parameters.
   */
  protected int FHashAlgorithm = 28932;
  /**
   * A negative value, or one at or past the storage count, skips the storage fallback.
   */
  protected int FSigningCertIndex = 0;
  /**
   * Owned by this instance: cleared at the start of each processState call and freed in Destroy.
   */
  protected TElCustomCertStorage FServerCertStorage = new TElMemoryCertStorage();
  
  @Override
  public void Destroy()
  {
     {
      // freeAndNil works on an array slot so it can null the reference; reading the slot back
      // leaves the field null after the free.
      Object[] rawTempVar = {FServerCertStorage};
      SBUtils.freeAndNil(rawTempVar);
      TElCustomCertStorage tempVar = (TElCustomCertStorage) rawTempVar[0];
      FServerCertStorage = (TElCustomCertStorage)tempVar;
    }
    super.Destroy();
  }
  
  /**
   * Returns the DER bytes of SEQUENCE { INTEGER 0, GeneralizedTime, OCTET STRING nonce, optional
   * OCTET STRING additionalData }; the nonce is fresh per call, so equal inputs still give
   * different output.
   */
  public final byte[] createTBSRequest(Date signTime, byte[] additionalData)
  {
    byte[] result = {};
    byte[] nonce;
    TElASN1ConstrainedTag tbsRequest;
    TElASN1SimpleTag sTag;
    TSBInteger size = new TSBInteger();
    // An 8-byte buffer, filled with random bytes by the next call.
    nonce = (byte[]) ArrayHelper.copyInto(new byte[]{}, new byte[8], false, true);
    SBRandom.sbRndGenerate(nonce, 0, (nonce != null ? nonce.length : 0));
    tbsRequest = TElASN1ConstrainedTag.createInstance();
    try
    {
      //SEQUENCE
      tbsRequest.setTagId((byte)48);
      
      //version
      sTag = (TElASN1SimpleTag)tbsRequest.getField(tbsRequest.addField(false));
      try
      {
        sTag.setTagId((byte)2);
        sTag.setContent(SBBufferUtils.getByteArrayFromByte((byte)0));
      }
      finally
      {
        sTag = null;
      }
      
      //sign time
      sTag = (TElASN1SimpleTag)tbsRequest.getField(tbsRequest.addField(false));
      try
      {
        sTag.setTagId((byte)24);
        sTag.setContent(SBASN1.writeGeneralizedTime(signTime));
        sTag.setWriteHeader(false);
      }
      finally
      {
        sTag = null;
      }
      
      //nonce
      sTag = (TElASN1SimpleTag)tbsRequest.getField(tbsRequest.addField(false));
      try
      {
        sTag.setTagId((byte)4);
        sTag.setContent(nonce);
      }
      finally
      {
        sTag = null;
      }
      
      //additional data
      if ((additionalData != null) && (additionalData.length > 0))
      {
        sTag = (TElASN1SimpleTag)tbsRequest.getField(tbsRequest.addField(false));
        try
        {
          sTag.setTagId((byte)4);
          sTag.setContent(SBBufferUtils.cloneArray(additionalData));
        }
        finally
        {
          sTag = null;
        }
      }
      
      //the first call only reports the required size
      TSBInteger.assign(0).fpcDeepCopy(size);
      tbsRequest.saveToBuffer(result, 0, size);
      // The empty array is grown to the length reported by the sizing call, so the second call can
      // write the whole encoding.
      result = (byte[]) ArrayHelper.copyInto(result, new byte[TSBInteger.assign(size)], false, true);
      tbsRequest.saveToBuffer(result, 0, size);
      // Trims the buffer to the size the second call reports having written.
      result = (byte[]) ArrayHelper.copyInto(result, new byte[TSBInteger.assign(size)], false, true);
    }
    finally
    {
      Object[] rawTempVar = {tbsRequest};
      SBUtils.freeAndNil(rawTempVar);
      TElASN1ConstrainedTag tempVar = (TElASN1ConstrainedTag) rawTempVar[0];
      tbsRequest = (TElASN1ConstrainedTag)tempVar;
    }
    return result;
  }
  
  /**
   * Returns true unless an OnAuthStart handler sets its flag to false; with no handler assigned
   * the login always proceeds.
   */
  public final boolean doAuthStart(byte[] tbsRequest, Date signTime)
  {
    TSBBoolean rslt = new TSBBoolean();
    
    //the result is true allowing to continue
    TSBBoolean.assign(true).fpcDeepCopy(rslt);
    if (FOnAuthStart.method.method != null)
      FOnAuthStart.invoke(this,tbsRequest,signTime,rslt);
    return TSBBoolean.assign(rslt);
  }
  
  /**
   * Returns null when no handler is assigned or the handler leaves the certificate slot unset.
   */
  public final TElX509Certificate doSigningCertNeeded(byte[] tbsRequest, Date signTime)
  {
    TElX509Certificate result = null;
    TElX509Certificate[] certParam = new TElX509Certificate[1];
    
    //the certificate defaults to nil
    certParam[0] = null;
    if (FOnSigningCertNeeded.method.method != null)
      FOnSigningCertNeeded.invoke(this,tbsRequest,signTime,certParam);
    result = certParam[0];
    return result;
  }
  
  /**
   * Accepts only one top-level SEQUENCE of three or four fields typed INTEGER, GeneralizedTime,
   * OCTET STRING and an optional OCTET STRING, with version 0. Anything else, including null or
   * unparsable input, returns false and leaves both out arrays unchanged.
   */
  public final boolean processTBSRequest(byte[] tbsRequest, Date[] sigTime, byte[][] nonce)
  {
    boolean result = false;
    TElASN1ConstrainedTag parser;
    TElASN1ConstrainedTag tbsRequestFlds;
    
    result = false;
    parser = TElASN1ConstrainedTag.createInstance();
    try
    {
      if (parser.loadFromBuffer(tbsRequest, 0, (tbsRequest != null ? tbsRequest.length : 0)))
      {
        if (parser.getCount() == 1)
        {
          if (parser.getField(0).checkType((byte)48, true))
          {
            if (((tbsRequestFlds = (TElASN1ConstrainedTag)parser.getField(0)) != null) && ((tbsRequestFlds.getCount() >= 3) && (tbsRequestFlds.getCount() <= 4)))
            {
              if (tbsRequestFlds.getField(0).checkType((byte)2, false) && tbsRequestFlds.getField(1).checkType((byte)24, false) && tbsRequestFlds.getField(2).checkType((byte)4, false) && ((tbsRequestFlds.getCount() != 4) || tbsRequestFlds.getField(3).checkType((byte)4, false)))
              {
                //reading version
                if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tbsRequestFlds.getField(0)) == 0)
                {
                  // The time field's content is decoded as UTF-8 text and then parsed as a
                  // generalized time string.
                  sigTime[0] = SBDateUtils.generalizedTimeToDateTime(SBStrUtils.utf8ToStr(((TElASN1SimpleTag)tbsRequestFlds.getField(1)).getContent()));
                  // nonce[0] receives the fourth field, the additional data written by
                  // createTBSRequest, not the random third field. Example: a request built with
                  // additionalData {1,2} gives {1,2}; one built without it gives an empty array.
                  if (tbsRequestFlds.getCount() != 4)
                    nonce[0] = SBUtils.emptyArray();
                  else
                    nonce[0] = SBBufferUtils.cloneArray(((TElASN1SimpleTag)tbsRequestFlds.getField(3)).getContent());
                  result = true;
                }
              }
            }
          }
        }
      }
    }
    finally
    {
      Object[] rawTempVar = {parser};
      SBUtils.freeAndNil(rawTempVar);
      TElASN1ConstrainedTag tempVar = (TElASN1ConstrainedTag) rawTempVar[0];
      parser = (TElASN1ConstrainedTag)tempVar;
    }
    return result;
  }
  
  /**
   * Verifies a PKCS#1 signature over the raw request bytes, which are hashed inside the crypto
   * object with hashAlgorithm; the result is true only when verifyDetached reports ordinal 0.
   */
  public final boolean validateAuthSignatureRSA(TElX509Certificate cert, byte[] tbsRequest, int hashAlgorithm, byte[] unusedadditionalData, byte[] signature)
  {
    boolean result = false;
    TElRSAPublicKeyCrypto rsa;
    
    result = false;
    try
    {
      rsa = new TElRSAPublicKeyCrypto();
      try
      {
        rsa.setKeyMaterial(cert.getKeyMaterial());
        rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
        rsa.setHashAlgorithm(hashAlgorithm);
        rsa.setInputIsHash(false);
        result = rsa.verifyDetached(tbsRequest, 0, (tbsRequest != null ? tbsRequest.length : 0), signature, 0, (signature != null ? signature.length : 0)).fpcOrdinal() == 0;
      }
      finally
      {
        Object[] rawTempVar = {rsa};
        SBUtils.freeAndNil(rawTempVar);
        TElRSAPublicKeyCrypto tempVar = (TElRSAPublicKeyCrypto) rawTempVar[0];
        rsa = (TElRSAPublicKeyCrypto)tempVar;
      }
    }
    catch (java.lang.Exception __exPr)
    //the signature is broken, so it doesn't match the content
    {
      // If the default handler returns true the exception propagates; otherwise it is dropped and
      // the method returns false.
      if (SBBaseClasses.defaultExceptionHandler(__exPr,getInternalObjectID()))
      	throw __exPr;
    }
    return result;
  }
  
  /**
   * The same check as the RSA variant, but for ECDSA. The certificate's key material is assigned
   * into a local EC key object, and that object is freed after verification.
   */
  public final boolean validateAuthSignatureECDSA(TElX509Certificate cert, byte[] tbsRequest, int hashAlgorithm, byte[] unusedadditionalData, byte[] signature)
  {
    boolean result = false;
    TElECDSAPublicKeyCrypto ecdsa;
    TElECKeyMaterial key;
    
    result = false;
    try
    {
      ecdsa = new TElECDSAPublicKeyCrypto();
      try
      {
        key = new TElECKeyMaterial();
        try
        {
          key.assign(cert.getKeyMaterial());
          ecdsa.setInputIsHash(false);
          ecdsa.setKeyMaterial(key);
          ecdsa.setHashAlgorithm(hashAlgorithm);
          result = ecdsa.verifyDetached(tbsRequest, 0, (tbsRequest != null ? tbsRequest.length : 0), signature, 0, (signature != null ? signature.length : 0)).fpcOrdinal() == 0;
        }
        finally
        {
          Object[] rawTempVar = {key};
          SBUtils.freeAndNil(rawTempVar);
          TElECKeyMaterial tempVar = (TElECKeyMaterial) rawTempVar[0];
          key = (TElECKeyMaterial)tempVar;
        }
      }
      finally
      {
        Object[] rawTempVar = {ecdsa};
        SBUtils.freeAndNil(rawTempVar);
        TElECDSAPublicKeyCrypto tempVar = (TElECDSAPublicKeyCrypto) rawTempVar[0];
        ecdsa = (TElECDSAPublicKeyCrypto)tempVar;
      }
    }
    catch (java.lang.Exception __exPr)
    //the signature is broken, so it doesn't match the content
    {
      if (SBBaseClasses.defaultExceptionHandler(__exPr,getInternalObjectID()))
      	throw __exPr;
    }
    return result;
  }
  
  /**
   * Dispatches on the certificate's key material type; key material that is neither RSA nor EC
   * returns false without any check.
   */
  public final boolean validateAuthSignature(TElX509Certificate cert, byte[] tbsRequest, int hashAlgorithm, byte[] additionalData, byte[] signature)
  {
    boolean result = false;
    
    result = false;
    if (cert.getKeyMaterial() instanceof TElRSAKeyMaterial)
      result = validateAuthSignatureRSA(cert,tbsRequest,hashAlgorithm,additionalData,signature);
    else if (cert.getKeyMaterial() instanceof TElECKeyMaterial)
      result = validateAuthSignatureECDSA(cert,tbsRequest,hashAlgorithm,additionalData,signature);
    return result;
  }
  
  public TElCustomCertStorage getCertStorage()
  {
    return FCertStorage;
  }
  
  public int getHashAlgorithm()
  {
    return FHashAlgorithm;
  }
  
  public String getKeyID()
  {
    return FKeyID;
  }
  
  public String getKeySecret()
  {
    return FKeySecret;
  }
  
  public TSBDCAuthStartEvent getOnAuthStart()
  {
    // Returns a new event object filled by fpcDeepCopy from the field, not the field itself.
    TSBDCAuthStartEvent retval = new obnorix.DC.TSBDCAuthStartEvent();
    FOnAuthStart.fpcDeepCopy(retval);
    return retval;
  };
  
  public TSBDCAuthSigningCertNeededEvent getOnSigningCertNeeded()
  {
    TSBDCAuthSigningCertNeededEvent retval = new obnorix.DC.TSBDCAuthSigningCertNeededEvent();
    FOnSigningCertNeeded.fpcDeepCopy(retval);
    return retval;
  };
  
  public TElCustomCertStorage getServerCertStorage()
  {
    return FServerCertStorage;
  }
  
  public int getSigningCertIndex()
  {
    return FSigningCertIndex;
  }
  
  public void setCertStorage(TElCustomCertStorage Value)
  {
    FCertStorage = Value;
  }
  
  public void setHashAlgorithm(int Value)
  {
    FHashAlgorithm = Value;
  }
  
  public void setKeyID(String Value)
  {
    FKeyID = Value;
  }
  
  public void setKeySecret(String Value)
  {
    FKeySecret = Value;
  }
  
  public void setOnAuthStart(TSBDCAuthStartEvent Value)
  {
    // Fills the existing field from Value instead of replacing the reference, so the field object
    // created at construction stays in use.
    Value.fpcDeepCopy(FOnAuthStart);;
  }
  
  public void setOnSigningCertNeeded(TSBDCAuthSigningCertNeededEvent Value)
  {
    Value.fpcDeepCopy(FOnSigningCertNeeded);;
  }
  
  public void setSigningCertIndex(int Value)
  {
    FSigningCertIndex = Value;
  }
  
  /**
   * Starts authentication: builds a request stamped with the current time, hashes it, and asks the
   * default request factory for a PKCS#1 sign request carrying both the digest and the request
   * bytes.
   */
  @Override
  public TElDCAsyncState createFirstState(byte[] additionalData)
  {
    TElDCAsyncState result = null;
    TSBString Source;
    byte[] Request;
    byte[] Digest;
    TElDCClientPSKRequestSignatureHandler rsh;
    TElDCParameters dcParameters;
    
    Source = new obnorix.Base.TSBString();
    Request = createTBSRequest(SBDateUtils.utcNow(), additionalData);
    Digest = TElHashFunction.hash(TElHashFunction.class, FHashAlgorithm,Request,0,(Request != null ? Request.length : 0));
    dcParameters = null;
    rsh = null;
    // With a key ID set, the request asks for the certificate chain and is authenticated with
    // FKeyID and FKeySecret under FHashAlgorithm.
    if ((FKeyID != null) && (FKeyID.length() > 0))
    {
      dcParameters = new TElDCParameters();
      rsh = new TElDCClientPSKRequestSignatureHandler();
      rsh.setKeyID(FKeyID);
      rsh.setKeySecret(FKeySecret);
      dcParameters.setAsyncSignMethod(TSBDCAsyncSignMethod.asmPKCS1);
      dcParameters.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
      dcParameters.getSecurityParameters().setSignatureHandler(rsh);
      dcParameters.getSecurityParameters().setUseAuthenticatedRequests(true);
      dcParameters.getSecurityParameters().setHashAlgorithm(FHashAlgorithm);
    }
    try
    {
      // dcParameters is still null here when no key ID is set; Source is not read afterwards.
      result = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("", Digest,FHashAlgorithm,true,Request,dcParameters,Source);
    }
    finally
    {
      {
        // The handler and parameters are freed whether or not the factory call throws.
        Object[] rawTempVar = {rsh};
        SBUtils.freeAndNil(rawTempVar);
        TElDCClientPSKRequestSignatureHandler tempVar = (TElDCClientPSKRequestSignatureHandler) rawTempVar[0];
        rsh = (TElDCClientPSKRequestSignatureHandler)tempVar;
      }
      {
        Object[] rawTempVar = {dcParameters};
        SBUtils.freeAndNil(rawTempVar);
        TElDCParameters tempVar = (TElDCParameters) rawTempVar[0];
        dcParameters = (TElDCParameters)tempVar;
      }
    }
    return result;
  }
  
  /**
   * Returns arSuccess only when a signing certificate is found and the signature verifies;
   * authRes.nextState is always left null.
   */
  @Override
  public TSBAuthResult processState(TElDCAsyncState previousState, TElDCAuthenticatorProcessResult authRes)
  {
    TSBAuthResult result = TSBAuthResult.arFailure;
    TSBInteger SigAlg;
    byte[] Source;
    byte[] nonce;
    byte[] certData;
    Date sigTime;
    Date[] sigTimeParam;
    byte[][] sourceParam;
    boolean parsed;
    TElX509Certificate sigCert;
    TElX509Certificate serverCert;
    boolean createdSigCert;
    TElDCSignResponseProcessResult psr;
    TElByteArrayList causes;
    TElByteArrayList certs;
    TElBasicDCAuthToken dcAuthToken;
    
    result = TSBAuthResult.arFailure;
    // Outputs are reset first, so every failure path leaves authRes without a token.
    authRes.nextState = null;
    authRes.authToken = null;
    SigAlg = new TSBInteger();
    Source = new byte[]{};
    psr = new TElDCSignResponseProcessResult();
    // Cleared up front so the storage holds only certificates taken from this response.
    FServerCertStorage.clear();
    causes = new TElByteArrayList();
    certs = new TElByteArrayList();
    createdSigCert = false;
    sigCert = null;
    try
    {
      try
      {
        // Fills psr, SigAlg, causes and certs from the previous state.
        SBDCDef.defaultDCRequestFactory().processPKCS1SignResponse(previousState,psr,SigAlg,causes,certs);
      }
      catch (EElDCProcessingError __exPr)
      {
        // A processing error is logged when a dumper is active, and the method ends with
        // arFailure; the finally block still frees the lists.
        if (SBDumper.Dumper != null)
        {
          if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"DC","SBDCAuth","TElBasicDCAuthenticator","ProcessState",__exPr);
        }
        return result;
      }
      catch (java.lang.Exception __exPr)
      {
        // Any other exception is rethrown unchanged.
        throw __exPr;
      }
      
      //processing the authentication result
      nonce = psr.AdditionalData;
      //reading the auth statement
      sigTimeParam = new Date[]{null};
      sourceParam = new byte[1][];
      ArrayHelper.initElement(sourceParam, 0);
      sourceParam[0] = Source; // Source is re-used to store the unpacked authentication statement
      // The same bytes serve as parse input here and as the signed data verified below.
      parsed = processTBSRequest(nonce,sigTimeParam,sourceParam);
      sigTime = sigTimeParam[0];
      Source = sourceParam[0];
      // A parse failure or a cancellation throws EElAuthenticatorError, which escapes the method
      // instead of returning arFailure, after the finally block runs.
      if (!parsed)
        throw sneakyThrow(new EElAuthenticatorError(4356,"Bad async state"));
      //checking user approval
      //notifying the client of the fact that the user is trying to log in
      if (!doAuthStart(Source, sigTime))
        throw sneakyThrow(new EElAuthenticatorError(4357,"Cancelled by user"));
      //loading the sig cert, to verify the signature
      if (certs.getCount() > 0)
      {
        // The first response certificate is preferred. If loading fails, the default handler
        // either rethrows or drops the error, leaving sigCert null so the fallbacks below apply.
        certData = certs.getItem(0);
        sigCert = new TElX509Certificate(null);
        try
        {
          sigCert.loadFromBuffer(certData, 0, (certData != null ? certData.length : 0));
          // Only a certificate parsed here is freed in the finally block; certificates from the
          // storage or the callback are not.
          createdSigCert = true;
          FServerCertStorage.add(sigCert,false);
        }
        catch (java.lang.Exception __exPr)
        {
          {
            Object[] rawTempVar = {sigCert};
            SBUtils.freeAndNil(rawTempVar);
            TElX509Certificate tempVar = (TElX509Certificate) rawTempVar[0];
            sigCert = (TElX509Certificate)tempVar;
          }
          if (SBBaseClasses.defaultExceptionHandler(__exPr,getInternalObjectID()))
          	throw __exPr;
          
          //simply leaving the flag false;
        }
      }
      
      //falling back to the certificate configured in the storage
      if (sigCert == null)
      {
        // Example: with FSigningCertIndex 1 and two stored certificates, the second is used; with
        // only one stored, the callback is asked instead.
        if ((FCertStorage != null) && (FSigningCertIndex >= 0))
        {
          if (FCertStorage.getCount() > FSigningCertIndex)
            sigCert = FCertStorage.getCertificate(FSigningCertIndex);
        }
      }
      // The callback is the last source; if it also returns null, no check runs and the result
      // stays arFailure.
      if (sigCert == null)
        sigCert = doSigningCertNeeded(Source, sigTime);
      
      //adding the certs to the server cert storage
      if (sigCert != null)
      {
        // When the response lists causes, the first response certificate is parsed again into a
        // separate object and added to FServerCertStorage; a load failure here does not stop
        // verification.
        if (causes.getCount() > 0)
        {
          certData = certs.getItem(0);
          serverCert = new TElX509Certificate(null);
          try
          {
            try
            {
              serverCert.loadFromBuffer(certData, 0, (certData != null ? certData.length : 0));
              FServerCertStorage.add(serverCert,false);
            }
            catch (java.lang.Exception __exPr)
            {
              if (SBBaseClasses.defaultExceptionHandler(__exPr,getInternalObjectID()))
              	throw __exPr;
              
              //ignore and fall through - the sig cert will be still signing
            }
          }
          finally
          {
            // serverCert is freed whether or not loading succeeded.
            Object[] rawTempVar = {serverCert};
            SBUtils.freeAndNil(rawTempVar);
            TElX509Certificate tempVar = (TElX509Certificate) rawTempVar[0];
            serverCert = (TElX509Certificate)tempVar;
          }
        }
        //the certificate is available - will perform the signature check now
        if (validateAuthSignature(sigCert,nonce,TSBInteger.assign(SigAlg),psr.Source,psr.Signature))
        {
          dcAuthToken = new TElBasicDCAuthToken();
          // The token is stored in authRes before compose runs, so authRes already holds it if
          // compose throws.
          authRes.authToken = dcAuthToken;
          dcAuthToken.compose(nonce,TSBInteger.assign(SigAlg),psr.Signature);
          result = TSBAuthResult.arSuccess;
        }
      }
    }
    finally
    {
      {
        Object[] rawTempVar = {causes};
        SBUtils.freeAndNil(rawTempVar);
        TElByteArrayList tempVar = (TElByteArrayList) rawTempVar[0];
        causes = (TElByteArrayList)tempVar;
      }
      {
        Object[] rawTempVar = {certs};
        SBUtils.freeAndNil(rawTempVar);
        TElByteArrayList tempVar = (TElByteArrayList) rawTempVar[0];
        certs = (TElByteArrayList)tempVar;
      }
      if (createdSigCert)
      {
        Object[] rawTempVar = {sigCert};
        SBUtils.freeAndNil(rawTempVar);
        TElX509Certificate tempVar = (TElX509Certificate) rawTempVar[0];
        sigCert = (TElX509Certificate)tempVar;
      }
    }
    return result;
  }

  //rethrows any exception without having to declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked generic cast is erased at runtime, so a checked throwable passes without a
    // throws clause. The method never returns, and callers write "throw sneakyThrow(...)" only so
    // the compiler sees the path end.
    throw (T) thrown;
  }
}
