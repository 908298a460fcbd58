package obnorix.SSL.Server;

import app.crypto.support.DestructibleObject;

import obnorix.SSL.TElSSLClass;

public class TElSSLServer extends TElSSLClass
{
	public TElSSLServer()
	{
		super();
	}

	public TElSSLServer(DestructibleObject owner)
	{
		super();
	}
}
