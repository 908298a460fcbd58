/*
 * Carries the host, version and ciphersuite strings and a connection ID byte array, plus an abort
 * flag that defaults to false and that handlers may set.
 */
package obnorix;

import java.util.EventObject;

public class PDFVerifierTLSEstablishedEvent extends EventObject {

  // Public fields
  public String host = null;
  public String version = null;
  public String ciphersuite = null;
  public byte[] connectionId = null;
  public boolean abort = false;

  // EventObject features
  public PDFVerifierTLSEstablishedEvent(Object source) {super(source);}

}
