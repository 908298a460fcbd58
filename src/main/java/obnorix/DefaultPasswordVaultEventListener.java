/*
 * A PasswordVaultEventListener whose five handlers do nothing, so a subclass overrides just the
 * events it needs.
 */
package obnorix;

public class DefaultPasswordVaultEventListener implements PasswordVaultEventListener {
  /**
   * Sets nothing on the event; keyNeeded has its own separate empty handler.
   */
  public void entryKeyNeeded(PasswordVaultEntryKeyNeededEvent e) {}
  public void error(PasswordVaultErrorEvent e) {}
  public void keyNeeded(PasswordVaultKeyNeededEvent e) {}
  public void notification(PasswordVaultNotificationEvent e) {}
  public void supercoreIntercept(PasswordVaultSupercoreInterceptEvent e) {}
}
