package obnorix.DC;

/**
 * Raised by the X.509 sign operation handler (no signing certificate, remote signing failed). A
 * subclass of EElDCServerError, so the server's handling of its errors covers it too.
 */
public class EElDCX509SignOperationHandlerError extends EElDCServerError {

    public EElDCX509SignOperationHandlerError(int mc, String M) {
        super(mc, M);
    }
}
