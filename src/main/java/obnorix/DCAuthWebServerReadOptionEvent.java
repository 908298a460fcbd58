package obnorix;

/**
  *  Asks for an option's value.
  *
 **/
public class DCAuthWebServerReadOptionEvent extends java.util.EventObject {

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
  *  Set to the option's value.
  *
 **/
  public String value;

  /**
  *  Set to true if the value was provided.
  *
 **/
  public boolean success;

  public DCAuthWebServerReadOptionEvent(Object source) {
    super(source);
    connectionId = 0;
    name = null;
    value = null;
    // success starts false; a listener that supplies value must also set success true.
    success = false;
  }
}
