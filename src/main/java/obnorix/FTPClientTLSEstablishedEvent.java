/*
 * Gives host, version, ciphersuite and connectionId bytes for an established TLS session, with
 * abort starting false.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientTLSEstablishedEvent extends EventObject {

  public FTPClientTLSEstablishedEvent(Object source) {
    super(source);
  }

  public String host = null;

  public String version = null;

  public String ciphersuite = null;

  public byte[] connectionId = null;

  public boolean abort = false;

}
