/*
 * Callback interface through which MessageTimestampVerifier delivers error, notification and
 * intercept events, each with its own event type.
 */
package obnorix;

//////////////////////////////////////////////////////////////////////////////
// Events                                                                   //
//////////////////////////////////////////////////////////////////////////////

public interface MessageTimestampVerifierEventListener extends java.util.EventListener {

  /**
   * Called by fireError, and by the other two fire methods when their own handler throws.
   */
  public void error(MessageTimestampVerifierErrorEvent ev);

  public void notification(MessageTimestampVerifierNotificationEvent ev);

  public void supercoreIntercept(MessageTimestampVerifierSupercoreInterceptEvent ev);
}
