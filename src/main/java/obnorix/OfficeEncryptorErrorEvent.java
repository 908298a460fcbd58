package obnorix;

import java.util.EventObject;

/**
 * Carries the error code and description given to the error handler.
 */
public class OfficeEncryptorErrorEvent extends EventObject {
  /** The error code. */
  public int errorCode = 0;
  /** A description of the error. */
  public String description = null;
  
  public OfficeEncryptorErrorEvent(Object source) {
    super(source);
  }
}
