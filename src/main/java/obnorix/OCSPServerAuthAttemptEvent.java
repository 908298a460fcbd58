package obnorix;

import java.util.EventObject;

/**
 * allow starts as false, so the credentials count as unacceptable unless the handler sets it to
 * true. The password arrives as a String in this object.
 */
public class OCSPServerAuthAttemptEvent extends EventObject 
{

  /**
   * The identifier of the connection that triggered this event.
   */
  public long connectionID = 0;
  /**
   * The HTTP request method (GET/POST).
   */
  public String HTTPMethod = null;
  /**
   * The requested URI.
   */
  public String URI = null;
  /**
   * The authentication method (basic/digest).
   */
  public String authMethod = null;
  /**
   * The login name supplied by the client.
   */
  public String username = null;
  /**
   * The password supplied by the client.
   */
  public String password = null;
  /**
   * Use this parameter to signal if the login/password is acceptable or not.
   */
  public boolean allow = false;

  public OCSPServerAuthAttemptEvent(Object source) {
    super(source);
  }

}
