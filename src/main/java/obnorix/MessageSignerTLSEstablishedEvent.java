/*
 * Event with host, version and ciphersuite strings, a connectionId byte array and an abort flag;
 * every reference starts null and abort starts false.
 */
package obnorix;

public class MessageSignerTLSEstablishedEvent extends java.util.EventObject {

  public String host;

  public String version;

  public String ciphersuite;

  public byte[] connectionId;

  public boolean abort;

  public MessageSignerTLSEstablishedEvent(Object source) {
    super(source);
    host = null;
    version = null;
    ciphersuite = null;
    connectionId = null;
    abort = false;
  }
}
