package obnorix.PDF.AdES;

import support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler {
   protected boolean FDeepValidation;
   /**
    *
    * Specifies if revocation information is also read from the basic signature when an advanced signature is validated.
    *
    */
   protected boolean FIncludeRevocationInfoToAdbeAttribute;
   /**
    *
    * Collected certificate and revocation information is stored in this property.
    *
    */
   protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
   /**
    *
    * Describes the result of signature validation.
    *
    */
   protected TSBCMSAdvancedSignatureValidity FValidationDetails;
   /**
    *
    * Contains information about the error that happened during signature validation.
    *
    */
   protected String FValidationMessage;
   protected TElClientTSPInfo FDocTimestamp;
   protected TElClientTSPInfo FVRITimestamp;
   protected TElSignedCMSMessage FCMS;
   protected TSBPAdESSignatureType FPAdESSignatureType;
   /**
    * Bit flags tested with masks such as poTolerateMissingSigningCertificate.
    */
   protected int FPAdESOptions;
   /**
    *
    * Specifies if the signature is expected to include the original signed content.
    *
    */
   protected boolean FLegacyNonDetachedSig;
   

   /**
    * Rebuilds FCollectedRevocationInfo from scratch, gathering info for the given certificate (if
    * any), then for the signer of the first signature, each signer of its timestamps and
    * countersignatures, and the VRI timestamp signer. Only signature 0 is covered, and with no
    * signatures the collection is left empty.
    */
   public final void validateChainAndCollectRevocationInfo(TElX509Certificate X509Cert) {
      FCollectedRevocationInfo.clear();
      if (FCMS.getSignatureCount() >= 1) {
         if (X509Cert != null) {
            collectSingleRevocationInfo(FCMS, X509Cert, null, null, null, null);
         }

         TElX509Certificate I = getSigningCertificate(FCMS.getSignature(0), FCMS.getCertificates());
         if (I != null) {
            collectSingleRevocationInfo(FCMS, I, null, null, null, null);
         }

         // J is the last index. C starts at -1 and is incremented before use, so indices 0..J are
         // visited. The J >= 0 guard keeps the do-while from running when there are no timestamps.
         int J = FCMS.getSignature(0).getTimestampCount() - 1;
         if (J >= 0) {
            int C = -1;

            do {
               ++C;
               if (FCMS.getSignature(0).getTimestamp(C).getSignatureCount() > 0) {
                  // A timestamp's signer is looked up among the timestamp's own certificates,
                  // while countersigners are looked up in the outer CMS certificates.
                  I = getSigningCertificate(FCMS.getSignature(0).getTimestamp(C).getSignature(0), FCMS.getSignature(0).getTimestamp(C).getCertificates());
                  if (I != null) {
                     collectSingleRevocationInfo(FCMS, I, null, null, null, null);
                  }
               }
            } while (J > C);
         }

         J = FCMS.getSignature(0).getCountersignatureCount() - 1;
         if (J >= 0) {
            int B = -1;

            do {
               ++B;
               I = getSigningCertificate(FCMS.getSignature(0).getCountersignature(B), FCMS.getCertificates());
               if (I != null) {
                  collectSingleRevocationInfo(FCMS, I, null, null, null, null);
               }
            } while (J > B);
         }

         if (FVRITimestamp != null) {
            I = FVRITimestamp.getSignerCertificate();
            if (I != null) {
               collectSingleRevocationInfo(FCMS, I, null, null, null, null);
            }
         }
      }

   }

   /**
    * Returns true only when the signature checks out and, with deep validation on, chain
    * collection does not throw. FValidationDetails always records the outcome, and it stays
    * casvUnknown if an exception escapes.
    */
   @Override
   public boolean validateHash(byte[] hash, int hashoffset, int hashsize) {
      boolean result = false;
      ValidateHashNestedVars state = new ValidateHashNestedVars();
      byte[] DocTimestamp = new byte[]{};
      byte[] content = new byte[]{};
      state.hiddenSig = null;
      TSBCMSSignatureValidity verResult = TSBCMSSignatureValidity.csvValid;
      state.self = this;
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5)) {
         throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      } else {
         SBUtils.checkLicenseKey();
         if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
         } else {
            try {
               state.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
               state.self.FValidationMessage = "";
               DocTimestamp = new byte[]{};
               state.self.loadCMS(hash, hashoffset, hashsize);
               extractSigningCertsInfoAndTimestamps(state);
               state.Sig = state.self.FCMS.getSignature(0);
               // Cleared first so revocation data from an earlier validation does not carry over.
               state.self.FRevocationInfo.clear();
               // Ordinal 0 reads only the basic signature. Other types read the advanced one and
               // add the basic one only when FIncludeRevocationInfoToAdbeAttribute is set.
               if (state.self.FPAdESSignatureType.fpcOrdinal() != 0) {
                  extractRevocationInfoFromAdvancedSignature(state);
                  if (state.self.FIncludeRevocationInfoToAdbeAttribute) {
                     extractRevocationInfoFromBasicSignature(state);
                  }
               } else {
                  extractRevocationInfoFromBasicSignature(state);
               }

               // For type 2, the timestamp's hashed data must equal the given hash in both length
               // and bytes. On a mismatch this returns false before the signature itself is
               // validated. This relies on FDocTimestamp being set.
               if (state.self.FPAdESSignatureType.fpcOrdinal() == 2) {
                  DocTimestamp = state.self.FDocTimestamp.getHashedData();
                  if ((DocTimestamp != null ? DocTimestamp.length : 0) != hashsize || !SBBufferUtils.compareMem(DocTimestamp, 0, hash, hashoffset, hashsize)) {
                     state.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                     return result;
                  }
               } else {
                  // A bad signing certificate attribute raises an error unless the
                  // poTolerateMissingSigningCertificate bit is set in FPAdESOptions.
                  if (state.self.FPAdESSignatureType.fpcOrdinal() == 1 && !checkSigningCertificate(state) && (state.self.FPAdESOptions & SBPAdES.poTolerateMissingSigningCertificate) == 0) {
                     throw new EElPDFAdvancedPublicKeySecurityHandlerError(721416, "Bad signing certificate attribute");
                  }

                  if (!state.self.FLegacyNonDetachedSig) {
                     // An absent or empty message digest attribute skips this comparison.
                     byte[] messageDigest = state.Sig.getMessageDigest();
                     if (messageDigest != null && messageDigest.length > 0 && !SBBufferUtils.compareContent(state.Sig.getMessageDigest(), SBBufferUtils.cloneArray(hash, hashoffset, hashsize))) {
                        state.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                        return result;
                     }
                  } else {
                     // In legacy mode the embedded content must itself be the hash. Content of
                     // 2048 bytes or more is rejected up front, which also keeps the int cast
                     // below in range.
                     if (state.self.FCMS.getContent().getSize() >= 2048L) {
                        state.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                        return result;
                     }

                     content = (byte[])ArrayHelper.setLength(content, new byte[(int)state.self.FCMS.getContent().getSize()], false, true);
                     state.self.FCMS.getContent().read(content, 0, content != null ? content.length : 0, 0L);
                     if (!SBBufferUtils.compareContent(content, SBBufferUtils.cloneArray(hash, hashoffset, hashsize))) {
                        state.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                        return result;
                     }
                  }
               }

               verResult = state.Sig.validate();
               // The PSS flag is recorded whatever the validation result.
               state.self.FUsePSS = state.Sig.getUsePSS();
               // Ordinals 0 to 3 map to valid, corrupted, signer not found and failure. Any other
               // ordinal leaves casvUnknown and returns false.
               if (verResult.fpcOrdinal() == 0) {
                  if (state.self.FDeepValidation) {
                     try {
                        state.self.validateChainAndCollectRevocationInfo(null);
                        result = true;
                        state.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
                     } catch (Exception e) {
                        // If the handler asks for the exception to be rethrown, it is. Otherwise
                        // the failure is recorded as casvChainValidationFailed with its message,
                        // and the result stays false.
                        if (SBBaseClasses.defaultExceptionHandler(e, state.self.getInternalObjectID())) {
                           throw e;
                        }

                        state.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvChainValidationFailed;
                        state.self.FValidationMessage = e.getMessage();
                     }
                  } else {
                     result = true;
                     state.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
                  }
               } else if (verResult.fpcOrdinal() == 1) {
                  state.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
               } else if (verResult.fpcOrdinal() == 2) {
                  state.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
               } else if (verResult.fpcOrdinal() == 3) {
                  state.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvFailure;
               }

               return result;
            } finally {
               // Both work buffers are released on every exit path, including early returns and
               // exceptions.
               byte[][] arrays = new byte[1][];
               ArrayHelper.initArray(arrays, 0);
               arrays[0] = DocTimestamp;
               SBUtils.releaseArray(arrays);
               arrays = new byte[1][];
               ArrayHelper.initArray(arrays, 0);
               arrays[0] = content;
               SBUtils.releaseArray(arrays);
            }
         }
      }
   }

   /**
    * Checks that the VRI timestamp covers the hash of the first signature's encrypted digest,
    * using the timestamp's own hash algorithm. Returns false when there is no timestamp, no CMS,
    * no signature, or an empty signature value.
    */
   public final boolean validateVRITimestamp() {
      boolean result = false;
      byte[] hash = new byte[]{};
      if (FVRITimestamp != null && FCMS != null && FCMS.getSignatureCount() >= 1) {
         byte[] signature = FCMS.getSignature(0).getEncryptedDigest();
         if (signature != null && signature.length != 0) {
            try {
               int alg = FVRITimestamp.getHashAlgorithm();
               hash = TElHashFunction.hash(TElHashFunction.class, alg, signature, 0, signature != null ? signature.length : 0);
               result = SBBufferUtils.compareContent(FVRITimestamp.getHashedData(), hash);
            } finally {
               byte[][] arrays = new byte[1][];
               ArrayHelper.initArray(arrays, 0);
               arrays[0] = hash;
               SBUtils.releaseArray(arrays);
            }

            return result;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public static final class VirtualClassMethod extends VirtualClassMethodInvoker {
      public VirtualClassMethod(MethodRecord setter) {
         super(setter);
      }

      public VirtualClassMethod(Object instance, String methodName, Class<?>[] parameterTypes) {
         super(instance, methodName, parameterTypes);
      }

      public VirtualClassMethod() {
      }

      public final TElPDFAdvancedPublicKeySecurityHandler invoke() {
         return (TElPDFAdvancedPublicKeySecurityHandler)this.invokeObjectFunc(new Object[0]);
      }
   }
}
