/*
 * Keeps pending write and read CertificateSpec slots and empties both at construction, after the
 * base reset in reset5, and on any clearPending call.
 */
package app.signing;

public abstract class TlsConnectionBase extends TlsClientEventHandler {
    public CertificateSpec pendingWrite;
    public CertificateSpec pendingRead;

    @Override
    public void reset5() throws ClassNotFoundException {
        super.reset5();
        clearPending();
    }

    public final void clearPending() {
        pendingWrite = null;
        pendingRead = null;
    }

    public TlsConnectionBase(Object owner, Object transience) {
        super(owner, transience);
        clearPending();
    }
} // End TlsConnectionBase
