/*
 * Callbacks that MailReader invokes from its fire methods, one per event kind. When a non-error
 * handler throws, the failure is reported through error and recorded on the engine; an exception
 * from error is only recorded.
 */
package obnorix;

import java.util.EventListener;

public interface MailReaderEventListener extends EventListener {
  public void chainValidated(MailReaderChainValidatedEvent eventObject);

  public void decryptionInfoNeeded(
      MailReaderDecryptionInfoNeededEvent eventObject);

  public void error(MailReaderErrorEvent eventObject);

  public void externalDecrypt(MailReaderExternalDecryptEvent eventObject);

  public void notification(MailReaderNotificationEvent eventObject);

  public void signatureFound(MailReaderSignatureFoundEvent eventObject);

  public void signatureValidated(MailReaderSignatureValidatedEvent eventObject);

  public void supercoreIntercept(MailReaderSupercoreInterceptEvent eventObject);
}
