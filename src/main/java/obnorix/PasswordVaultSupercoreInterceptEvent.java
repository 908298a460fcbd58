package obnorix;

import java.util.EventObject;

/**
 * Fires every time a Supercore message is generated.
 *
 **/
public class PasswordVaultSupercoreInterceptEvent extends EventObject{

  /**
   * The operation ID.
   *
   */
  public int opId;
  /**
   * The message ID.
   *
   */
  public String id;
  /**
   * The object attached to the message.
   *
   */
  public Object obj;

  /**
   * Fields are filled from fireSupercoreIntercept as received. obj is the same object, not a copy.
   */
  public PasswordVaultSupercoreInterceptEvent(Object source)
  {
    super(source);
  }

}
