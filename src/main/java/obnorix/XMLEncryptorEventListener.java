/*
 * Callback interface for XMLEncryptor, with one method per event type; a handler that throws is
 * reported to the engine.
 */
package obnorix;

import java.util.EventListener;

public interface XMLEncryptorEventListener extends EventListener {

public void error(XMLEncryptorErrorEvent event);
public void formatElement(XMLEncryptorFormatElementEvent event);
public void formatText(XMLEncryptorFormatTextEvent event);
public void notification(XMLEncryptorNotificationEvent event);
public void supercoreIntercept(XMLEncryptorSupercoreInterceptEvent event);
 }
