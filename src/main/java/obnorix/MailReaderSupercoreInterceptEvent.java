package obnorix;

import java.util.EventObject;

/**
 *
 * <p>
 * Event data passed on a supercore intercept.
 * </p>
 */
public class MailReaderSupercoreInterceptEvent extends EventObject {
  /**
  * <p>Denotes the operation ID.</p>
  */
  public int opId;

  /**
  * <p>Denotes the event name / ID.</p>
  */
  public String id;

  /**
  * <p>Holds the event-specific data.</p>
  */
  public Object obj;

  /**
   * Constructor
   */
  public MailReaderSupercoreInterceptEvent(Object source) {
    // Nothing else is set here, so opId starts at 0 and id and obj start null by Java defaults.
    super(source);
  }
}
