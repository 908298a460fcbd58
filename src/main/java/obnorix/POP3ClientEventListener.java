/*
 * Declares the callback set a POP3 client reports through: seventeen methods, one per kind of
 * event, each receiving its own EventObject subclass that carries that event's fields. None has a
 * default body, so an implementing class must define all seventeen, even the ones it leaves empty.
 */
package obnorix;

import java.util.EventListener;

public interface POP3ClientEventListener extends EventListener {
	public void	TLSCertNeeded(POP3ClientTLSCertNeededEvent e);
	public void	TLSCertValidate(POP3ClientTLSCertValidateEvent e);
	public void	TLSEstablished(POP3ClientTLSEstablishedEvent e);
	public void	TLSHandshake(POP3ClientTLSHandshakeEvent e);
	public void	TLSPSK(POP3ClientTLSPSKEvent e);
	public void	TLSShutdown(POP3ClientTLSShutdownEvent e);
	public void	authFailed(POP3ClientAuthFailedEvent e);
	public void	authStart(POP3ClientAuthStartEvent e);
	public void	authSucceeded(POP3ClientAuthSucceededEvent e);
	public void	command(POP3ClientCommandEvent e);
	public void	commandReply(POP3ClientCommandReplyEvent e);
	public void	commandReplyData(POP3ClientCommandReplyDataEvent e);
	public void	error(POP3ClientErrorEvent e);
	public void	externalSign(POP3ClientExternalSignEvent e);
	public void	notification(POP3ClientNotificationEvent e);
	public void	progress(POP3ClientProgressEvent e);
	public void	supercoreIntercept(POP3ClientSupercoreInterceptEvent e);
}
