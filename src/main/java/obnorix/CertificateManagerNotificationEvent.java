package obnorix;

import java.util.EventObject;

/**
 * Used to notify the user about the progress of the current operation.
 */
public class CertificateManagerNotificationEvent extends EventObject {

/**
 * Unique notification ID.
 * 
 */
	public String eventID = null;

/**
 * Additional parameters for the notification.
 * 
 */
	public String eventParam = null;

  /**
   * Source is the manager. Both fields are filled before the handler runs.
   */
  public CertificateManagerNotificationEvent(Object obj) {
super(obj);

  }
}
