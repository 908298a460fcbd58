/*
 * Registers TPlARMSCII_8 with SBChSConvBase when the class loads, and internalFinalize removes
 * that registration again.
 */
package obnorix.Base;

public final class csARMSCII_8 {
	static final String SARMSCII_8 = "Armenian (ARMSCII-8)";

     static boolean bIsInit;

     /**
      * The static block never sets bIsInit, so the first call here still runs registerCharset a
      * second time.
      */
     public static final void initialize() {
	  if (!bIsInit) {
	       internalInitialize();
	       bIsInit = true;
	  }
     }

     public static final void internalFinalize() {

	  SBChSConvBase.unregisterCharset(TPlARMSCII_8.class);

     }

     public static final void internalInitialize() {

	  SBChSConvBase.registerCharset(TPlARMSCII_8.class);

     }

     static {
	  internalInitialize();
     }
    private static final void CSARMSCII_8_$$_finalize() {
	 internalFinalize();
    }
}
