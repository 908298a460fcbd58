/*
 * Carries an error code and description to the listener's error callback. They start as 0 and
 * null.
 */
package obnorix;

import java.util.EventObject;

public class PublicKeyCryptoErrorEvent extends EventObject {

  /* members */
  public int errorCode;
  public String description;

  public PublicKeyCryptoErrorEvent(Object source) {
    super(source);
    errorCode = 0;
    description = null;
  }

}
