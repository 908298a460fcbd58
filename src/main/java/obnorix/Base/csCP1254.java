/*
 * Registers TPlCP1254 with SBChSConvBase during class loading, and internalFinalize undoes that
 * registration.
 */
package obnorix.Base;

public final class csCP1254 {
	static final String SCP1254 = "Turkish (Windows-1254)";

     static boolean bIsInit;

     /**
      * Only this method sets bIsInit, so its first call registers TPlCP1254 again after the static
      * block did.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP1254.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1254.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP1254_$$_finalize() {
	 internalFinalize();
    }
}
