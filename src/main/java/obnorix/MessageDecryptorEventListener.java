/*
 * Receives every MessageDecryptor event. MessageDecryptor holds one implementation and calls each
 * method from its matching fire method, reporting exceptions those handlers throw through error.
 */
package obnorix;

import java.util.EventListener;

public interface MessageDecryptorEventListener extends EventListener
{
    public void error(MessageDecryptorErrorEvent e);
    public void externalDecrypt(MessageDecryptorExternalDecryptEvent e);
    public void notification(MessageDecryptorNotificationEvent e);
    public void recipientFound(MessageDecryptorRecipientFoundEvent e);
    public void supercoreIntercept(MessageDecryptorSupercoreInterceptEvent e);
}
