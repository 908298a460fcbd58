package obnorix;

import java.util.EventListener;

/**
 * Callback interface that PDFEncryptor calls for errors, notifications, loaded documents and core
 * interceptions; the component holds one listener at a time.
 */
public interface PDFEncryptorEventListener extends EventListener {
    public void error(PDFEncryptorErrorEvent errorEvent);
    public void notification(PDFEncryptorNotificationEvent notificationEvent);
    public void documentLoaded(PDFEncryptorDocumentLoadedEvent documentLoadedEvent);
    public void supercoreIntercept(PDFEncryptorSupercoreInterceptEvent supercoreInterceptEvent);
}
