/*
 * Describes one service endpoint: its identifiers, enabled flag, region and URL, plus the storage
 * that owns it. assign copies every descriptive field but keeps this object's own storage. clone_2
 * builds a new service that shares the same storage. getStorage throws error 129043 when no
 * storage was given.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageService extends TSBBaseObject
{
	protected TElOpenStackSwiftDataStorage FStorage;
	protected String FId;
	protected String FName;
	protected String FDescription;
	protected boolean FEnabled;
	protected String FEndpointId;
	protected String FRegionId;
	protected String FRegionName;
	protected String FURL;

	public TElOpenStackSwiftDataStorageService(TElOpenStackSwiftDataStorage storage, String id, String name, String description, boolean enabled, String endpointId, String regionId, String regionName, String url)
	{
		this.FStorage = storage;
		this.FId = id;
		this.FName = name;
		this.FDescription = description;
		this.FEnabled = enabled;
		this.FEndpointId = endpointId;
		this.FRegionId = regionId;
		this.FRegionName = regionName;
		this.FURL = url;
	}

	public TElOpenStackSwiftDataStorageService()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public final void assign(TElOpenStackSwiftDataStorageService service)
	{
		// FStorage is not copied, so a service assigned from one owned by another storage stays
		// bound to its own storage.
		FId = service.getId();
		FName = service.getName();
		FDescription = service.getDescription();
		FEnabled = service.getEnabled();
		FEndpointId = service.getEndpointId();
		FRegionId = service.getRegionId();
		FRegionName = service.getRegionName();
		FURL = service.getURL();
	}

	public final void clear()
	{
		FId = SBStrUtils.EmptyString;
		FName = SBStrUtils.EmptyString;
		FDescription = SBStrUtils.EmptyString;
		// clear resets the descriptive fields but keeps FStorage, so getStorage behaves the same
		// afterwards.
		FEnabled = false;
		FEndpointId = SBStrUtils.EmptyString;
		FRegionId = SBStrUtils.EmptyString;
		FRegionName = SBStrUtils.EmptyString;
		FURL = SBStrUtils.EmptyString;
	}

	public final TElOpenStackSwiftDataStorageService clone_2()
	{
		// The clone shares the storage reference, while the strings it receives are the current
		// values read through the getters.
		TElOpenStackSwiftDataStorageService result = new TElOpenStackSwiftDataStorageService(FStorage, getId(), getName(), getDescription(), getEnabled(), getEndpointId(), getRegionId(), getRegionName(), getURL());
		return result;
	}

	public String getDescription()
	{
		return FDescription;
	}

	public boolean getEnabled()
	{
		return FEnabled;
	}

	public String getEndpointId()
	{
		return FEndpointId;
	}

	public String getId()
	{
		return FId;
	}

	public String getName()
	{
		return FName;
	}

	public String getRegionId()
	{
		return FRegionId;
	}

	public String getRegionName()
	{
		return FRegionName;
	}

	public final TElOpenStackSwiftDataStorage getStorage()
	{
		if (FStorage == null)
		{
			throw new EElOpenStackSwiftDataStorageError(129043, "OpenStackSwift data storage component not found");
		}
		 
		return FStorage;
	}

	public String getURL()
	{
		return FURL;
	}
}
