/*
 * Registers TPlCP1006 with SBChSConvBase when the class loads. initialize is the guarded entry
 * point, while internalInitialize and internalFinalize act each time they are called.
 */
package obnorix.Base;

public final class csCP1006 {
	static final String SCP1006 = "IBM AIX Pakistan (Urdu)";

	static final String SCP1006Category = "South-West Asian";

     static boolean bIsInit;

     /**
      * The static block skips this guard, so the first call here registers TPlCP1006 again.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     private static final void CSCP1006_$$_finalize() {
     internalFinalize();
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP1006.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP1006.class);

     }

     static {
	  internalInitialize();
     }
}
