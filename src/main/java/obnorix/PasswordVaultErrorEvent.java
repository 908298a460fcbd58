package obnorix;

import java.util.EventObject;

/**
 * This event is fired in case of exception.
 *
 **/
public class PasswordVaultErrorEvent extends EventObject{

  /**
   * Error code.
   *
   */
  public int errorCode = 0;
  /**
   * Error message.
   *
   */
  public String description = null;

  /**
   * Carries the code and message of an engine error or of a failing handler.
   */
  public PasswordVaultErrorEvent(Object source)
  {
    super(source);
  }

}
