/*
 * Event holding a single host string that starts as null.
 */
package obnorix;

public class MessageSignerTLSShutdownEvent extends java.util.EventObject {

  public String host;

  public MessageSignerTLSShutdownEvent(Object source) {
    super(source);
    host = null;
  }
}
