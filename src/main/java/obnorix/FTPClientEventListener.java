/*
 * Callback interface for an FTP client: TLS certificate, handshake, pre-shared key and shutdown
 * stages; control and data text lines; file operations, their results, list entries and progress;
 * plus errors, notifications, external signing and supercoreIntercept. Implementers must define
 * all eighteen methods, each taking its matching event object.
 */
package obnorix;

import java.util.EventListener;

public interface FTPClientEventListener extends EventListener { 
	public void TLSCertNeeded(FTPClientTLSCertNeededEvent e);
	public void TLSCertValidate(FTPClientTLSCertValidateEvent e);
	public void TLSEstablished(FTPClientTLSEstablishedEvent e);
	public void TLSHandshake(FTPClientTLSHandshakeEvent e);
	public void TLSPSK(FTPClientTLSPSKEvent e);
	public void TLSShutdown(FTPClientTLSShutdownEvent e);
	public void controlReceive(FTPClientControlReceiveEvent e);
	public void controlSend(FTPClientControlSendEvent e);
	public void error(FTPClientErrorEvent e);
	public void externalSign(FTPClientExternalSignEvent e);
	public void fileNameChangeNeeded(FTPClientFileNameChangeNeededEvent e);
	public void fileOperation(FTPClientFileOperationEvent e);
	public void fileOperationResult(FTPClientFileOperationResultEvent e);
	public void listEntry(FTPClientListEntryEvent e);
	public void notification(FTPClientNotificationEvent e);
	public void progress(FTPClientProgressEvent e);
	public void supercoreIntercept(FTPClientSupercoreInterceptEvent e);
	public void textDataLine(FTPClientTextDataLineEvent e);
}
