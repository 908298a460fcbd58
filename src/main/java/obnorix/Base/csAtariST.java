/*
 * Registers TPlAtariST with SBChSConvBase during class loading, and internalFinalize undoes the
 * registration.
 */
package obnorix.Base;

public final class csAtariST {
	static final String SAtariST = "AtariST";

     static boolean bIsInit;

     /**
      * Only this method sets bIsInit, so its first call registers TPlAtariST again after the
      * static block did.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlAtariST.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlAtariST.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSATARIST_$$_finalize() {
	 internalFinalize();
    }
}
