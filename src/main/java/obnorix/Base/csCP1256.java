/*
 * Registers TPlCP1256 with SBChSConvBase when the class loads, and internalFinalize undoes the
 * registration.
 */
package obnorix.Base;

public final class csCP1256 {
	static final String SCP1256 = "Arabic (Windows-1256)";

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

	  SBChSConvBase.unregisterCharset(TPlCP1256.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1256.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP1256_$$_finalize() {
	 internalFinalize();
    }
}
