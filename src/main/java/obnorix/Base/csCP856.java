/*
 * Registers TPlCP856 with SBChSConvBase when the class loads, and internalFinalize removes it
 * again.
 */
package obnorix.Base;

public final class csCP856 {
	static final String SCP856 = "Hebrew (IBM-856)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP856.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP856.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP856 once more.
	  internalInitialize();
     }
    private static final void CSCP856_$$_finalize() {
	 internalFinalize();
    }
}
