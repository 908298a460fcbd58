/*
 * Defines the default encoding handler for data storage. It creates no encoding or decoding
 * streams, cannot load, save or create a copy of itself, reports an empty description and OID, and
 * supports no features. The constructor calls initializeHandler, and Destroy calls finalizeHandler
 * before base teardown, so each instance brackets its life with these two hooks. create(Class)
 * finds a factory method by name on the given class and invokes it, so the class passed in
 * determines which constructor runs.
 */
package obnorix.Cloud;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElCustomDataStorageEncodingHandler extends TSBBaseObject
{
	public static final class Invoker extends VirtualClassMethodInvoker
	{
		public Invoker(MethodRecord method)
		{
			super(method);
		}
		
		public Invoker(Object instance, String name, Class[] signature)
		{
			super(instance, name, signature);
		}
		
		public Invoker()
		{
			super();
		}
		
		public final TElCustomDataStorageEncodingHandler invoke()
		{
			return (TElCustomDataStorageEncodingHandler)invokeObjectFunc(new Object[0]);
		}
	};
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElCustomDataStorageEncodingHandler()
	{
		super();
		initializeHandler();
	}
	
	/**
	 * Builds an Invoker bound to the create__fpcvirtualclassmethod__ method with a single Class
	 * parameter on _cls, deep-copies that binding into m, and invokes m. The factory resolved on
	 * _cls therefore decides the concrete object returned; this class's own factory returns a
	 * plain new instance.
	 */
	public static TElCustomDataStorageEncodingHandler create(Class _cls)
	{
		Invoker m = new Invoker();
		Invoker entry = new Invoker(_cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
		entry.fpcDeepCopy(m);
		return m.invoke();
	}
	
	public static TElCustomDataStorageEncodingHandler create__fpcvirtualclassmethod__(Class _cls)
	{
		return new TElCustomDataStorageEncodingHandler();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// The handler's own cleanup runs before super.Destroy, so it can still use base state
		// while releasing its resources.
		finalizeHandler();
		super.Destroy();
	}
	
	public TElStream createDecodingStream(TElStream SourceStream, boolean ReleaseSourceStream)
	{
		// Both stream factories throw, so this handler cannot be used on either the read or the
		// write path.
		throw new EElDataStorageEncodingHandlerError("Unsupported operation");
	}
	
	public TElStream createEncodingStream(TElStream DestStream, long Options, boolean ReleaseDestStream)
	{
		throw new EElDataStorageEncodingHandlerError("Unsupported operation");
	}
	
	public TElCustomDataStorageEncodingHandler createInstance()
	{
		throw new EElDataStorageEncodingHandlerError("Unsupported operation");
	}
	
	public void finalizeHandler()
	{
	}
	
	public String getDescription()
	{
		String Result = null;
		Result = "";
		return Result;
	}
	
	public byte[] getOID()
	{
		byte[] Result = null;
		Result = SBUtils.emptyArray();
		return Result;
	}
	
	public void initializeHandler()
	{
	}
	
	public void internalLoad(byte[] Buffer)
	{
		throw new EElDataStorageEncodingHandlerError("Unsupported operation");
	}
	
	public byte[] internalSave()
	{
		throw new EElDataStorageEncodingHandlerError("Unsupported operation");
	}
	
	/**
	 * Returns false for every feature, whatever value is passed.
	 */
	public boolean isFeatureSupported(TSBEncodingHandlerFeature Feature)
	{
		boolean Result = false;
		Result = false;
		return Result;
	}
	
	public void reset()
	{
	}
}
