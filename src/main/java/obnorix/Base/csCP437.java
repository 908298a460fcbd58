/*
 * Registers TPlCP437 with SBChSConvBase during class loading, and internalFinalize removes it
 * again.
 */
package obnorix.Base;

public final class csCP437 {
	static final String SCP437 = "United States (IBM-437)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP437.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP437.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP437 once more.
	  internalInitialize();
     }
    private static final void CSCP437_$$_finalize() {
	 internalFinalize();
    }
}
