package obnorix;

/**
  *  Delivers custom request parameters.
  *
 **/
public class DCAuthWebServerCustomParametersReceivedEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionId;

  /**
  *  The custom request parameters.
  *
 **/
  public String value;

  /**
   * Spelled connectionId here but connectionID in some sibling events; value starts null.
   */
  public DCAuthWebServerCustomParametersReceivedEvent(Object source) {
    super(source);
    connectionId = 0;
    value = null;
  }
}
