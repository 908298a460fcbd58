package obnorix;

import java.util.EventObject;

/**
 * Set cancel to true in keyNeeded to abandon the vault key request.
 */
public class PasswordVaultKeyNeededEvent extends EventObject{

  /**
   * Whether to cancel the key request.
   *
   */
  public boolean cancel = false;

  public PasswordVaultKeyNeededEvent(Object source)
  {
    super(source);
  }
}
