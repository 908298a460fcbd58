package obnorix;

/**
  *  Fired when a client attempts to authenticate.
  *
 **/
public class DCAuthWebServerAuthAttemptEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionID;

  /**
  *  The HTTP request method being used.
  *
 **/
  public String HTTPMethod;

  /**
  *  The resource's URI.
  *
 **/
  public String URI;

  /**
  *  Requested authentication method.
  *
 **/
  public String authMethod;

  /**
  *  The username provided by the client.
  *
 **/
  public String username;

  /**
  *  The password provided by the client.
  *
 **/
  public String password;

  /**
  *  Set to true to allow this request.
  *
 **/
  public boolean allow;

  /**
   * A null source throws IllegalArgumentException.
   */
  public DCAuthWebServerAuthAttemptEvent(Object source) {
    super(source);
    connectionID = 0;
    HTTPMethod = null;
    URI = null;
    authMethod = null;
    username = null;
    password = null;
    // allow starts false; a listener must set it true to let the request through, whatever
    // credentials arrive.
    allow = false;
  }
}
