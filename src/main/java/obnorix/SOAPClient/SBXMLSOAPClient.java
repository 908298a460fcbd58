package obnorix.SOAPClient;

import obnorix.Base.SBUtils;

/**
 * Holds the SOAP client messages and the global Parameters Manager.
 */
public final class SBXMLSOAPClient
{
  /**
   * Invalid parameter name.
   */
  static final String SSOAPInvalidParameterName = "Invalid parameter name";

  /**
   * This operation is not supported.
   */
  static final String SSOAPUnsupportedOperation = "This operation is not supported";

  /**
   * Invalid PartsList parameter.
   */
  static final String SSOAPInvalidPartsListParameter = "Invalid PartsList parameter";

  /**
   * Parameter value '%s' is not a number.
   */
  static final String SSOAPParamNotANumber = "Parameter value '%s' is not a number";

  /**
   * Parameter value '%s' is not a Base64 encoded binary.
   */
  static final String SSOAPParamNotABase64 = "Parameter value '%s' is not a Base64 encoded binary";

  /**
   * Parameter value '%s' is not a properly formatted DateTime.
   */
  static final String SSOAPParamNotADateTime = "Parameter value '%s' is not a properly formatted DateTime";

  /**
   * Invalid boolean value.
   */
  static final String SSOAPInvalidBooleanValue = "Invalid boolean value";

  /**
   * Unexpected HTTP status code: %d.
   */
  static final String SSOAPUnexpectedHTTPStatusCode = "Unexpected HTTP status code: %d";

  /**
   * HTTPClient is missing.
   */
  static final String SSOAPNoHTTPClient = "HTTPClient is missing";

  /**
   * Returns the global Parameters Manager instance, creating it on first use.
   *
   * @return The object.
   */
  public static final TElXMLSOAPParametersManager soapParametersManager() {
    // The unlocked test skips the global lock once the manager exists. The second test, made under
    // the lock, stops two threads that both saw null from each creating a manager.
    if (G_SOAPParametersManager == null) {
      SBUtils.acquireGlobalLock();
      try {
        if (G_SOAPParametersManager == null) {
          // The field is assigned and the object registered in one step, inside the lock, so
          // registration happens at most once.
          SBUtils.registerGlobalObject(
            G_SOAPParametersManager = new TElXMLSOAPParametersManager());
        }
      }
      finally {
        // Released in finally so that a failure in construction or registration cannot leave the
        // global lock held.
        SBUtils.releaseGlobalLock();
      }
    }
    return G_SOAPParametersManager;
  }

  /**
   * Contains the reference to an object
   * that this class should return on the
   * {@link #soapParametersManager()} call.
   */
  static volatile TElXMLSOAPParametersManager G_SOAPParametersManager;
}
