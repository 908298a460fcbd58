/*
 * Events raised during XML signature verification, from loading the document through each
 * signature and reference to errors and notices. Boolean array parameters are mutable, so a
 * handler can write results back for the caller to read.
 */
package app.signing;

public interface XMLVerifierEvents
{
    public void fireDocumentLoaded(final boolean[] retryVal);
    public void fireSignatureFound(final int handle, final String input, final String format, final byte[] cert, final byte[] bytes, final boolean signingTimeValid, final boolean[] attributesEmbedded, final boolean[] valid);
    public void fireReferenceValidated(final int signatureHandle, final String transformURI, final String transformAlgorithm, final String digestAlgorithm, final boolean valid);
    public void fireSignatureValidated(final int signatureHandle, final String format, final String profile, final byte[] env, final byte[] signature, final int style, final boolean[] valid);
    public void fireError(final int errorCode, final String errorMessage);
    public void fireNotification(final String value, final String input);
    public void fireResolveReference(final int signatureHandle, final String uri);
}
