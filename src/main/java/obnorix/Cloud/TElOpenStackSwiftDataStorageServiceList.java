/*
 * Keeps an ordered list of service entries that all share the storage given to the constructor.
 * Services are added only through addService, which builds each entry from plain values. Destroy
 * empties the list before releasing it.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageServiceList extends TSBBaseObject
{
	protected ArrayList FServices;
	protected TElOpenStackSwiftDataStorage FStorage;

	public TElOpenStackSwiftDataStorageServiceList(TElOpenStackSwiftDataStorage storage)
	{
		FServices = new ArrayList();
		this.FStorage = storage;
	}

	public TElOpenStackSwiftDataStorageServiceList()
	{
	}

	@Override
	public void Destroy()
	{
		clear();
		Object[] refs = new Object[] { FServices };
		SBUtils.freeAndNil(refs);
		FServices = (ArrayList) refs[0];
		super.Destroy();
	}

	public final void addService(String id, String name, String description, boolean enabled, String endpointId, String regionId, String regionName, String url)
	{
		TElOpenStackSwiftDataStorageService service = null;
		try
		{
			// Each new service gets this list's storage, so getStorage on it fails only when the
			// list itself has none.
			service = new TElOpenStackSwiftDataStorageService(FStorage, id, name, description, enabled, endpointId, regionId, regionName, url);
			FServices.add_2(service);
		}
		catch (Throwable e)
		{
			// If building or adding fails, the half-made service is released, and addService
			// returns without throwing.
			Object[] refs = new Object[] { service };
			SBUtils.freeAndNil(refs);
			service = (TElOpenStackSwiftDataStorageService) refs[0];
		}
		
	}

	public final void clear()
	{
		FServices.clear();
	}

	public final int getCount()
	{
		return FServices.getCount();
	}

	public final TElOpenStackSwiftDataStorageService getService(int index)
	{
		return (TElOpenStackSwiftDataStorageService) FServices.getItem(index);
	}
}
