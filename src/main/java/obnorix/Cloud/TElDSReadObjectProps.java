/*
 * Bundles the destination stream, storage object, data and security handler for a read, so they
 * travel as one value. The four-argument constructor sets them and they are read only through
 * getters; the no-argument constructor leaves all four null.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

class TElDSReadObjectProps extends TSBBaseObject
{
	protected TElStream FDestStream;
	protected TElCustomDataStorageObject FObj;
	protected DestructibleObject FData;
	protected TElCustomDataStorageSecurityHandler FHandler;
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public TElDSReadObjectProps(TElStream DestStream, TElCustomDataStorageObject Obj, DestructibleObject Data, TElCustomDataStorageSecurityHandler Handler)
	{
		super();
		FDestStream = DestStream;
		FObj = Obj;
		FData = Data;
		FHandler = Handler;
	}
	
	public DestructibleObject getData()
	{
		return FData;
	}
	
	public TElDSReadObjectProps()
	{
		super();
	}
	
	static public void fpc_init_typed_consts_helper()
	{
	}
	
	public TElStream getDestStream()
	{
		return FDestStream;
	}
	
	public TElCustomDataStorageSecurityHandler getHandler()
	{
		return FHandler;
	}
	
	public TElCustomDataStorageObject getObj()
	{
		return FObj;
	}
	
}
