/*
 * Registers TPlCP1253 with SBChSConvBase when the class loads, and internalFinalize removes the
 * registration.
 */
package obnorix.Base;

public final class csCP1253 {
	static final String SCP1253 = "Greek (Windows-1253)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP1253.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1253.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP1253 again.
	  internalInitialize();
     }
    private static final void CSCP1253_$$_finalize() {
	 internalFinalize();
    }
}
