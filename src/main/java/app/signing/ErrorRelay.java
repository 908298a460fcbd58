/*
 * Turns a rename callback into an error event. Each onNameChanged is forwarded as fireError to the
 * verifier's current listener, or dropped when there is none.
 */
package app.signing;

public final class ErrorRelay implements UserRenameListener {
    public final AuthenticodeVerifier session;

    public ErrorRelay(AuthenticodeVerifier session) {
        this.session = session;
    }

    @Override
    public final void onNameChanged(int code, String message) {
        SecurityEventListener h = this.session.eventListener;
        if (h != null)
            h.fireError(code, message);
    }
}
