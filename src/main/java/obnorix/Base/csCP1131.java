/*
 * Registers TPlCP1131 with SBChSConvBase during class loading, and internalFinalize removes that
 * registration.
 */
package obnorix.Base;

public final class csCP1131 {
	static final String SCP1131 = "Belarusian (IBM)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP1131.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1131.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP1131 again.
	  internalInitialize();
     }
    private static final void CSCP1131_$$_finalize() {
	 internalFinalize();
    }
}
