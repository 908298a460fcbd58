package obnorix;

import java.util.EventObject;

/**
 * A generic event identified by EventID. Unlike the others, it carries no connection ID.
 */
public class TLSServerNotificationEvent extends EventObject {
  /**
   * EventID is the event identifier.
   */
  public String eventID = null;
  /**
   * EventParam is event parameters.
   */
  public String eventParam = null;

  public TLSServerNotificationEvent( Object _source ) { super( _source ); }
}
