/*
 * Provides the default key protection handler. It stores no usable key: getKey returns a new empty
 * array, setKey and load ignore their input, keyAvailable reports false, and save returns an empty
 * array. FKey is set to an empty array at construction and is not read by any shown method. Unlike
 * the other handler bases, createInstance returns a new base instance instead of throwing.
 * create(Class) resolves a factory method on the given class by name and invokes it.
 */
package obnorix.Cloud;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDSCustomKeyProtectionHandler extends TSBBaseObject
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
		
		public final TElDSCustomKeyProtectionHandler invoke()
		{
			return (TElDSCustomKeyProtectionHandler)invokeObjectFunc(new Object[0]);
		}
	};
	
	protected byte[] FKey;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElDSCustomKeyProtectionHandler()
	{
		super();
		FKey = SBUtils.emptyArray();
	}
	
	/**
	 * Binds an Invoker to create__fpcvirtualclassmethod__ on _cls, copies the binding into m, and
	 * invokes it, so _cls decides the constructed type.
	 */
	public static TElDSCustomKeyProtectionHandler create(Class _cls)
	{
		Invoker m = new Invoker();
		Invoker entry = new Invoker(_cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
		entry.fpcDeepCopy(m);
		return m.invoke();
	}
	
	public static TElDSCustomKeyProtectionHandler create__fpcvirtualclassmethod__(Class _cls)
	{
		return new TElDSCustomKeyProtectionHandler();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public void clearCache()
	{
	}
	
	public TElDSCustomKeyProtectionHandler createInstance()
	{
		TElDSCustomKeyProtectionHandler Result = null;
		Result = new TElDSCustomKeyProtectionHandler();
		return Result;
	}
	
	public String getDescription()
	{
		String Result = null;
		Result = SBStrUtils.EmptyString;
		return Result;
	}
	
	/**
	 * Returns an empty array whatever FKey holds or setKey received.
	 */
	public byte[] getKey()
	{
		byte[] Result = null;
		Result = SBUtils.emptyArray();
		return Result;
	}
	
	public byte[] getOID()
	{
		byte[] Result = null;
		Result = SBUtils.emptyArray();
		return Result;
	}
	
	public boolean keyAvailable()
	{
		boolean Result = false;
		Result = false;
		return Result;
	}
	
	public void load(byte[] Data)
	{
	}
	
	public void reset()
	{
	}
	
	public byte[] save()
	{
		byte[] Result = null;
		Result = SBUtils.emptyArray();
		return Result;
	}
	
	public void setKey(byte[] value)
	{
	}
}
