package obnorix;

import java.util.EventListener;

/**
 * A vault holds one listener at a time. Exceptions from handlers are caught and reported through
 * error, except those thrown by error itself.
 */
public interface PasswordVaultEventListener extends EventListener {

  /**
   * This event is fired when an entry's key is needed.
   *
   */
  public void entryKeyNeeded(PasswordVaultEntryKeyNeededEvent e);

  /**
   * This event is fired in case of exception.
   *
   */
  public void error(PasswordVaultErrorEvent e);

  /**
   * This event is fired when the vault's key is needed.
   *
   */
  public void keyNeeded(PasswordVaultKeyNeededEvent e);

  /**
   * Notifies the application about an event.
   *
   */
  public void notification(PasswordVaultNotificationEvent e);

  /**
   * Fires every time a Supercore message is generated.
   *
   */
  public void supercoreIntercept(PasswordVaultSupercoreInterceptEvent e);

}
