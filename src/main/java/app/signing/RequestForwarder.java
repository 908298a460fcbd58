/*
 * Hands every message given to handleMessage straight to the owning PDFSigner's processMessage,
 * with no checks or state.
 */
package app.signing;

public final class RequestForwarder implements MessageHandler {
    public final PDFSigner owner;

    public RequestForwarder(PDFSigner owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(DestructibleObject message) {
        this.owner.processMessage(message);
    }
}
