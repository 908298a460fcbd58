/*
 * Registers TPlCP1251 with SBChSConvBase during class loading, and internalFinalize removes it
 * again.
 */
package obnorix.Base;

public final class csCP1251 {
	static final String SCP1251 = "Cyrillic (Windows-1251)";

     static boolean bIsInit;

     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP1251.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1251.class);

     }

     static {
	  // Runs at class load without setting bIsInit, so a later initialize() call registers
	  // TPlCP1251 once more.
	  internalInitialize();
     }
    private static final void CSCP1251_$$_finalize() {
	 internalFinalize();
    }
}
