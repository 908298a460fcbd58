/*
 * Indexed list of CmsOptions: createElement makes CmsOptions, getOptions casts the item at an
 * index, and copyFrom accepts only another ChildList.
 */
package app.signing;

public final class ChildList extends IndexedList
{
	@Override
	public final LockableList createEmpty()
	{
		return new ChildList();
	}

	public final CmsOptions getOptions(int index)
	{
		return (CmsOptions)items.get(index);
	}

	@Override
	public final void copyFrom(LockableList v)
	{
		LockableList t = v instanceof ChildList? (ChildList)v : null;
		if (t == null)
		{
			ValueUtils.throwInvalidObjectType();
		}
		super.copyFrom(t);
	}

	@Override
	public final CloneableState createElement()
	{
		return new CmsOptions();
	}
}
