/*
 * Reports the host, protocol version, cipher suite and connection id bytes, plus an abort flag
 * that defaults to false.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientTLSEstablishedEvent extends EventObject {

  public String host = null;

  public String version = null;

  public String ciphersuite = null;

  public byte[] connectionId = null;

  public boolean abort = false;

  public WebDAVClientTLSEstablishedEvent(Object source) {
    super(source);
  }
}
