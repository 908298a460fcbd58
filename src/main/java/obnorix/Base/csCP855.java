/*
 * Registers TPlCP855 with SBChSConvBase as soon as the class loads, and internalFinalize undoes
 * that registration.
 */
package obnorix.Base;

public final class csCP855 {
	static final String SCP855 = "DOS Cyrillic (IBM-855)";

     static boolean bIsInit;

     /**
      * Only this method sets bIsInit, so its first call registers TPlCP855 again after the static
      * block did.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP855.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP855.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP855_$$_finalize() {
	 internalFinalize();
    }
}
