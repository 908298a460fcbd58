/*
 * Carries a notification ID and parameter string, which the vault's fireNotification fills before
 * calling the listener.
 */
package obnorix;

import java.util.EventObject;

public class PasswordVaultNotificationEvent extends EventObject{

  /**
   * The notification ID.
   *
   */
  public String eventID = null;
  /**
   * The notification's parameters.
   *
   */
  public String eventParam = null;

  /**
   * The source is the vault instance that fires the notification.
   */
  public PasswordVaultNotificationEvent(Object source)
  {
    super(source);
  }
}
