package obnorix;

import java.util.EventObject;

/**
 * Asks the application how to treat a requested resource. The three flags start false, so by
 * default the resource counts as unprotected, not special and read-only, and action starts at 0.
 */
public class SAMLSPServerResourceRequestEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * Requested URL (this can be for example a file path, or a web resource address, depending on the resource scheme).
   */
  public String URL = null;

  /**
   * HTTP method (&soq;GET&soq; or &soq;POST&soq;).
   */
  public String httpMethod = null;

  /**
   * Resource access flag. Set this parameter to True if remote access is protected, for example with a login/password.
   */
  public boolean resProtected = false;

  /**
   * Resource access flag. If a resource is located on a special device, like a tape, then the component needs more time to wait for it, which will affect internal processes (log records, time outs, etc).
   */
  public boolean resSpecial = false;

  /**
   * Resource access flag. Set this flag to True if the resource will be used for saving (not for loading) data.
   */
  public boolean allowWriting = false;

  /**
   * Specifies what to do with the requested resource.
   */
  public int action = 0;

  public SAMLSPServerResourceRequestEvent(Object source) {
    super(source);
  }
}
