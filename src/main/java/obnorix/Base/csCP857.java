/*
 * Registers TPlCP857 with SBChSConvBase during class loading, and internalFinalize undoes the
 * registration.
 */
package obnorix.Base;

public final class csCP857 {
	static final String SCP857 = "Turkish (IBM-857)";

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

	  SBChSConvBase.unregisterCharset(TPlCP857.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP857.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP857_$$_finalize() {
	 internalFinalize();
    }
}
