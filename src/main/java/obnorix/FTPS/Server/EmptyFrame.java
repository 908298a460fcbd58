/*
 * Copyable subclass with no fields of its own and only a no-argument constructor.
 */
package obnorix.FTPS.Server;

import app.crypto.support.Copyable;

final class EmptyFrame extends Copyable
{
	
	public EmptyFrame()
	{
		super();
	}
}
