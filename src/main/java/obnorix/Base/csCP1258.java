/*
 * Registers TPlCP1258 with SBChSConvBase as soon as the class loads. initialize is the only method
 * guarded by bIsInit, while internalInitialize and internalFinalize act on every call.
 */
package obnorix.Base;

public final class csCP1258 {
	static final String SCP1258 = "Vietnamese (Windows-1258)";

	static final String SCP1258Category = "South-West Asian";

     static boolean bIsInit;

     /**
      * The static block leaves bIsInit false, so the first call here registers TPlCP1258 a second
      * time.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     private static final void CSCP1258_$$_finalize() {
     internalFinalize();
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP1258.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1258.class);

     }

     static {
	  internalInitialize();
     }
}
