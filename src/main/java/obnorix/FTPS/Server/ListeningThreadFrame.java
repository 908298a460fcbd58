/*
 * Copyable holder for one listening-thread reference, which is null until assigned.
 */
package obnorix.FTPS.Server;

import app.crypto.support.Copyable;

final class ListeningThreadFrame extends Copyable
{
	public TElSimpleFTPSServerListeningThread listeningThread;
	
	public ListeningThreadFrame()
	{
		super();
	}
}
