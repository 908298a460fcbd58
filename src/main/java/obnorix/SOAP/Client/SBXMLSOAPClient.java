/*
 * Holds the message texts used by SOAP parameter errors, plus one lazily created
 * TElXMLSOAPParametersManager for the whole process that every caller of soapParametersManager
 * shares.
 */
package obnorix.SOAP.Client;

import obnorix.Base.SBUtils;

public final class SBXMLSOAPClient
{

    /**
     * Being volatile lets threads that skip the lock see a fully built manager once it has been
     * published.
     */
    static volatile TElXMLSOAPParametersManager G_SOAPParametersManager;

    final static String SSOAPInvalidBooleanValue = "Invalid boolean value";

    final static String SSOAPInvalidParameterName = "Invalid parameter name";

    final static String SSOAPInvalidPartsListParameter = "Invalid PartsList parameter";

    final static String SSOAPNoHTTPClient = "HTTPClient is missing";

    final static String SSOAPParamNotABase64 = "Parameter value '%s' is not a Base64 encoded binary";

    final static String SSOAPParamNotADateTime = "Parameter value '%s' is not a properly formatted DateTime";

    final static String SSOAPParamNotANumber = "Parameter value '%s' is not a number";

    final static String SSOAPUnexpectedHTTPStatusCode = "Unexpected HTTP status code: %d";

    final static String SSOAPUnsupportedOperation = "This operation is not supported";


    public final static TElXMLSOAPParametersManager soapParametersManager()
    {
        // This unlocked fast path means that, once the manager exists, the lock is never taken
        // again.
        if (G_SOAPParametersManager == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                // Checked again under the lock because another thread may have created and
                // registered the manager while this one waited.
                if (G_SOAPParametersManager == null)
                {
                    G_SOAPParametersManager = new TElXMLSOAPParametersManager();
                    SBUtils.registerGlobalObject(G_SOAPParametersManager);
                }
            }
            finally
            {
                // The finally block releases the lock even if construction or registration throws.
                SBUtils.releaseGlobalLock();
            }
        }
        return G_SOAPParametersManager;
    }


}
