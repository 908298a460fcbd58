package app.signing;

public final class EntryList extends BaseList
{

	// Instance methods
	
	
	@Override
	public final LockableList createEmpty2
			()
	{
		return new EntryList();
	}
	
	/**
	 * The cast requires every stored item to be a CmsSettings, as createElement1 creates.
	 */
	public final CmsSettings getEntry2
			(
			 int index)
	{
		return (CmsSettings) items.get(index);
	}
	
	
	@Override
	public final void copyFrom
		(
		 LockableList source)
	{
		// Only another EntryList can be copied from; any other list type throws.
		if (!(source instanceof EntryList))
		{
			ValueUtils.throwInvalidObjectType();
		}
		super.copyFrom(source);
	}
	
	
	@Override
	public final CloneableState createElement1
		()
	{
		return new CmsSettings();
	}

}
