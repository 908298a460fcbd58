/*
 * Registers TPlCP865 with SBChSConvBase during class loading. Only initialize consults bIsInit,
 * while internalInitialize and internalFinalize register or unregister each time they run.
 */
package obnorix.Base;

public final class csCP865 {
	static final String SCP865 = "DOS Nordic (IBM-865)";

	static final String SCP865Category = "North European";

     static boolean bIsInit;

     /**
      * The static block leaves bIsInit false, so the first call here registers TPlCP865 a second
      * time.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     private static final void CSCP865_$$_finalize() {
     internalFinalize();
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlCP865.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlCP865.class);

     }

     static {
	  internalInitialize();
     }
}
