package obnorix.PKI;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCDefaultRequestFactory;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * Signs its subject, which is either a signed message or another signature (a countersignature),
 * through the wrapped PKCS7 signer.
 */
public class TElCMSSignature extends DestructibleObject {
  protected TSBCMSBeforeSignEvent FOnBeforeSign = new TSBCMSBeforeSignEvent();
  protected TElPKCS7Signer FPKCS7Signer;
  protected DestructibleObject FSubject;
  protected int FPublicKeyAlgorithm;
  protected TElPKCS7Attributes FCustomUnsignedAttributes;
  protected boolean FUsePSS;
  protected boolean FUseCachedDigests;

  // Computes the digest, updates the signed attributes and then signs locally,
  // through the remote signing callback or by building an asynchronous sign request
  public final void signSubject(TElX509Certificate cert, boolean isCAdES, TSBCMSRemoteSignCallback callback, boolean attrsOnly, DestructibleObject context, boolean asyncCall, TElDCParameters asyncParams, byte[] asyncData, TElDCAsyncState[] aState) 
  {
    try 
    {
    TSBString targetName = new TSBString();
    SignVars vars = new SignVars();
    TSBCMSRemoteSignCallback remoteCallback = new TSBCMSRemoteSignCallback();
    callback.fpcDeepCopy(remoteCallback);
    byte[] contentHash = new byte[0];
    vars.$hiddenEncDigest = new byte[0];
    byte[] asyncId = new byte[0];
    vars.$hiddenCrypto = null;
    vars.$hiddenAlg = 0;
    vars.$hiddenForcePSS = false;
    vars.Cert = cert;
    vars.$self = this;
    byte[] signData = null;
    byte[] encDigestToBeSigned = null;
    TElPublicKeyCryptoFactory factory = null;
    TElDCX509SignParameters xParams = null;
    TElDCDefaultRequestFactory reqFactory = null;
    int n = 0;
    try 
    {
      // Calculate digest on content
      if (!(FSubject instanceof TElCMSSignature)) 
      {
        if ((FSubject instanceof TElSignedCMSMessage) || (FSubject instanceof TElSignedAndEnvelopedCMSMessage)) 
        {
          if (!FUseCachedDigests) 
          {
            contentHash = new byte[0];
          } 
          else 
          {
            contentHash = ((TElSignedCMSMessage)FSubject).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
          }
          // A null or empty hash, either uncached or not found in the cache, is computed from the
          // content. Only a non-empty result is stored back under the signer's digest algorithm.
          if ((contentHash == null) || (contentHash.length == 0)) 
          {
            contentHash = calculateDigest(((TElSignedCMSMessage)FSubject).FContent);
            if ((contentHash != null) && (contentHash.length > 0)) 
            {
              ((TElSignedCMSMessage)FSubject).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), contentHash);
            }
          }
        }
      } 
      else 
      {
        contentHash = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature)FSubject).FPKCS7Signer.getEncryptedDigest());
      }
      // With no authenticated attributes and no digest-insertion option, contentHash stays the raw
      // content digest.
      if ((FPKCS7Signer.getAuthenticatedAttributes().getCount() > 0) || ((getSigningOptions() & SBCMS.csoInsertMessageDigests) == SBCMS.csoInsertMessageDigests)) 
      {
        int index = -1;
        int i1 = 0;
        for (i1 = 0; i1 <= FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i1++) 
        {
          if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i1), SBConstants.SB_OID_MESSAGE_DIGEST)) 
          {
            index = i1;
            break;
          }
        }
        // If there is no message-digest attribute, an empty record is appended and index points at
        // it. The count grows by one.
        if (index == -1) 
        {
          index = FPKCS7Signer.getAuthenticatedAttributes().getCount();
          FPKCS7Signer.getAuthenticatedAttributes().setCount(index + 1);
        }
        int csIndex = -1;
        if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility) 
        {
          for (i1 = 0; i1 <= FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i1++) 
          {
            if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i1), SBConstants.SB_OID_SIGNING_CERTIFICATE)) 
            {
              csIndex = i1;
              break;
            }
          }
        }
        if (csIndex >= 0) 
        {
          // Shift all intermediate records down, including the index one
          for (i1 = index; i1 >= csIndex + 1; i1--) 
          {
            FPKCS7Signer.getAuthenticatedAttributes().setAttribute(i1, FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i1 - 1));
            FPKCS7Signer.getAuthenticatedAttributes().getValue(i1).clear();
            FPKCS7Signer.getAuthenticatedAttributes().getValue(i1).addRange(FPKCS7Signer.getAuthenticatedAttributes().getValue(i1 - 1));
          }
          // Put the message digest where the signing certificate attribute was
          FPKCS7Signer.getAuthenticatedAttributes().setAttribute(csIndex, TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST));
          FPKCS7Signer.getAuthenticatedAttributes().getValue(csIndex).clear();
          FPKCS7Signer.getAuthenticatedAttributes().getValue(csIndex).add(encodeDigest(vars, contentHash));
        } 
        else 
        {
          // Just adjust the pre-found digest attribute record
          FPKCS7Signer.getAuthenticatedAttributes().setAttribute(index, TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST));
          FPKCS7Signer.getAuthenticatedAttributes().getValue(index).clear();
          FPKCS7Signer.getAuthenticatedAttributes().getValue(index).add(encodeDigest(vars, contentHash));
        }
        // Trigger recalculation - otherwise authenticated attributes will change the next time
        // they are recalculated and will invalidate the signature to be calculated on previous attributes
        FPKCS7Signer.recalculateAuthenticatedAttributes(true);
        // From here on contentHash holds the digest of the encoded authenticated attributes, not
        // of the content. That digest is what gets signed locally or sent in the async request.
        contentHash = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getAuthenticatedAttributesPlain());
      } 
      else if (isCAdES && attrsOnly) 
      {
        throw new EElCMSError(9291, "Unsupported signing mode");
      }
      if (!asyncCall) 
      {
        // The value 0x7FFF in FPublicKeyAlgorithm means the certificate's algorithm is used.
        if (FPublicKeyAlgorithm != 0x7FFF) {
          vars.Alg = FPublicKeyAlgorithm;
        }
        else {
          vars.Alg = cert.getPublicKeyAlgorithm();
        }
        // we require that DSA signature algorithm and hash are matched
        if ((SBConstants.normalizeAlgorithmConstant(vars.Alg) == 29698) && (((TElDSAKeyMaterial)cert.getKeyMaterial()).getHashAlgorithm() != 
          SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()))) {
          throw new EElCMSError(9223, "Invalid hash algorithm");
        }
        // Algorithm 21 is replaced by the signature algorithm that pairs it with the signer's
        // digest algorithm.
        if (vars.Alg == 21) {
          vars.Alg = SBConstants.getSigAlgorithmByHashAlgorithm(vars.Alg, SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()));
        }
        vars.Crypto = null;
        // The CAdES path never signs locally. It needs the remote callback, and both a missing
        // callback and a callback returning false raise 9266. With attrsOnly the callback receives
        // the encoded attributes, otherwise it receives the hash.
        if (isCAdES) 
        {
          vars.ForcePSS = FUsePSS;
          if (attrsOnly) 
        	  signData = FPKCS7Signer.getAuthenticatedAttributesPlain();
          else 
        	  signData = contentHash;
          if (remoteCallback.method.code != null) 
          {
          	// The callback returns the signature through this one-element array.
          	byte[][] encDigestAsArray = new byte[][] {vars.EncDigest};
          	boolean executionCompleted = remoteCallback.invoke(this, context, signData, encDigestAsArray);
          	vars.EncDigest = encDigestAsArray[0];
            if (executionCompleted) 
            {
              adjustAlgorithmParams(vars);
            } 
            else 
            {
              throw new EElCMSError(9266, "Remote signing failed");
            }
          } 
          else 
          {
            throw new EElCMSError(9266, "Remote signing failed");
          }
        } 
        else 
        {
          factory = new TElPublicKeyCryptoFactory(null);
          try 
          {
            vars.Crypto = factory.createInstance(vars.Alg);
            if (vars.Crypto == null) 
            {
              throw new EElCMSError(9248, vars.Alg, "Unsupported algorithm: %d", vars.Alg);
            }
            try 
            {
              // PSS applies only to RSA crypto. FUsePSS is ignored for other algorithms.
              if ((vars.Crypto instanceof TElRSAPublicKeyCrypto) && FUsePSS) 
              {
                vars.ForcePSS = true;
              } 
              else 
              {
                vars.ForcePSS = false;
              }
              vars.Crypto.setKeyMaterial(cert.getKeyMaterial());
              vars.Crypto.setInputIsHash(true);
              vars.Crypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
              if (vars.ForcePSS) 
              {
                ((TElRSAPublicKeyCrypto)vars.Crypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
                // Key material in format ordinal 2 supplies its own MGF and trailer. Other RSA key
                // material supplies only the salt size, and MGF 513 with trailer 1 are used.
                if ((vars.Crypto.getKeyMaterial() instanceof TElRSAKeyMaterial) && ((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getKeyFormat().fpcOrdinal() == 2) 
                {
                  ((TElRSAPublicKeyCrypto)vars.Crypto).setSaltSize(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getSaltSize());
                  ((TElRSAPublicKeyCrypto)vars.Crypto).setMGFAlgorithm(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getMGFAlgorithm());
                  ((TElRSAPublicKeyCrypto)vars.Crypto).setTrailerField(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getTrailerField());
                } 
                else 
                {
                  ((TElRSAPublicKeyCrypto)vars.Crypto).setSaltSize(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getSaltSize());
                  ((TElRSAPublicKeyCrypto)vars.Crypto).setMGFAlgorithm(513);

                  ((TElRSAPublicKeyCrypto)vars.Crypto).setTrailerField(1);
                }
              }
              // The handler runs after every parameter is set, so anything it changes on the
              // crypto object is in effect for both signDetached calls.
              if (FOnBeforeSign.method.code != null) 
                {
                  FOnBeforeSign.invoke(this, vars.Crypto);
                }
              // Get the signature length
              n = vars.Crypto.signDetached(contentHash, 0, contentHash != null ? contentHash.length : 0, vars.EncDigest, 0, 0);
              vars.EncDigest = (byte[]) ArrayHelper.resize(vars.EncDigest, new byte[n], false, true);
              // Actually sign
              n = vars.Crypto.signDetached(contentHash, 0, contentHash != null ? contentHash.length : 0, vars.EncDigest, 0, n);
              vars.EncDigest = (byte[]) ArrayHelper.resize(vars.EncDigest, new byte[n], false, true);
              adjustAlgorithmParams(vars);
            } 
            finally 
            {
              // freeAndNil works through a one-element array so that the variable itself ends up
              // null.
              Object[] __tempObject0 = {vars.Crypto};
              SBUtils.freeAndNil(__tempObject0);
              vars.Crypto = (TElPublicKeyCrypto)__tempObject0[0];
            }
          } 
          finally 
          {
            Object[] __tempObject1 = {factory};
            SBUtils.freeAndNil(__tempObject1);
            factory = (TElPublicKeyCryptoFactory)__tempObject1[0];
          }
        }
        // Issuer fields are adjusted only on the synchronous path, for both local and remote
        // signing.
        adjustIssuerFields(vars.Cert);
      } 
      else 
      {
        // Build DC params
        int ksa = 0;
        // Precedence: the certificate's algorithm when FPublicKeyAlgorithm is 0x7FFF and a
        // certificate is given. Otherwise asyncParams' algorithm is used, unless asyncParams is
        // null or also holds 0x7FFF, in which case FPublicKeyAlgorithm is used.
        if ((FPublicKeyAlgorithm == 0x7FFF) && (cert != null)) 
        {
          ksa = cert.getPublicKeyAlgorithm();
        } 
        else 
        {
          if ((asyncParams == null) || (asyncParams.getPublicKeyAlgorithm() == 0x7FFF)) 
          {
            ksa = FPublicKeyAlgorithm;
          } 
          else 
          {
            ksa = asyncParams.getPublicKeyAlgorithm();
          }
        }
        vars.Alg = ksa;
        vars.Alg = SBConstants.normalizeAlgorithmConstant(vars.Alg);
        // Only these four normalized algorithms can be signed asynchronously. Any other value
        // raises 9248.
        if ((vars.Alg != 29697) && (vars.Alg != 29698) && (vars.Alg != 29701) && (vars.Alg != 29702)) 
        {
          throw new EElCMSError(9248, vars.Alg, "Unsupported algorithm: %d", vars.Alg);
        }
        // A fresh GUID is embedded in the request data and also stored as an unsigned attribute,
        // so the pending signature and its request carry the same id.
        asyncId = SBUtils.bytesOfString(SBUtils.generateGUID());
        encDigestToBeSigned = encodeAsyncData(getClass(), asyncId, asyncData);
        xParams = new TElDCX509SignParameters();
        try 
        {
          xParams.setSignatureAlgorithm(vars.Alg);
          if (vars.Alg == 29697) 
          {
            xParams.setUsePSS(FUsePSS);
            if (FUsePSS) 
            {
              if ((cert == null) || !(cert.getKeyMaterial() instanceof TElRSAKeyMaterial)) 
              {
                // Without RSA key material on a certificate, PSS falls back to salt size 20, MGF
                // 513 and trailer 1.
                xParams.setSaltSize(20);
                xParams.setMGFAlgorithm(513);
                xParams.setTrailerField(1);
              } 
              else 
              {
                xParams.setSaltSize(((TElRSAKeyMaterial)cert.getKeyMaterial()).getSaltSize());
                if (((TElRSAKeyMaterial)cert.getKeyMaterial()).getKeyFormat().fpcOrdinal() == 2) 
                {
                  xParams.setMGFAlgorithm(((TElRSAKeyMaterial)cert.getKeyMaterial()).getMGFAlgorithm());
                  xParams.setTrailerField(((TElRSAKeyMaterial)cert.getKeyMaterial()).getTrailerField());
                } 
                else 
                {
                  xParams.setMGFAlgorithm(513);
                  xParams.setTrailerField(1);
                }
              }
              xParams.setFixedPSSParams(true);
            }
          }
          reqFactory = SBDCDef.defaultDCRequestFactory();
          // No signature is produced here. aState[0] receives the request state, and the request
          // gets its own copy of the hash.
          aState[0] = reqFactory.createPKCS1SignRequest("MainOperation", SBBufferUtils.cloneArray(contentHash, 0, contentHash != null ? contentHash.length : 0), SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), xParams, true, encDigestToBeSigned, asyncParams, targetName);
          // Since nothing is signed now, the signer's algorithm OIDs are set up front. The PSS
          // parameters are read from xParams before the finally block frees it.
          if (vars.Alg == 29697) 
          {
            if (FUsePSS) 
            {
              FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS));
              FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, getDigestAlgorithm(), xParams.getSaltSize(), xParams.getMGFAlgorithm(), xParams.getTrailerField()));
            } 
            else 
            {
              // This option chooses the generic RSA encryption OID instead of a hash-specific RSA
              // signature OID.
              if ((getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) != SBCMS.csoUseGenericSigAlgorithmOIDs) 
              {
                FPKCS7Signer.setDigestEncryptionAlgorithm(composeHashSpecificRSASignatureAlgorithm(vars, getDigestAlgorithm()));
              } 
              else 
              {
                FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION));
              }
            }
          } 
          else if (vars.Alg == 29698) 
          {
            FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA));
          } 
          else if ((vars.Alg == 29701) || (vars.Alg == 29702)) 
          {
            FPKCS7Signer.setDigestEncryptionAlgorithm(SBConstants.getOIDBySigAlgorithm(SBConstants.getSigAlgorithmByHashAlgorithm(21, SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()))));
          }
        } 
        finally 
        {
          Object[] __tempObject6 = {xParams};
          SBUtils.freeAndNil(__tempObject6);
          xParams = (TElDCX509SignParameters)__tempObject6[0];
        }
        // The async id is appended on every async call, after the request has been built.
        FCustomUnsignedAttributes.setCount(FCustomUnsignedAttributes.getCount() + 1);
        FCustomUnsignedAttributes.setAttribute(FCustomUnsignedAttributes.getCount() - 1, TByteArrayConst.assign_2(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID));
        FCustomUnsignedAttributes.getValue(FCustomUnsignedAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(19, asyncId));
      }
    } 
    finally 
    {
      // The digest, signature and id buffers are passed for release on every exit, including when
      // an exception is thrown.
      byte[][] __tempArray7 = new byte[][]  {contentHash};
      byte[][] __tempArray8 = new byte[][]  {vars.EncDigest};
      SBUtils.releaseArrays(__tempArray7, __tempArray8);
      vars.EncDigest = __tempArray8[0];
      byte[][] __tempArray9 = new byte[][]  {asyncId};
      SBUtils.releaseArray(__tempArray9);
    }
    } 
    catch (Throwable thrown) 
    {
      // Every throwable, checked or not, leaves through rethrow$.
      throw rethrow$(thrown);
    }
  }
}
