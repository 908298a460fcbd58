package obnorix;

/**
  *  Asks for a password.
  *
 **/
public class DCAuthWebServerPasswordNeededEvent extends java.util.EventObject {

  /**
  *  What the password is needed for.
  *
 **/
  public String neededFor;

  /**
  *  The ID of the item the password is needed for.
  *
 **/
  public String id;

  /**
  *  Set to the password.
  *
 **/
  public String password;

  /**
  *  Set to true to cancel.
  *
 **/
  public boolean cancel;

  public DCAuthWebServerPasswordNeededEvent(Object source) {
    super(source);
    neededFor = null;
    id = null;
    // password starts null and cancel false; a listener either supplies the password or sets
    // cancel true.
    password = null;
    cancel = false;
  }
}
