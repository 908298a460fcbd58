/*
 * Registers TPlCP1257 with SBChSConvBase during class loading, and internalFinalize removes that
 * registration.
 */
package obnorix.Base;

public final class csCP1257 {
	static final String SCP1257 = "Baltic (Windows-1257)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP1257.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1257.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP1257 again.
	  internalInitialize();
     }
    private static final void CSCP1257_$$_finalize() {
	 internalFinalize();
    }
}
