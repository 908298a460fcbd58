/*
 * Implements MessageDecryptorEventListener with empty callbacks, so recipient and
 * external-decryption events are neither inspected nor answered. No fields exist, so nothing
 * carries over between calls.
 */
package obnorix;

public class DefaultMessageDecryptorEventListener implements MessageDecryptorEventListener {
    @Override
    public void error(MessageDecryptorErrorEvent arg) {
    }

    /**
     * The event leaves this method exactly as it entered.
     */
    @Override
    public void externalDecrypt(MessageDecryptorExternalDecryptEvent arg) {
    }

    @Override
    public void notification(MessageDecryptorNotificationEvent arg) {
    }

    @Override
    public void recipientFound(MessageDecryptorRecipientFoundEvent arg) {
    }

    @Override
    public void supercoreIntercept(MessageDecryptorSupercoreInterceptEvent arg) {
    }

}
