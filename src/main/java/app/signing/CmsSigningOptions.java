/*
 * Applies one signing-option bit mask to the CMS signature: when every bit of it is set in the
 * context's enabled flags it is ORed in, otherwise when every bit is set in the disabled flags it
 * is cleared, else nothing changes.
 */
package app.signing;

import obnorix.PKI.TElCMSSignature;

public final class CmsSigningOptions {
   public AsicSigner context;
   public TElCMSSignature cmsSignature;

   public final void updateSigningOption(int option) {
      AsicSignatureData settings = (AsicSignatureData)this.context.settings;
      int enabled = settings.enabledFlags;
      if((enabled & option) == option) {
         this.cmsSignature.setSigningOptions(this.cmsSignature.getSigningOptions() | option);
      } else {
         int disabled = settings.disabledFlags;
         if((disabled & option) == option) {
            this.cmsSignature.setSigningOptions(this.cmsSignature.getSigningOptions() & ~option);
         }
      }
   }
}
