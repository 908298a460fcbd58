package app.signing;

public final class AsicSignatureListData extends BaseList
{

	// Instance methods
	
	
	@Override
	public final LockableList createEmpty2
			()
	{
		return new AsicSignatureListData();
	}
	
	/**
	 * The cast requires every stored item to be an AsicSignatureData, as createElement1 creates.
	 */
	public final AsicSignatureData getEntry2
			(
			 int index)
	{
		return (AsicSignatureData) items.get(index);
	}
	
	
	@Override
	public final void copyFrom
		(
		 LockableList source)
	{
		// Only another AsicSignatureListData can be copied from; any other list type throws.
		if (!(source instanceof AsicSignatureListData))
		{
			ValueUtils.throwInvalidObjectType();
		}
		super.copyFrom(source);
	}
	
	
	@Override
	public final CloneableState createElement1
		()
	{
		return new AsicSignatureData();
	}

}
