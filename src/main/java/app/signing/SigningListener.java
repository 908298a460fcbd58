/*
 * Adds signing callbacks to the PDF document events: external signing, widget pre-rendering and
 * timestamp requests, each answering through single-element array out-parameters.
 */
package app.signing;

public interface SigningListener extends PDFDocumentEvents {
   void fireExternalSign(String operationId, String hashAlgorithm, String parameters, String data, String[] signedData);

   void firePreRenderWidget(boolean[] customize, boolean[] handled);

   void fireTimestampRequest(String serviceUrl, String request, String[] response, boolean[] handled);
}
