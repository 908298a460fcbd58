package app.signing;

public final class TlsHandshakeAdapter2 implements FilesConfirmListener {
  public final TlsEventSource owner;

  @Override
  public final void handleEvent(String value, boolean[] cancel) {
    if (owner.eventListener != null) {
      owner.eventListener.fireTLSHandshake(value, cancel);
    }
  }

  public TlsHandshakeAdapter2(TlsEventSource par) {
    super();

    owner = par;
  }
}
