/*
 * Registers TPlCP862 with SBChSConvBase during class loading, and internalFinalize removes it
 * again.
 */
package obnorix.Base;

public final class csCP862 {
	static final String SCP862 = "Hebrew (IBM-862)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP862.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP862.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP862 once more.
	  internalInitialize();
     }
    private static final void CSCP862_$$_finalize() {
	 internalFinalize();
    }
}
