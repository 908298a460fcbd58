/*
 * Registers TPlCP775 with SBChSConvBase during class loading, and internalFinalize undoes that
 * registration.
 */
package obnorix.Base;

public final class csCP775 {
	static final String SCP775 = "Baltic (IBM-775)";

     static boolean bIsInit;

     /**
      * Only this method sets bIsInit, so its first call registers TPlCP775 again after the static
      * block did.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP775.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP775.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP775_$$_finalize() {
	 internalFinalize();
    }
}
