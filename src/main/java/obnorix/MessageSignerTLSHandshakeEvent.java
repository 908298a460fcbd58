/*
 * Event holding a host string, initially null, and an abort flag, initially false.
 */
package obnorix;

public class MessageSignerTLSHandshakeEvent extends java.util.EventObject {

  public String host;

  public boolean abort;

  public MessageSignerTLSHandshakeEvent(Object source) {
    super(source);
    host = null;
    abort = false;
  }
}
