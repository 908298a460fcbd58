/*
 * Registers TPlCP853 with SBChSConvBase during class loading, and internalFinalize removes that
 * registration.
 */
package obnorix.Base;

public final class csCP853 {
	static final String SCP853 = "DOS Multilingual Latin (IBM-853)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP853.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP853.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP853 a second time.
	  internalInitialize();
     }
    private static final void CSCP853_$$_finalize() {
	 internalFinalize();
    }
}
