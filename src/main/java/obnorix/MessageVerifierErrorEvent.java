package obnorix;

import java.util.EventObject;

/*
 * Information about an error.
 */
public class MessageVerifierErrorEvent extends EventObject
{
  /*
   * The error code.
   */
  public int errorCode = 0;
  /*
   * A textual description of the error.
   */
  public String description = null;

  /**
   * MessageVerifier fills errorCode and description after construction.
   */
  public MessageVerifierErrorEvent(Object source)
  {
    super(source);
  }
}
