/*
 * Keeps a registry of key protection handler prototypes keyed by OID and makes new handlers from
 * them. The constructor registers the envelopedData, encryptedData and plain handlers.
 * registerHandler refuses a second handler with the same OID, so each OID maps to at most one
 * prototype. createInstance finds the prototype whose OID matches by content and asks it for a
 * fresh instance. The factory owns its prototypes and frees them on unregister and on destroy.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDSKeyProtectionHandlersFactory extends TSBBaseObject
{
	/**
	 * Owned prototype instances, kept in registration order.
	 */
	protected ArrayList FList;
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElDSKeyProtectionHandlersFactory()
	{
		super();
		FList = new ArrayList();
		registerDefaultHandlers();
	}
	
	static public void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		int i;
		for (i = 0; i <= FList.getCount() - 1; i++)
			((TElDSCustomKeyProtectionHandler) (FList.getItem(i))).Free();
		Object[] tempVar = new Object[1];
		tempVar[0] = FList;
		SBUtils.freeAndNil(tempVar);
		FList = (ArrayList) (tempVar[0]);
		super.Destroy();
	}
	
	final public TElDSCustomKeyProtectionHandler createInstance(byte[] OID)
	{
		TElDSCustomKeyProtectionHandler __result = null;
		int i;
		for (i = 0; i <= getRegisteredHandlerCount() - 1; i++)
			if (SBBufferUtils.compareContent(getRegisteredHandler(i).getOID(), OID))
			{
				__result = getRegisteredHandler(i).createInstance();
				return __result;
			}
		// Reached only when no prototype matched; the message shows the OID in text form.
		throw new EElKeyProtectionHandlerError(SBStrUtils.format("The handler (%s) not found", new Object[]{SBStrUtils.oidToStr(OID)}));
	}
	
	final public TElDSCustomKeyProtectionHandler getRegisteredHandler(int Index)
	{
		return (TElDSCustomKeyProtectionHandler) FList.getItem(Index);
	}
	
	final public int getRegisteredHandlerCount()
	{
		return FList.getCount();
	}
	
	final public void registerDefaultHandlers()
	{
		registerHandler(TElDSEnvelopedDataKeyProtectionHandler.class);
		registerHandler(TElDSEncryptedDataKeyProtectionHandler.class);
		registerHandler(TElDSPlainKeyProtectionHandler.class);
	}
	
	final public void registerHandler(Class<? extends TElDSCustomKeyProtectionHandler> handler)
	{
		// An exception from the duplicate check frees the new instance before it is rethrown, so a
		// rejected handler is not leaked.
		TElDSCustomKeyProtectionHandler Instance = TElDSCustomKeyProtectionHandler.create(handler);
		try
		{
			int i;
			for (i = 0; i <= getRegisteredHandlerCount() - 1; i++)
				if (SBBufferUtils.compareContent(getRegisteredHandler(i).getOID(), Instance.getOID()))
					throw new EElKeyProtectionHandlerError(SBStrUtils.format("The handler (%s) already registered", new Object[]{SBStrUtils.oidToStr(Instance.getOID())}));
			FList.add_2(Instance);
		}
		catch (Throwable __ex)
		{
			Object[] tempVar = new Object[1];
			tempVar[0] = Instance;
			SBUtils.freeAndNil(tempVar);
			Instance = (TElDSCustomKeyProtectionHandler) (tempVar[0]);
			throw __ex;
		}
	}
	
	final public void unregisterHandler(int index)
	{
		((TElDSCustomKeyProtectionHandler) (FList.getItem(index))).Free();
		// Index must be valid; the prototype is freed before its slot is removed.
		FList.removeAt(index);
	}
	
}
