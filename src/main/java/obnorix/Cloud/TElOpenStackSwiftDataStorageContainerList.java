/*
 * Keeps an ordered list of Swift containers built from a JSON array, all sharing the storage given
 * to the constructor. loadFromJSON clears the list first, then turns each JSON object item into a
 * container bound to the given service and account. When FAutoReadMetadata is set, each container
 * also reads its metadata before it is added. Destroy empties the list before releasing it.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageContainerList extends TSBBaseObject
{
	protected ArrayList FContainers;
	protected TElOpenStackSwiftDataStorage FStorage;
	protected boolean FAutoReadMetadata;

	public TElOpenStackSwiftDataStorageContainerList(TElOpenStackSwiftDataStorage storage)
	{
		FContainers = new ArrayList();
		this.FStorage = storage;
		// Containers fetch their metadata during loading unless the caller turns this off before
		// calling loadFromJSON.
		this.FAutoReadMetadata = true;
	}

	public TElOpenStackSwiftDataStorageContainerList()
	{
	}

	@Override
	public void Destroy()
	{
		clear();
		// The one-slot array lets freeAndNil hand back the updated reference, which is written
		// back into the field.
		Object[] refs = new Object[] { FContainers };
		SBUtils.freeAndNil(refs);
		FContainers = (ArrayList) refs[0];
		super.Destroy();
	}

	public final void clear()
	{
		FContainers.clear();
	}

	public boolean getAutoReadMetadata()
	{
		return FAutoReadMetadata;
	}

	public final TElOpenStackSwiftDataStorageContainer getContainer(int index)
	{
		return (TElOpenStackSwiftDataStorageContainer) FContainers.getItem(index);
	}

	public final int getCount()
	{
		return FContainers.getCount();
	}

	public final void loadFromJSON(TElJsonArray json, TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account)
	{
		TElOpenStackSwiftDataStorageContainer container;
		int Index;
		container = null;
		// Whatever the list held before is dropped even when json is null, so a null array leaves
		// the list empty.
		clear();
		if (json != null)
		{
			int lastIndex = json.getLength() - 1;
			Index = -1;
			// The guard skips the loop for an empty array; for three items lastIndex is 2 and
			// Index runs 0, 1, 2.
			if (lastIndex >= 0)
			do
			{
				Index++;
				
				// Items that are not JSON objects are skipped without an error.
				if ((json.getItem(Index) instanceof TElJsonObject))
				{
					try
					{
						container = new TElOpenStackSwiftDataStorageContainer(this.FStorage, service, account);
						container.loadFromJSON((TElJsonObject)json.getItem(Index));
						if (FAutoReadMetadata)
							container.refreshMetadata();
						// A container is added only after loading and any metadata read succeed;
						// containers added before a failure stay in the list.
						FContainers.add_2(container);
					}
					catch (Throwable e1)
					{
						// a container that fails to load is released and the error is passed on
						Object[] refs = new Object[] { container };
						SBUtils.freeAndNil(refs);
						container = (TElOpenStackSwiftDataStorageContainer) refs[0];
						throw e1;
					}
				}
			} while (!(lastIndex <= Index));
		}
		
	}

	public void setAutoReadMetadata(boolean value)
	{
		this.FAutoReadMetadata = value;
	}
}
