/*
 * Registers TPlBigFive with SBChSConvBase as soon as the class loads, and internalFinalize removes
 * it again.
 */
package obnorix.Base;

public final class csBigFive {
	static final String SBigFive = "Chinese Traditional (Big5)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlBigFive.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlBigFive.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlBigFive once more.
	  internalInitialize();
     }
    private static final void CSBIGFIVE_$$_finalize() {
	 internalFinalize();
    }
}
