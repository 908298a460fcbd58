/*
 * Forwards a session-established notification to the owning SFTP controller's listener, along with
 * the session id.
 */
package app.signing;

import obnorix.SFTP.Server.TElSimpleSFTPServerSessionThread;

public final class SessionEstablishedListener implements Callback
{
	public final SftpServerController host;

	@Override
	public final void notify(Object instance0)
	{
		if (host.eventListener != null)
		{
			// Anything other than a session thread reports id 0.
			long sessionId = !(instance0 instanceof TElSimpleSFTPServerSessionThread) ? 0 : ((TElSimpleSFTPServerSessionThread) instance0).getSessionId();
			host.eventListener.fireSessionEstablished(sessionId);
		}
	}

	public SessionEstablishedListener(SftpServerController host_)
	{
		host = host_;
	}
}
