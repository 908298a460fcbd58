/*
 * Receives MailReaderEventListener callbacks and ignores each one, so chain, signature and
 * decryption events pass through with their contents unchanged. Having no fields, it keeps no
 * state between messages.
 */
package obnorix;

public class DefaultMailReaderEventListener implements MailReaderEventListener {
    @Override
    public void chainValidated(MailReaderChainValidatedEvent arg) {
    }

    /**
     * Nothing is written into the event, so any values it carries stay as the reader set them.
     */
    @Override
    public void decryptionInfoNeeded(MailReaderDecryptionInfoNeededEvent arg) {
    }

    @Override
    public void error(MailReaderErrorEvent arg) {
    }

    @Override
    public void externalDecrypt(MailReaderExternalDecryptEvent arg) {
    }

    @Override
    public void notification(MailReaderNotificationEvent arg) {
    }

    @Override
    public void signatureFound(MailReaderSignatureFoundEvent arg) {
    }

    @Override
    public void signatureValidated(MailReaderSignatureValidatedEvent arg) {
    }

    @Override
    public void supercoreIntercept(MailReaderSupercoreInterceptEvent arg) {
    }

}
