package app.signing;

/// <summary>
/// Forwards chain validation progress to the event listener of the host.
/// </summary>
public final class ChainProgressForwarder implements SessionInfoListener {
  public final TimestampValidator host;

  @Override
  public final void onSessionInfo(String serverFileName, String cnt, String valStr, int[] valInt) {
    // The listener is read once, so the null check and the call use the same reference. With no
    // listener, progress is dropped.
    ValidationListener listener = host.eventListener;
    if (listener != null) listener.fireChainValidationProgress(serverFileName, cnt, valStr, valInt);
  }

  public ChainProgressForwarder(TimestampValidator host) {
    this.host = host;
  }
}
