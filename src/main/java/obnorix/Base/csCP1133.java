/*
 * Registers TPlCP1133 with SBChSConvBase as soon as the class loads. Only initialize checks
 * bIsInit, and internalInitialize and internalFinalize run unconditionally.
 */
package obnorix.Base;

public final class csCP1133 {
	static final String SCP1133 = "ISO-8 Lao (IBM)";

	static final String SCP1133Category = "Southeast Asian";

     static boolean bIsInit;

     /**
      * The static block leaves bIsInit false, so the first call here registers TPlCP1133 a second
      * time.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP1133.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1133.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSCP1133_$$_finalize() {
	 internalFinalize();
    }
}
