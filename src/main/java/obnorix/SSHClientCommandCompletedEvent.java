package obnorix;

import java.util.EventObject;

/**
 * exitStatus starts at 0, which is also the usual success status. A 0 read here therefore does not
 * by itself show that the server sent an exit-status message. The string fields start null.
 */
public class SSHClientCommandCompletedEvent extends EventObject
{
  public SSHClientCommandCompletedEvent(Object source)
  {
    super(source);
  }

  /**
   * Contains the text of the command that has completed.
   * <p>
   * This property contains the text of the command that has completed its execution.
   */
  public String command = null;

  /**
   * The completion status of the command.
   * <p>
   * This property contains the completion status delivered by the server at the end of a successful command execution. This status is relayed using the exit-status message in the SSH protocol.
   */
  public int exitStatus = 0;

  /**
   * The completion message of the command.
   * <p>
   * This property contains the completion message delivered by the server at the end of a successful command execution. This message is relayed using the exit-message message in the SSH protocol.
   */
  public String exitMessage = null;

  /**
   * The completion signal of the command.
   * <p>
   * This property contains the completion signal delivered by the server at the end of a successful command execution. This signal is relayed using the exit-signal message in the SSH protocol.
   */
  public String exitSignal = null;
}
