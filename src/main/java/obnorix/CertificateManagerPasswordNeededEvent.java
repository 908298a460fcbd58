package obnorix;

import java.util.EventObject;

/**
 * Fires when there is a need to manually enter a password (to open the key etc).
 */
public class CertificateManagerPasswordNeededEvent extends EventObject {

/**
 * Holds the password.
 * User code should assign the password value to this parameter.
 * 
 */
	public String password = null;

/**
 * Instructs the object to cancel the password request.
 * 
 */
	public boolean cancel = false;

  /**
   * Handlers set password or cancel, and the manager copies both back to its caller afterwards.
   */
  public CertificateManagerPasswordNeededEvent(Object obj) {
super(obj);

  }
}
