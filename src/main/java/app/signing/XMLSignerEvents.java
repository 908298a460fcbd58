/*
 * Declares what a signer hands its listener: element and text formatting with digest and method
 * lists, external signing, reference resolution, errors by stage, and notifications.
 */
package app.signing;

// Callbacks emitted during the signing lifecycle.
public interface XMLSignerEvents {
    void fireFormatElement(String[] digestAlgorithms, String[] signatureMethods, int uriLength, String uri, boolean detached);

    void fireExternalSign(String transactionId, String signatureMethod, String referenceId, String data, String[] ski);

    void fireError(int code, String stage);

    void fireFormatText(String[] digestAlgorithms, int hashLength, int offset, String documentUri);

    void fireResolveReference(int transformIndex, String uri);

    void fireNotification(String feature, String remark);
}
