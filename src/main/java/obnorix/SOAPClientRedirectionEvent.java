package obnorix;

import java.util.EventObject;

/**
 * allowRedirection starts false, so a listener must set it to true for the client to follow.
 */
public class SOAPClientRedirectionEvent extends EventObject {
  /**
   * The URL being redirected from.
   */
  public String oldURL = null;

  /**
   * The URL being redirected to.
   */
  public String newURL = null;

  /**
   * Set this to False when you do not want the client to follow the redirection.
   */
  public boolean allowRedirection = false;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SOAPClientRedirectionEvent(Object source) {
    super(source);
  }
}
