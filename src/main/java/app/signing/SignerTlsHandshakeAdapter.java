/*
 * Passes TLS handshake events on to the owner's eventListener when one is set; otherwise the
 * cancel flag is left untouched.
 */
package app.signing;

public final class SignerTlsHandshakeAdapter implements FilesConfirmListener {
  public final TlsEventSource owner;

  @Override
  public final void handleEvent(String value, boolean[] cancel) {
    if (owner.eventListener != null) {
      owner.eventListener.fireTLSHandshake(value, cancel);
    }
  }

  public SignerTlsHandshakeAdapter(TlsEventSource par) {
    super();

    owner = par;
  }
}
