package app.signing;

/**
 * Callbacks for errors, external signing, reference resolution, notifications and formatting
 * raised during SOAP signing.
 */
public interface SOAPQuickSignerEvents
{
    void fireError(int code, String message);

    void fireExternalSign(String documentDigest, String digestAlgorithm,
            String signatureAlgorithm, String certificate, String[] chain);

    void fireResolveReference(int handle, String chain);

    void fireNotification(String eventId, String message);

    void fireFormatElement(String[] targetName, String[] securityGroup, int itemIndex, String itemName,
            boolean visible);

    void fireFormatText(String[] signedMessage, int masterId, int correlationId, String operation);
}
