/*
 * Registers TPlCP861 with SBChSConvBase when the class loads, and internalFinalize undoes that
 * registration.
 */
package obnorix.Base;

public final class csCP861 {
	static final String SCP861 = "Icelandic (IBM-861)";

     static boolean bIsInit;

     /**
      * Only this method sets bIsInit, so its first call registers TPlCP861 again after the static
      * block did.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP861.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP861.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP861_$$_finalize() {
	 internalFinalize();
    }
}
