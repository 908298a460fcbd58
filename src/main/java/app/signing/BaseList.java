/*
 * Base list whose copyFrom rejects any source that is not a BaseList.
 */
package app.signing;

public abstract class BaseList extends IndexedList
{
	@Override
	public void copyFrom(LockableList v)
	{
		LockableList t = v instanceof BaseList? (BaseList)v : null;
		if (t == null)
		{
			ValueUtils.throwInvalidObjectType();
		}
		super.copyFrom(t);
	}

	public BaseList()
	{
	}
}
