package obnorix;

import java.util.EventObject;

/**
 * Set cancel to true in entryKeyNeeded to abandon the request for this entry's key.
 */
public class PasswordVaultEntryKeyNeededEvent extends EventObject{

  /**
   * The entry for which the key is required.
   *
   */
  public String entryName = null;

  /**
   * Whether to cancel the key request.
   *
   */
  public boolean cancel = false;

  public PasswordVaultEntryKeyNeededEvent(Object source)
  {
    super(source);
  }
}
