/*
 * Registers TPlCP424 with SBChSConvBase when the class loads, and internalFinalize undoes that
 * registration.
 */
package obnorix.Base;

public final class csCP424 {
	static final String SCP424 = "IBM EBCDIC Israel (Hebrew)";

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

	  SBChSConvBase.unregisterCharset(TPlCP424.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP424.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP424_$$_finalize() {
	 internalFinalize();
    }
}
