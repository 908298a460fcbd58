package obnorix;

/**
 * connectionId is raw bytes. host, version, ciphersuite and connectionId start as null, and abort
 * starts false until a handler sets it.
 */
public class SOAPSignerTLSEstablishedEvent extends java.util.EventObject
{
  /**
   * The name of the server being connected to.
   */
  public String host;
  /**
   * The version of the TLS protocol accepted by the server.
   */
  public String version;
  /**
   * The ciphersuite accepted by the server.
   */
  public String ciphersuite;
  /**
   * The unique ID assigned to each new TLS connection.
   */
  public byte[] connectionId;
  /**
   * Set to True if the process should be aborted, intentionally or due
   * to a failure.
   */
  public boolean abort = false;

  public SOAPSignerTLSEstablishedEvent(Object s)
  {
    super(s);
    host = null;
    version = null;
    ciphersuite = null;
    connectionId = null;
  }
}
