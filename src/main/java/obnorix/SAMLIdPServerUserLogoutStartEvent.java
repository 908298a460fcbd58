package obnorix;

import java.util.EventObject;

/**
 * Event data for the start of a user logout. All fields are public and mutable, and stay at 0,
 * null or false until the firing code sets them.
 */
public class SAMLIdPServerUserLogoutStartEvent extends EventObject {
  public SAMLIdPServerUserLogoutStartEvent(Object source) {
	// EventObject rejects a null source with IllegalArgumentException, so a source must always be
	// passed.
	super(source);
  }


  /**
  * Connection ID on which the HTTP request was intercepted.
  */
  public long connectionID = 0;

  /**
  * SAML session ID.
  */
  public String sessionID = null;

  /**
  * ID of the SP that the logout request is coming from.
  */
  public String SP = null;

  /**
  * Username of the user (if known).
  */
  public String username = null;

  /**
  * Name identifier for the logout session.
  */
  public String nameID = null;

  /**
  * Session index information for the session being closed.
  */
  public String sessionIndex = null;

  /**
  * Whether the logout request is linked with the context where it was initiated from, or another (linked) logout session.
  */
  public boolean secondary = false;

  /**
  * Specifies the possible user actions you would like to take.
  */
  public int action = 0;
}
