/*
 * Registers TPlCP500 with SBChSConvBase as soon as the class loads, and internalFinalize undoes
 * the registration.
 */
package obnorix.Base;

public final class csCP500 {
	static final String SCP500 = "Baltic (IBM-500)";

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

	  SBChSConvBase.unregisterCharset(TPlCP500.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP500.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP500_$$_finalize() {
	 internalFinalize();
    }
}
