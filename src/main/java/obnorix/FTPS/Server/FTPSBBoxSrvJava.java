/*
 * Final class whose only member is a public no-argument constructor.
 */
package obnorix.FTPS.Server;

public final class FTPSBBoxSrvJava
{


	public FTPSBBoxSrvJava()
	{
		super();
	}
}
