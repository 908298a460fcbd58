/*
 * Registers TPlCP863 with SBChSConvBase as soon as the class loads, and internalFinalize undoes
 * the registration.
 */
package obnorix.Base;

public final class csCP863 {
	static final String SCP863 = "DOS Canada F (IBM-863)";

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

	  SBChSConvBase.unregisterCharset(TPlCP863.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP863.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP863_$$_finalize() {
	 internalFinalize();
    }
}
