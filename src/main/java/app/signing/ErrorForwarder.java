/*
 * Turns name-change notifications into error events: each onNameChanged call passes its code and
 * message to the signer's eventListener, and is dropped when that listener is null.
 */
package app.signing;

public final class ErrorForwarder implements UserRenameListener {
  public final AuthenticodeSigner signer;

  public ErrorForwarder(AuthenticodeSigner signer) {
    this.signer = signer;
  }

  @Override
  public final void onNameChanged(int errorCode, String errorMessage) {
    if (signer.eventListener != null) {
      signer.eventListener.fireError(errorCode, errorMessage);
    }
  }
}
