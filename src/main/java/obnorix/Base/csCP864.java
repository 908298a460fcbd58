/*
 * Registers TPlCP864 with SBChSConvBase when the class loads, and internalFinalize removes that
 * registration.
 */
package obnorix.Base;

public final class csCP864 {
	static final String SCP864 = "DOS Arabic (IBM-864)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP864.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP864.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP864 again.
	  internalInitialize();
     }
    private static final void CSCP864_$$_finalize() {
	 internalFinalize();
    }
}
