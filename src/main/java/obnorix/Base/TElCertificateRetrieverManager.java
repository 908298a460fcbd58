/*
 * Keeps an ordered list of certificate retriever factories and hands out a client retriever for a
 * location from the first registered factory that supports it. Registering a factory that is
 * already present has no effect. Destroy releases the list through freeAndNil and calls no method
 * on the factories.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElCertificateRetrieverManager extends DestructibleObject
{
	ArrayList FFactoryList;

	/**
	 * Returns null when no factory supports the location. The search stops at the first match, so
	 * a factory registered earlier takes priority.
	 */
	public final TElCustomCertificateRetriever findCertificateRetrieverByLocation(TSBGeneralName fLocationType, String fLocation, DestructibleObject fOwner)
	{
		TElCustomCertificateRetriever result = null;
		TElCustomCertificateRetrieverFactory factory;
		int i;
		
		if ((i = 0) < (FFactoryList.getCount()))
		{
			do
			{
				factory = (TElCustomCertificateRetrieverFactory) FFactoryList.getItem(i);
				if (factory.supportsLocation(fLocationType, fLocation))
				{
					result = factory.getClientInstance(fOwner);
					break;
				}
				i++;
			} while (!(!(i < (FFactoryList.getCount()))));
		}
		return result;
	}

	@Override
	public void Destroy()
	{
		{
			Object[] TempObjects = new Object[] {FFactoryList};
			SBUtils.freeAndNil(TempObjects);
			FFactoryList = (ArrayList) TempObjects[0];
		}
		super.Destroy();
	}

	public final void registerCertificateRetrieverFactory(TElCustomCertificateRetrieverFactory factory)
	{
		if (FFactoryList.indexOf(factory) < 0)
		{
			FFactoryList.add_2(factory);
		}
	}

	public final void unregisterCertificateRetrieverFactory(TElCustomCertificateRetrieverFactory factory)
	{
		FFactoryList.remove(factory);
	}

	static
	{
		initTypedConstsHelper();
	}

	public static void initTypedConstsHelper()
	{
	}

	public TElCertificateRetrieverManager()
	{
		FFactoryList = new ArrayList();
	}
}
