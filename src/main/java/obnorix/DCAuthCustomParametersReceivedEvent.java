/*
 * Event object carrying one custom-parameters value from the component to its registered listener.
 */
package obnorix;

public class DCAuthCustomParametersReceivedEvent extends java.util.EventObject
{



  /**
   * The value received.
   */
  public java.lang.String value;

  public DCAuthCustomParametersReceivedEvent(Object source) {
    super(source);
    value = null;
  }

}
