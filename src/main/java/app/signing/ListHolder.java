/*
 * Keeps a fixed reference to the FtpsClientComponent given at construction.
 */
package app.signing;

public final class ListHolder
{
	public final FtpsClientComponent source;

	public ListHolder(FtpsClientComponent source)
	{
		this.source = source;
	}
}
