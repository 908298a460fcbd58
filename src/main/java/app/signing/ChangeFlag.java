/*
 * Records whether something changed; a new flag always starts out dirty.
 */
package app.signing;

public final class ChangeFlag
{
	public boolean dirty;

	public final void markDirty()
	{
		this.dirty = true;
	}

	public ChangeFlag()
	{
		markDirty();
	}
}
