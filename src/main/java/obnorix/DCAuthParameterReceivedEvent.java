package obnorix;

/**
  *  Notifies the caller of an inbound request parameter's presence.
  *
 **/
public class DCAuthParameterReceivedEvent extends java.util.EventObject {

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
   * EventObject throws IllegalArgumentException on a null source; name and value start null until
   * filled in.
   */
  public DCAuthParameterReceivedEvent(Object source) {
    super(source);
    name = null;
    value = null;
  }
}
