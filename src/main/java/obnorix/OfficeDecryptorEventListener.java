/*
 * Callbacks OfficeDecryptor invokes with its event objects; a throw from any handler except error
 * is wrapped and redirected to error.
 */
package obnorix;

import java.util.EventListener;

public interface OfficeDecryptorEventListener extends EventListener
{
   public void decryptionPasswordNeeded(OfficeDecryptorDecryptionPasswordNeededEvent oe);
   public void error(OfficeDecryptorErrorEvent oe);
   public void notification(OfficeDecryptorNotificationEvent oe);
   public void supercoreIntercept(OfficeDecryptorSupercoreInterceptEvent oe);
}
