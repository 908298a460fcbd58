package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPKCS7Message;

/**
* This class is designed to store and create custom security objects' instances.
* <p>This class includes the collection of registered security objects.
**/
public class TElDataStorageSecurityHandlersFactory extends obnorix.Base.TSBBaseObject
{
	/**
	 * Owns the registered prototype handlers. The constructor has already registered the default
	 * handler.
	 */
	protected ArrayList FList;
	
	
	
	/**
	* Register the security object class.
	* @param rewriteIfExists If true, registering a class whose OID is already registered throws an exception; otherwise the index of the existing handler is returned.
	* <p>Returns the index of the registered security object.
	**/
	public final int registerHandler(Class<? extends TElCustomDataStorageSecurityHandler> aSecObjClass, boolean rewriteIfExists)
	{
		int result = 0;
		TElCustomDataStorageSecurityHandler secObj = TElCustomDataStorageSecurityHandler.create(aSecObjClass);
		try
		{
			int i = 0;
			for (int stop = getRegisteredHandlerCount() - 1; i <= stop; i++)
			{
				if (SBBufferUtils.compareContent(getRegisteredHandler(i).getOID(), secObj.getOID()))
				{
					if (rewriteIfExists)
					{
						throw new EElDataStorageSecurityHandlerError(SBStrUtils.format("The handler (%s) already registered", new Object[]{SBStrUtils.oidToStr(secObj.getOID())}));
					}
					else
					{
						Object[] handlerHolder = {secObj};
						SBUtils.freeAndNil(handlerHolder);
						secObj = (TElCustomDataStorageSecurityHandler)(handlerHolder[0]);
						result = i;
						return result;
					}
				}
			}
			result = FList.add_2(secObj);
		}
		catch (Throwable e)
		{
			// Also reached by the duplicate exception above, so the temporary instance is freed on
			// every failure path before rethrowing.
			Object[] handlerHolder = {secObj};
			SBUtils.freeAndNil(handlerHolder);
			secObj = (TElCustomDataStorageSecurityHandler)(handlerHolder[0]);
			throw e;
		}
		return result;
	}
	
	/**
	* Register the security object class.
	* @param aSecObjClass The class of security object to register.
	* <p>The method avoids duplications.
	**/
	public final void registerHandler(Class<? extends TElCustomDataStorageSecurityHandler> aSecObjClass)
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
		for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
			((TElCustomDataStorageSecurityHandler)(FList.getItem(i))).Free();
		Object[] listHolder = {FList};
		SBUtils.freeAndNil(listHolder);
		FList = (ArrayList)(listHolder[0]);
		super.Destroy();
	}
	
	/**
	* Returns an instance of the security object identified by the OID parameter.
	* @param oid The OID of the security object to create.
	* <p>The method throws an exception if the security object is not found.
	**/
	public final TElCustomDataStorageSecurityHandler createInstance(byte[] oid)
	{
		TElCustomDataStorageSecurityHandler result = null;
		for (int i = 0, stop = getRegisteredHandlerCount() - 1; i <= stop; i++)
		{
			if (SBBufferUtils.compareContent(getRegisteredHandler(i).getOID(), oid))
			{
				result = getRegisteredHandler(i).createInstance();
				return result;
			}
		}
		throw new EElDataStorageSecurityHandlerError(SBStrUtils.format("The handler (%s) not found", new Object[]{SBStrUtils.oidToStr(oid)}));
	}
	
	/**
	* Creates an instance of the handler corresponding to the security metadata.
	* @param secInfo The metadata that used to detect the security handler to restore.
	**/
	public final TElCustomDataStorageSecurityHandler createInstanceFromMetadata(byte[] secInfo)
	{
		TElCustomDataStorageSecurityHandler result = null;
		byte[] oid = null;
		// The metadata is parsed as a PKCS#7 message; its content type decides where the handler
		// OID is read from.
		TElPKCS7Message msg = new TElPKCS7Message();
		try
		{
			int res = msg.loadFromBuffer(secInfo);
			// A nonzero result from loadFromBuffer is a load error, and its code goes into the
			// message.
			if (res != 0)
				throw new EElDataStorageError(SBStrUtils.format("Bad security info, error %d", new Object[]{Integer.valueOf(res)}));
			switch (msg.getContentType().fpcOrdinal())
			{
				// Signed data: the OID is the content type carried inside the signed data.
				case 1:
				{
					oid = msg.getSignedData().getContentType();
					break;
				}
				// Custom content: the message's own custom content type is the OID.
				case 10:
				{
					oid = msg.getCustomContentType();
					break;
				}
				default:
				{
					throw new EElDataStorageError("Bad content type");
				}
			}
			// Throws if no handler is registered for the OID; that exception is not caught here.
			result = createInstance(oid);
			{
				byte[][] tempBuf = new byte[1][];
				ArrayHelper.initByteArray(tempBuf, 0);
				tempBuf[0] = oid;
				SBUtils.releaseArray(tempBuf);
			}
			try
			{
				// The whole metadata, not only the OID, is passed to the handler.
				result.load(secInfo);
			}
			catch (Exception e)
			{
				// Unless the default exception handler asks for a rethrow, the error is swallowed,
				// the instance is freed and null is returned. Callers must check for null.
				if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
				{
					throw e;
				}
				Object[] resultHolder = {result};
				SBUtils.freeAndNil(resultHolder);
				result = (TElCustomDataStorageSecurityHandler)(resultHolder[0]);
			}
		}
		finally
		{
			// The parsed message is freed on every path, including thrown errors.
			Object[] msgHolder = {msg};
			SBUtils.freeAndNil(msgHolder);
			msg = (TElPKCS7Message)(msgHolder[0]);
		}
		return result;
	}
	
	/**
	* Returns the registered security object by the index.
	* @param index The index of the security object.
	**/
	public final TElCustomDataStorageSecurityHandler getRegisteredHandler(int index)
	{
		return ((TElCustomDataStorageSecurityHandler)(FList.getItem(index)));
	}
	
	/**
	* The number of the registered security objects in the list.
	**/
	public final int getRegisteredHandlerCount()
	{
		return FList.getCount();
	}
	
	/**
	* Registers the default security handler.
	* <p>This method is automatically called from the TElDataStorageSecurityHandlersFactory constructor.
	**/
	public final void registerDefaultHandlers()
	{
		registerHandler(TElDefaultDataStorageSecurityHandler.class);
	}
	
	/**
	* Unregisters the handler specified by the Index parameter.
	**/
	public final void unregisterHandler(int index)
	{
		((TElCustomDataStorageSecurityHandler)(FList.getItem(index))).Free();
		// Handlers after index move down by one, so indexes saved earlier may shift.
		FList.removeAt(index);
	}
	
	public TElDataStorageSecurityHandlersFactory()
	{
		super();
		FList = new ArrayList();
		// The default handler is registered here. Registering TElDefaultDataStorageSecurityHandler
		// again with the one-argument overload therefore throws.
		registerDefaultHandlers();
	}
}
