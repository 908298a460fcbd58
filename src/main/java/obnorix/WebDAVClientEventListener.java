/*
 * Callbacks for a WebDAV client covering errors, notifications, listed entries, errors from
 * individual operations, progress, external signing and intercepted operations. It also has one
 * callback for each TLS stage: certificate request and validation, handshake, pre-shared key,
 * establishment and shutdown. Each callback takes its own event type, and several of those types
 * carry public fields such as cancel, accept and abort.
 */
package obnorix;

import java.util.EventListener;

public abstract interface WebDAVClientEventListener extends EventListener {

  public void error(WebDAVClientErrorEvent e);

  public void externalSign(WebDAVClientExternalSignEvent e);

  public void listEntry(WebDAVClientListEntryEvent e);

  public void notification(WebDAVClientNotificationEvent e);

  public void operationError(WebDAVClientOperationErrorEvent e);

  public void progress(WebDAVClientProgressEvent e);

  public void supercoreIntercept(WebDAVClientSupercoreInterceptEvent e);

  public void TLSCertNeeded(WebDAVClientTLSCertNeededEvent e);

  public void TLSCertValidate(WebDAVClientTLSCertValidateEvent e);

  public void TLSEstablished(WebDAVClientTLSEstablishedEvent e);

  public void TLSHandshake(WebDAVClientTLSHandshakeEvent e);

  public void TLSPSK(WebDAVClientTLSPSKEvent e);

  public void TLSShutdown(WebDAVClientTLSShutdownEvent e);
}
