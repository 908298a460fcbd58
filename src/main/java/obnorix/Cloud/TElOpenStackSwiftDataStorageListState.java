/*
 * Holds the position of a paged object listing: the container, prefix, delimiter and the last
 * object name seen. completed() is true only once a listing has run and no last name remains.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageListState extends TSBBaseObject
{
	protected TElOpenStackSwiftDataStorageContainer FContainer;
	protected String FPrefix;
	protected String FDelimiter;
	protected String FLastObjectName;
	protected boolean FExecuted;

	public TElOpenStackSwiftDataStorageListState(TElOpenStackSwiftDataStorageContainer container, String prefix, String delimiter)
	{
		this.FContainer = container;
		this.FPrefix = prefix;
		this.FDelimiter = delimiter;
		this.FLastObjectName = SBStrUtils.EmptyString;
		// Starting with FExecuted false means a fresh state never reports completed, even though
		// its last name is empty.
		this.FExecuted = false;
	}

	public TElOpenStackSwiftDataStorageListState()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public final boolean completed()
	{
		return FExecuted && SBStrUtils.stringIsEmpty(FLastObjectName);
	}
}
