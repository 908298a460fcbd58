/*
 * Applies one requested signing-option flag to a CMS signature, setting or clearing its bits
 * according to the two flag sets in options.
 */
package app.signing;

import obnorix.PKI.TElCMSSignature;

public final class CmsSigningFlags {
  public CmsOptions options;
  public TElCMSSignature signature;

  /**
   * Every bit of flag must be present in a set to act; setting is checked first, and a flag in
   * neither set leaves the signature untouched.
   */
  public final void applySigningFlags(int flag) {
    if ((options.optionFlags & flag) == flag) {
      var signOptions = signature.getSigningOptions() | flag;
      signature.setSigningOptions(signOptions);
    } else if ((options.clearFlags & flag) == flag) {
      var signOptions = signature.getSigningOptions() & ~flag;
      signature.setSigningOptions(signOptions);
    }
  }
}
