/*
 * Turns an SFTP session-closed notification into a fireSessionClosed call on the controller's
 * event listener, carrying the session's id.
 */
package app.signing;

import obnorix.SFTP.Server.TElSimpleSFTPServerSessionThread;

public final class SftpSessionClosedListener implements Callback
{
    public final SftpServerController owner;

    @Override
    public final void notify(Object sender)
    {
        if (owner.eventListener != null)
        {
            long sessionId;
            // A sender other than a session thread yields id 0; nothing fires when the controller
            // has no listener.
            if (sender instanceof TElSimpleSFTPServerSessionThread)
                sessionId = ((TElSimpleSFTPServerSessionThread)sender).getSessionId();
            else
                sessionId = 0x00;

            owner.eventListener.fireSessionClosed(sessionId);
        }
    }

    public SftpSessionClosedListener(SftpServerController owner)
    {
        super();
        this.owner = owner;
    }
}
