package obnorix;

/**
  *  Reports an option's new value.
  *
 **/
public class DCAuthWebServerWriteOptionEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionId;

  /**
  *  The option's name.
  *
 **/
  public String name;

  /**
  *  The option's new value.
  *
 **/
  public String value;

  /**
   * Reports a value only; the listener has no result field to set here.
   */
  public DCAuthWebServerWriteOptionEvent(Object source) {
    super(source);
    connectionId = 0;
    name = null;
    value = null;
  }
}
