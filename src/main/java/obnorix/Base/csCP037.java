/*
 * Registers TPlCP037 with SBChSConvBase when the class loads, and internalFinalize undoes that
 * registration.
 */
package obnorix.Base;

public final class csCP037 {
	static final String SCP037 = "IBM US/Canada (IBM-037)";

     static boolean bIsInit;

     /**
      * The static block never sets bIsInit, so the first call here runs registerCharset a second
      * time.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP037.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP037.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP037_$$_finalize() {
	 internalFinalize();
    }
}
