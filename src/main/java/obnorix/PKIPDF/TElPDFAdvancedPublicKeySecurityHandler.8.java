package obnorix.PKIPDF;

import runtime.ArrayHelper;
import runtime.ClassTypeDescriptor;
import runtime.MethodPointer;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler {
   protected boolean FDeepValidation;
   protected boolean FLegacyNonDetachedSig;
   protected int FPAdESOptions;
   protected TElClientTSPInfo FDocTimestamp;
   protected TSBPAdESSignatureType FPAdESSignatureType;
   protected String FValidationMessage;
   protected TSBCMSAdvancedSignatureValidity FValidationDetails;

   protected TElSignedCMSMessage FCMS;
   protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
   protected boolean FIncludeRevocationInfoToAdbeAttribute;

   // Collects revocation info for the given certificate, the signer, the timestamp signers and the countersigners
   public final void validateChainAndCollectRevocationInfo(TElX509Certificate certificate) {
      FCollectedRevocationInfo.clear();
      if (FCMS.getSignatureCount() >= 1) {
         // A null certificate only skips this step; the signer, timestamp and countersigner
         // certificates are still collected.
         if (certificate != null) {
            collectSingleRevocationInfo(FCMS, certificate, null, null, null, null);
         }

         TElX509Certificate signingCertificate = getSigningCertificate(FCMS.getSignature(0), FCMS.getCertificates());
         if (signingCertificate != null) {
            collectSingleRevocationInfo(FCMS, signingCertificate, null, null, null, null);
         }

         int lastTimestamp = FCMS.getSignature(0).getTimestampCount() - 1;
         for (int index = 0; index <= lastTimestamp; index++) {
            // Timestamps without a signature have no signer to look up, so they are skipped.
            if (FCMS.getSignature(0).getTimestamp(index).getSignatureCount() > 0) {
               TElX509Certificate timestampCertificate = getSigningCertificate(
                     FCMS.getSignature(0).getTimestamp(index).getSignature(0),
                     FCMS.getSignature(0).getTimestamp(index).getCertificates());
               if (timestampCertificate != null) {
                  collectSingleRevocationInfo(FCMS, timestampCertificate, null, null, null, null);
               }
            }
         }

         int lastCountersignature = FCMS.getSignature(0).getCountersignatureCount() - 1;
         for (int index = 0; index <= lastCountersignature; index++) {
            TElX509Certificate countersignerCertificate = getSigningCertificate(
                  FCMS.getSignature(0).getCountersignature(index), FCMS.getCertificates());
            if (countersignerCertificate != null) {
               collectSingleRevocationInfo(FCMS, countersignerCertificate, null, null, null, null);
            }
         }
      }
   }

   @Override
   public boolean validateHash(byte[] data, int offset, int length) {
      final ValidateHashNestedVars locals = new ValidateHashNestedVars();
      byte[] hashedData = new byte[0];
      byte[] contents = new byte[0];
      boolean result = false;

      locals.hiddenSig = null;
      TSBCMSSignatureValidity csvValid = TSBCMSSignatureValidity.csvValid;

      locals.self = this;

      SBUtils.checkLicenseKey();
      if ((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(5))) {
         throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }

      SBUtils.checkLicenseKey();
      if ((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(1))) {
         throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }

      try {
         // Resets the details first, so an outcome not mapped below leaves casvUnknown rather than
         // the result of an earlier call.
         locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvUnknown;
         locals.self.FValidationMessage = "";

         hashedData = new byte[0];
         locals.self.loadCMS(data, offset, length);
         extractSigningCertsInfoAndTimestamps(locals);

         locals.Sig = locals.self.FCMS.getSignature(0);
         // Cleared before extraction, so revocation entries from a previously loaded signature do
         // not carry over.
         locals.self.FRevocationInfo.clear();

         // Type ordinal 0 takes revocation info from the basic signature only; any other type uses
         // the advanced attributes, and adds the basic ones when
         // FIncludeRevocationInfoToAdbeAttribute is set.
         if (locals.self.FPAdESSignatureType.fpcOrdinal() != 0) {
            extractRevocationInfoFromAdvancedSignature(locals);
            if (locals.self.FIncludeRevocationInfoToAdbeAttribute) {
               extractRevocationInfoFromBasicSignature(locals);
            }
         }
         else {
            extractRevocationInfoFromBasicSignature(locals);
         }

         if (locals.self.FPAdESSignatureType.fpcOrdinal() == 2) {
            hashedData = locals.self.FDocTimestamp.getHashedData();

            // For a document timestamp, the timestamped data must equal the given range byte for
            // byte; a null value counts as length 0, so any length mismatch is reported as
            // corruption.
            if ((hashedData != null ? hashedData.length : 0) != length || !SBUtils.compareMem(hashedData, 0, data, offset, length)) {
               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
               return result;
            }
         }

         else {
            if (locals.self.FPAdESSignatureType.fpcOrdinal() == 1) {
               // A bad signing-certificate attribute is fatal unless
               // poTolerateMissingSigningCertificate is set in FPAdESOptions.
               if (!checkSigningCertificate(locals) && ((locals.self.FPAdESOptions & SBPAdES.poTolerateMissingSigningCertificate) == 0)) {
                  throw new EElPDFAdvancedPublicKeySecurityHandlerError(721416, "Bad signing certificate attribute");
               }

            }
            if  (!locals.self.FLegacyNonDetachedSig) {
               byte[] messageDigest = locals.Sig.getMessageDigest();
               // The signed message-digest attribute is compared directly with the supplied bytes;
               // an empty digest skips the comparison.
               if ((messageDigest != null ? messageDigest.length : 0) > 0 && !SBUtils.compareContent(locals.Sig.getMessageDigest(), SBUtils.cloneArray(data, offset, length))) {
                  locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                  return result;
               }

            }
               
            else {
               // Embedded content of 2048 bytes or more is rejected as corrupted before it is read
               // into memory.
               if (locals.self.FCMS.getContent().getSize() >= 2048) {
                  locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                  return result;
               }

               contents = (byte[]) ArrayHelper.resize(contents, new byte[(int)locals.self.FCMS.getContent().getSize()], false, true);
               locals.self.FCMS.getContent().read(contents, 0, contents != null ? contents.length : 0, 0L);

               if (!SBUtils.compareContent(contents, SBUtils.cloneArray(data, offset, length))) {
                  locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                  return result;
               }

            }
               
         }


         // The cryptographic check runs only after the content checks above have passed; FUsePSS
         // is recorded from the signature whatever the outcome.
         csvValid = locals.Sig.validate();
         locals.self.FUsePSS = locals.Sig.getUsePSS();

         switch (csvValid.fpcOrdinal()) {
            case 0:
               break;
            case 1:
               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
               return result;
            case 2:
               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
               return result;
            case 3:
               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvFailure;
               return result;
            // Any other validity leaves the details at casvUnknown and returns false.
            default:
               return result;
         }

         if (!locals.self.FDeepValidation) {
            locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
            result = true;
         } else {
            try {
               // Revocation info is collected only for deep validation; an exception here becomes
               // casvChainValidationFailed with its message, unless the default handler asks for
               // it to be rethrown.
               locals.self.validateChainAndCollectRevocationInfo(null);

               result = true;
               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvValid;
            } catch (Exception e) {
               if (SBBaseClasses.defaultExceptionHandler(e)) {
                  throw e;
               }

               locals.self.FValidationDetails = TSBCMSAdvancedSignatureValidity.casvChainValidationFailed;
               locals.self.FValidationMessage = e.getMessage();
               result = false;
            }
         }
      } finally {
         {
            // Both work buffers are released on every exit path, including the early returns and
            // exceptions.
            byte[][] tempVar0 = new byte[1][];
            ArrayHelper.initElements(tempVar0, 0);
            tempVar0[0] = hashedData;
            SBUtils.releaseArray(tempVar0);
         }
         {
            byte[][] tempVar1 = new byte[1][];
            ArrayHelper.initElements(tempVar1, 0);
            tempVar1[0] = contents;
            SBUtils.releaseArray(tempVar1);
         }
      }
      return result;
   }

   public static final class HandlerMethodPointer extends MethodPointer
   {
      public HandlerMethodPointer(){};
      public HandlerMethodPointer(ClassTypeDescriptor ctd) {
         super(ctd);
      }
      public HandlerMethodPointer(Object receiver, String methodName, Class args[]) {
         super(receiver, methodName, args);
      }
      public final TElPDFAdvancedPublicKeySecurityHandler invoke() {
         return (TElPDFAdvancedPublicKeySecurityHandler)(invokeObjectFunc(new Object[]{}));
      }
   }
}
