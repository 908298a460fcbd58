package obnorix;

/**
  *  Delivers log entries to the application.
  *
 **/
public class DCAuthWebServerLogEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionId;

  /**
  *  The type of the log entry.
  *
 **/
  public int logType;

  /**
  *  The text message to be logged.
  *
 **/
  public String details;

  /**
   * EventObject throws IllegalArgumentException on a null source; logType zero is only the unset
   * default.
   */
  public DCAuthWebServerLogEvent(Object source) {
    super(source);
    connectionId = 0;
    logType = 0;
    details = null;
  }
}
