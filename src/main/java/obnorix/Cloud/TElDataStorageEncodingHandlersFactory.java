package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
* The class to store and create custom data storage encoding handlers.
* <p>Use the RegisterHandler method to register your own encoding handler.
**/
public class TElDataStorageEncodingHandlersFactory extends obnorix.Base.TSBBaseObject
{
	/**
	 * Owns the registered prototype handlers, in registration order; each is freed on unregister
	 * or in Destroy. Lookups take the first OID match.
	 */
	protected ArrayList FList;
	
	
	
	/**
	* Returns an instance of the custom encoding handler.
	* <p>The encoding handler with the particular OID must be registered to succeed.
	**/
	public final TElCustomDataStorageEncodingHandler createInstance(byte[] oid)
	{
		TElCustomDataStorageEncodingHandler result = null;
		for (int i = 0, stop = getRegisteredHandlerCount() - 1; i <= stop; i++)
		{
			if (SBBufferUtils.compareContent(getRegisteredHandler(i).getOID(), oid))
			{
				result = getRegisteredHandler(i).createInstance();
				return result;
			}
		}
		// Never returns null: an OID with no registered handler always ends in this exception.
		throw new EElDataStorageEncodingHandlerError(SBStrUtils.format("The encoding handler (%s) not found", new Object[]{SBStrUtils.oidToStr(oid)}));
	}
	
	/**
	 * Builds a temporary instance only to read its OID. On a duplicate OID, true throws and false
	 * frees the temporary and returns the existing index. The one-argument overload passes true.
	 */
	public final int registerHandler(Class<? extends TElCustomDataStorageEncodingHandler> aSecObjClass, boolean rewriteIfExists)
	{
		int result = 0;
		TElCustomDataStorageEncodingHandler secObj = TElCustomDataStorageEncodingHandler.create(aSecObjClass);
		try
		{
			int i = 0;
			for (int stop = getRegisteredHandlerCount() - 1; i <= stop; i++)
			{
				if (SBBufferUtils.compareContent(getRegisteredHandler(i).getOID(), secObj.getOID()))
				{
					if (rewriteIfExists)
					{
						throw new EElDataStorageEncodingHandlerError(SBStrUtils.format("The encoding handler (%s) already registered", new Object[]{SBStrUtils.oidToStr(secObj.getOID())}));
					}
					else
					{
						// The one-element holder lets freeAndNil replace the reference; the result
						// is read back into secObj.
						Object[] handlerHolder = {secObj};
						SBUtils.freeAndNil(handlerHolder);
						secObj = (TElCustomDataStorageEncodingHandler)(handlerHolder[0]);
						result = i;
						return result;
					}
				}
			}
			// From here the list owns secObj; the returned value is its index.
			result = FList.add_2(secObj);
		}
		catch (Throwable e)
		{
			// Also reached by the duplicate exception above, so the temporary instance is freed on
			// every failure path before rethrowing.
			Object[] handlerHolder = {secObj};
			SBUtils.freeAndNil(handlerHolder);
			secObj = (TElCustomDataStorageEncodingHandler)(handlerHolder[0]);
			throw e;
		}
		return result;
	}
	
	/**
	* Returns an instance of the custom encoding handler.
	* <p>The encoding handler with the particular OID must be registered to succeed.
	* 
	* @param oid The string of bytes with the encoding handler unique ID.
	* @param data The string of bytes with the internal storage data structure.
	**/
	public final TElCustomDataStorageEncodingHandler createInstance(byte[] oid, byte[] data)
	{
		TElCustomDataStorageEncodingHandler result = createInstance(oid);
		// The data is loaded into the instance just created; errors from internalLoad reach the
		// caller.
		result.internalLoad(data);
		return result;
	}
	
	/**
	* Call this method to register a custom encoding handler.
	* @param aSecObjClass The custom encoding handler class.
	* <p>The method avoids duplications.
	**/
	public final void registerHandler(Class<? extends TElCustomDataStorageEncodingHandler> aSecObjClass)
	{
		registerHandler(aSecObjClass, true);
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// Handlers are freed before the list, while the list still holds their references.
		for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
			((TElCustomDataStorageEncodingHandler)(FList.getItem(i))).Free();
		Object[] listHolder = {FList};
		SBUtils.freeAndNil(listHolder);
		FList = (ArrayList)(listHolder[0]);
		super.Destroy();
	}
	
	/**
	* Returns a registered handler.
	* @param index The index of the handler. Zero-based.
	**/
	public final TElCustomDataStorageEncodingHandler getRegisteredHandler(int index)
	{
		return ((TElCustomDataStorageEncodingHandler)(FList.getItem(index)));
	}
	
	/**
	* The number of registered handlers.
	**/
	public final int getRegisteredHandlerCount()
	{
		return FList.getCount();
	}
	
	/**
	* Unregisters the handler specified by the Index param.
	**/
	public final void unregisterHandler(int index)
	{
		((TElCustomDataStorageEncodingHandler)(FList.getItem(index))).Free();
		// Handlers after index move down by one, so indexes saved earlier may shift.
		FList.removeAt(index);
	}
	
	public TElDataStorageEncodingHandlersFactory()
	{
		super();
		FList = new ArrayList();
	}
}
