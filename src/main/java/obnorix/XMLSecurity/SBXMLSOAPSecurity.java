/*
 * Registers two SOAP signature handler classes with SBXMLSOAP when the class is first loaded, and
 * internalFinalize unregisters the same two classes. The Initialized flag makes repeated
 * initialize calls register only once.
 */
package obnorix.XMLSecurity;

public final class SBXMLSOAPSecurity
{
    final static String SSOAPFailedToChangeSecurityHeaderBlock = "Failed to change security header block for calculated signature";

    final static String SSOAPInvalidParametersCombination = "This combination of parameters could not be used for this signature handler";

    final static String SSOAPFailedToModifySignatureElement = "Failed to modify signature element";

    static boolean Initialized = false;

    static
    {
        initialize();
    }

    private static final void finalizeModule()
    {
        internalFinalize();
    }

    public static final void initialize()
    {
        if (!Initialized)
        {
            // Set before internalInitialize runs, so a call back into initialize during
            // registration returns without registering again.
            Initialized = true;
            internalInitialize();
        }
    }

    /**
     * Does not clear Initialized, so a later initialize call will not register the handlers again.
     */
    public static final void internalFinalize()
    {
        SBXMLSOAP.unregisterSecurityHandler(TElXMLSOAPSignatureHandler.class);
        SBXMLSOAP.unregisterSecurityHandler(TElXMLWSSSignatureHandler.class);
    }

    public static final void internalInitialize()
    {
        SBXMLSOAP.registerSecurityHandler(TElXMLSOAPSignatureHandler.class);
        SBXMLSOAP.registerSecurityHandler(TElXMLWSSSignatureHandler.class);
    }
}
