/*
 * Copyable holder for one TElSimpleFTPSServer reference, null until assigned.
 */
package obnorix.FTPS.Server;

import app.crypto.support.Copyable;

final class ServerCallFrame extends Copyable
{
	public TElSimpleFTPSServer server;
	
	public ServerCallFrame()
	{
		super();
	}
}
