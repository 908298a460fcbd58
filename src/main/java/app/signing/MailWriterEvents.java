/*
 * Declares one callback; its signResponse array gives the implementer a slot for the reply.
 */
package app.signing;

public interface MailWriterEvents {
    void fireExternalSign(
            String processToken, String signRequest, String signatureAlgorithm, String signatureEncoding, String[] signResponse);
}
