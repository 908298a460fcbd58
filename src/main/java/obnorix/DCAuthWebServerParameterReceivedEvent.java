package obnorix;

/**
  *  Notifies the caller of an inbound request parameter's presence.
  *
 **/
public class DCAuthWebServerParameterReceivedEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionId;

  /**
  *  The parameter name.
  *
 **/
  public String name;

  /**
  *  The parameter value.
  *
 **/
  public String value;

  /**
   * A null source throws IllegalArgumentException; connectionId is zero and name and value null
   * until set.
   */
  public DCAuthWebServerParameterReceivedEvent(Object source) {
    super(source);
    connectionId = 0;
    name = null;
    value = null;
  }
}
