/*
 * Exposes an authentication attempt to listeners through its connection, HTTP method, URI, auth
 * method, username and password, with an allow flag that stays false unless changed.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerAuthAttemptEvent extends EventObject {

  public long connectionID;
  public String HTTPMethod;
  public String URI;
  public String authMethod;
  public String username;
  public String password;
  public boolean allow;

  public WebDAVServerAuthAttemptEvent(Object source) {
    super(source);
      connectionID = 0;
    	HTTPMethod = null;
    	URI = null;
    	authMethod = null;
    	username = null;
    	password = null;
    	allow = false;

  }

}
