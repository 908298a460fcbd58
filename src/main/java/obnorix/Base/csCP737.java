/*
 * Registers TPlCP737 with SBChSConvBase when the class loads, and internalFinalize removes that
 * registration.
 */
package obnorix.Base;

public final class csCP737 {
	static final String SCP737 = "Greek (IBM-737)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP737.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP737.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP737 again.
	  internalInitialize();
     }
    private static final void CSCP737_$$_finalize() {
	 internalFinalize();
    }
}
