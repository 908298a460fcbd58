package obnorix;

/**
  *  Reports an error.
  *
 **/
public class DCAuthWebServerErrorEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionID;

  /**
  *  The error code.
  *
 **/
  public int errorCode;

  /**
  *  Whether the error is fatal.
  *
 **/
  public boolean fatal;

  /**
  *  Whether the error came from the remote side.
  *
 **/
  public boolean remote;

  /**
  *  The error message supplied along with the error code.
  *
 **/
  public String description;

  /**
   * EventObject throws IllegalArgumentException for a null source.
   */
  public DCAuthWebServerErrorEvent(Object source) {
    super(source);
    connectionID = 0;
    errorCode = 0;
    // fatal and remote start false, and errorCode zero, until the event is filled in.
    fatal = false;
    remote = false;
    description = null;
  }
}
