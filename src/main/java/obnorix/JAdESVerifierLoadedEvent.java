package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierLoadedEvent record.
 *
 * Signals the completion of the incoming data load procedure.
 */
public class JAdESVerifierLoadedEvent extends java.util.EventObject {

  /**
   * 
   * Cancel loading to make the component ignore the data loaded.
   */
  public boolean cancel = false;

  /**
   * cancel starts false until assigned. The source must not be null.
   */
  public JAdESVerifierLoadedEvent(Object source) {
    super(source);
  }
}
