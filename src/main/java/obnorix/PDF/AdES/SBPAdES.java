/*
 * Shared constants and set-up for the PAdES handler: message strings, bit-flag option values, and
 * a helper that turns signature bytes into an upper-case key built from their hash. Loading the
 * class runs the static block, which calls initialize; initialize uses the Initialized flag so
 * that internalInitialize registers TElPDFAdvancedPublicKeySecurityHandler with SBPDF only once.
 * internalFinalize undoes that registration, and the private finalize method just forwards to it.
 * The option values are independent powers of two, meant to be combined into one integer mask.
 */
package obnorix.PDF.AdES;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.PDF.SBPDF;

public final class SBPAdES {
   public static final String SChainTooLargeForPDFA = "The signing chain is too large to preserve the PDF/A property.";
   /**
    * The %d placeholder expects the integer failure info when this format string is filled in.
    */
   public static final String SFPDFTimestampingFailedCode = "Timestamping failed (failure info is %d)";
   public static final String SPDFBadPresignature = "Pre-signature is bad";
   public static final String SPDFBadSignatureType = "Bad signature type (only PKCS#7/CMS signatures are supported by this handler)";
   public static final String SPDFBadSigningCertificateAttribute = "Bad signing certificate attribute";
   public static final String SPDFChainValidationFailed = "Chain validation failed";
   public static final String SPDFExactlyOneSignatureIsAllowed = "Exactly one signature is allowed";
   public static final String SPDFInvalidCMSData = "Invalid CMS data";
   public static final String SPDFInvalidTSPData = "Invalid TSP data";
   public static final String SPDFSignatureNotFound = "Signature not found";
   /**
    * Each option is a distinct power of two (1, 2, 4, 8, 16, 32, 64, 128), so they can be OR-ed
    * together; for example 1 | 4 = 5 selects signing-certificate v2 plus VRI dictionaries, and a
    * mask is tested with (mask & option) != 0.
    */
   public static int poUseSigningCertificateV2 = 1;
   public static int poIncludeAllRevInfoToDSS = 2;
   public static int poCreateVRIDictionaries = 4;
   public static int poTolerateMissingSigningCertificate = 16;
   public static int poUseUndefBEREncoding = 8;
   public static int poCompressDSS = 32;
   public static int poCreatePBADCompatibleSignature = 64;
   public static int poEnforcePDFACompliance = 128;
   /**
    * Set to true before registration, so that a later call to initialize does not register the
    * handler again.
    */
   static boolean Initialized = false;

   /**
    * Hashes the whole signature with the hash function built from algorithm id 28929 and no crypto
    * provider, converts the digest to a string with binaryToString, and upper-cases that string
    * invariantly to form the key.
    */
   public static final String getSignatureVRIKey(byte[] signature) {
      String key = "";
      byte[] hash = new byte[0];
      TElHashFunction hf = new TElHashFunction(28929, (TElCustomCryptoProvider) null);

      String result;
      try {
         // A null signature is hashed as zero bytes instead of throwing, so the result is the
         // digest of empty input.
         hf.update(signature, 0, signature != null ? signature.length : 0);
         // finish returns the digest, which is then formatted; hf is not used for hashing after
         // this.
         hash = hf.finish();
         key = SBStrUtils.stringToUpperInvariant(SBBufferUtils.binaryToString(hash));
         result = key;
      } finally {
         // free the hash function and release the digest buffer
         Object[] holder = new Object[]{hf};
         // freeAndNil works on an array slot, so the hash function is wrapped in a one-element
         // holder and the slot is read back into hf afterwards.
         SBUtils.freeAndNil(holder);
         hf = (TElHashFunction)holder[0];
         // releaseArray also takes an array of slots, so the digest buffer is wrapped in a single
         // initialised slot before being released; this runs in finally, so it happens even if
         // hashing throws.
         byte[][] arrays = new byte[1][];
         ArrayHelper.initElement(arrays, 0);
         arrays[0] = hash;
         SBUtils.releaseArray(arrays);
      }

      // The key string was computed before the buffers were released, so freeing them does not
      // change the returned value.
      return result;
   }

   private static final void SBPADES_$$_finalize() {
      // Undoes registration by delegating to internalFinalize.
      internalFinalize();
   }

   public static final void initialize() {
      // Checked and set before registering, so only the first call reaches internalInitialize.
      if (!Initialized) {
         Initialized = true;
         internalInitialize();
      }

   }

   public static final void internalFinalize() {
      // Removes the handler class from SBPDF's registry, the reverse of internalInitialize.
      SBPDF.unregisterSecurityHandler(TElPDFAdvancedPublicKeySecurityHandler.class);
   }

   public static final void internalInitialize() {
      // Registers the handler class itself rather than an instance, so SBPDF can look it up by
      // class.
      SBPDF.registerSecurityHandler(TElPDFAdvancedPublicKeySecurityHandler.class);
   }

   static {
      // Runs on class load, so referencing SBPAdES is enough to register the handler.
      initialize();
   }
}
