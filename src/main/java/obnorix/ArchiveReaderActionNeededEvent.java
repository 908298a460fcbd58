package obnorix;

import java.util.EventObject;

/**
 * Let the user suggest an action when an unknown situation occurs.
 */

public class ArchiveReaderActionNeededEvent extends EventObject {

  /**
   * The cause of the event.
   */

  public int whatFor = 0;

  /**
   * The path to the entry of the archive.
   */

  public String entryPath = null;

  /**
   * The name the file to save extracted data in.
   */

  public String destPath = null;

  /**
   * The description of the event.
   */

  public String description = null;

  /**
   * The action requested.
   */

  public int action = 0;

  /**
   * fireActionNeeded seeds action from the caller's array and copies the handler's value back
   * after the handler returns, even if it threw.
   */
  public ArchiveReaderActionNeededEvent(Object source) {
    super(source);
  }
}
