/*
 * Registers TPlCP850 with SBChSConvBase as soon as the class loads, and internalFinalize removes
 * it again.
 */
package obnorix.Base;

public final class csCP850 {
	static final String SCP850 = "Western European (IBM-850)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP850.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP850.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP850 once more.
	  internalInitialize();
     }
    private static final void CSCP850_$$_finalize() {
	 internalFinalize();
    }
}
