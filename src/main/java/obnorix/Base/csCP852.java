/*
 * Registers TPlCP852 with SBChSConvBase when the class loads, and internalFinalize undoes the
 * registration.
 */
package obnorix.Base;

public final class csCP852 {
	static final String SCP852 = "DOS Latin-2 (IBM-852)";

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

	  SBChSConvBase.unregisterCharset(TPlCP852.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP852.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP852_$$_finalize() {
	 internalFinalize();
    }
}
