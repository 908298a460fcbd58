package obnorix;

import java.util.EventObject;

/**
 * prompt comes from the server, while the handler sets newPassword and cancel. If the handler
 * leaves them untouched, they stay null and false.
 */
public class SSHClientPasswordChangeRequestEvent extends EventObject
{
  public SSHClientPasswordChangeRequestEvent(Object source)
  {
    super(source);
  }

  /**
   * Message displayed by the server.
   * <p>
   * This output property represents the message with which the server is demanding the password change.
   */
  public String prompt = null;

  /**
   * The new SSH password (input parameter).
   * <p>
   * Use this property to assign a new account password to the server.
   */
  public String newPassword = null;

  /**
   * Whether to cancel the password change operation.
   * <p>
   * Use this property to tell the component that password change should be canceled.
   */
  public boolean cancel = false;
}
