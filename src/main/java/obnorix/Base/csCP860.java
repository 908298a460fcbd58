/*
 * Registers TPlCP860 with SBChSConvBase as soon as the class loads, and internalFinalize removes
 * that registration.
 */
package obnorix.Base;

public final class csCP860 {
	static final String SCP860 = "DOS Portuguese (IBM-860)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP860.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP860.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP860 again.
	  internalInitialize();
     }
    private static final void CSCP860_$$_finalize() {
	 internalFinalize();
    }
}
