/*
 * Registers TPlCP1255 with SBChSConvBase as soon as the class loads, and internalFinalize removes
 * it again.
 */
package obnorix.Base;

public final class csCP1255 {
	static final String SCP1255 = "Hebrew (Windows-1255)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP1255.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1255.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP1255 once more.
	  internalInitialize();
     }
    private static final void CSCP1255_$$_finalize() {
	 internalFinalize();
    }
}
