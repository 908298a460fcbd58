package obnorix;

import java.util.EventObject;

/**
 * A generic event identified by EventID. Unlike the others, it carries no connection ID.
 */
public class TSPServerNotificationEvent extends EventObject {
  /**
   * EventID is the event identifier.
   */
  public String eventID = null;
  /**
   * EventParam is event parameters.
   */
  public String eventParam = null;

  public TSPServerNotificationEvent( Object _source ) { super( _source ); }
}
