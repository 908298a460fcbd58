/*
 * Registers TPlCP1250 with SBChSConvBase when the class loads, and internalFinalize undoes the
 * registration.
 */
package obnorix.Base;

public final class csCP1250 {
	static final String SCP1250 = "Central European (Windows-1250)";

     static boolean bIsInit;

     /**
      * Only this method sets bIsInit, so its first call runs registerCharset again after the
      * static block did.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP1250.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1250.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP1250_$$_finalize() {
	 internalFinalize();
    }
}
