/*
 * Registers TPlCP1252 with SBChSConvBase as soon as the class loads, and internalFinalize undoes
 * that registration.
 */
package obnorix.Base;

public final class csCP1252 {
	static final String SCP1252 = "Western European (Windows-1252)";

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

	  SBChSConvBase.unregisterCharset(TPlCP1252.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1252.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP1252_$$_finalize() {
	 internalFinalize();
    }
}
