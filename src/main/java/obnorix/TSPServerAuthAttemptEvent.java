package obnorix;

import java.util.EventObject;

/**
 * Carries the request and credentials of one authentication attempt. Allow starts false, so the
 * handler must set it to accept the attempt.
 */
public class TSPServerAuthAttemptEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;
  /**
   * HTTPMethod holds the HTTP request method.
   */
  public String HTTPMethod = null;
  /**
   * URI holds the request URI.
   */
  public String URI = null;
  /**
   * AuthMethod specifies the authentication method.
   */
  public String authMethod = null;
  /**
   * Username specifies the username.
   */
  public String username = null;
  /**
   * Password specifies the user's password.
   */
  public String password = null;
  /**
   * Allow determines whether the authentication attempt will be accepted.
   */
  public boolean allow = false;

  public TSPServerAuthAttemptEvent( Object _source ) { super( _source ); }
}
