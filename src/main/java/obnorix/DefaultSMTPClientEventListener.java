/*
 * Implements SMTPClientEventListener with empty methods, so each event is received and ignored.
 * Subclass it and override only the events you want; the class has no fields and keeps no state.
 */
package obnorix;

public class DefaultSMTPClientEventListener implements SMTPClientEventListener {
	/**
	 * e is not used, so even null is accepted.
	 */
	public void TLSCertNeeded(SMTPClientTLSCertNeededEvent e) {
	}
	public void TLSCertValidate(SMTPClientTLSCertValidateEvent e) {
	}
	public void TLSEstablished(SMTPClientTLSEstablishedEvent e) {
	}
	public void TLSHandshake(SMTPClientTLSHandshakeEvent e) {
	}
	public void TLSPSK(SMTPClientTLSPSKEvent e) {
	}
	public void TLSShutdown(SMTPClientTLSShutdownEvent e) {
	}
	public void authFailed(SMTPClientAuthFailedEvent e) {
	}
	public void authStart(SMTPClientAuthStartEvent e) {
	}
	public void authSucceeded(SMTPClientAuthSucceededEvent e) {
	}
	public void command(SMTPClientCommandEvent e) {
	}
	public void commandData(SMTPClientCommandDataEvent e) {
	}
	public void commandReply(SMTPClientCommandReplyEvent e) {
	}
	/**
	 * Nothing is logged or rethrown here; error handling belongs in an override.
	 */
	public void error(SMTPClientErrorEvent e) {
	}
	public void externalSign(SMTPClientExternalSignEvent e) {
	}
	public void notification(SMTPClientNotificationEvent e) {
	}
	public void progress(SMTPClientProgressEvent e) {
	}
	public void supercoreIntercept(SMTPClientSupercoreInterceptEvent e) {
	}	
}
