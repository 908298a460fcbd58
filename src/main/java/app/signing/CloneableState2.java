/*
 * List type whose empty copies come from this class and whose copyFrom only accepts instances of
 * this same class.
 */
package app.signing;

public final class CloneableState2 extends LockableList
{
	@Override
	public final Copyable createElement()
	{
		throw new NullPointerException();
	}

	@Override
	public final LockableList createEmpty()
	{
		return new CloneableState2();
	}

	@Override
	public final void copyFrom(LockableList source)
	{
		// Any other list type is rejected before the base copy runs.
		if (!(source instanceof CloneableState2))
			CoreUtils.throwInvalidObjectType();

		super.copyFrom(source);
	}
}
