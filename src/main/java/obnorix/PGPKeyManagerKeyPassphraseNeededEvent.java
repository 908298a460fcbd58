package obnorix;

import java.util.EventObject;

/**
 * Handler fills passphrase or sets skip; both values are copied back to the caller afterwards.
 */
public class PGPKeyManagerKeyPassphraseNeededEvent extends EventObject {

  /**
   * The ID of the key that needs a passphrase.
   */
  public String keyID = null;

  /**
   * The ID of the user of the key that needs a passphrase.
   */
  public String userID = null;

  /**
   * Indicates whether the key referred by KeyID is the main key.
   */
  public boolean mainKey = false;

  /**
   * Provide a key passphrase in this parameter.
   */
  public String passphrase = null;

  /**
   * Set to true to indicate that no passphrase is provided.
   */
  public boolean skip = false;

  public PGPKeyManagerKeyPassphraseNeededEvent(Object source) {
    super(source);
  }

}
