/*
 * Keeps the key as plain bytes with no protection, under the PKCS#7 data OID. load and setKey both
 * store a copy of their input in one field, which getKey and save return as is, so the saved bytes
 * are the key itself.
 */
package obnorix.Cloud;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDSPlainKeyProtectionHandler extends TElDSCustomKeyProtectionHandler
{
	/**
	 * Serves as both the stored form and the key; it is empty after construction or reset.
	 */
	protected byte[] FData;
	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Resolves create__fpcvirtualclassmethod__ on cls through a CreateInvoker and returns the
	 * result as this class.
	 */
	public static TElDSPlainKeyProtectionHandler create(Class cls)
	{
		TElDSPlainKeyProtectionHandler.CreateInvoker invoker = new TElDSPlainKeyProtectionHandler.CreateInvoker();
		new TElDSPlainKeyProtectionHandler.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TElDSPlainKeyProtectionHandler create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElDSPlainKeyProtectionHandler();
	}
	
	static public void fpc_init_typed_consts_helper()
	{
	}
	
	public TElDSPlainKeyProtectionHandler()
	{
		super();
		FData = SBUtils.emptyArray();
	}
	
	@Override
	public void Destroy()
	{
		byte[][] dataHolder = new byte[1][];
		ArrayHelper.initElements(dataHolder, 0);
		dataHolder[0] = FData;
		SBUtils.releaseArray(dataHolder);
		FData = dataHolder[0];
		super.Destroy();
	}
	
	/**
	 * Nothing to clear here: there is no cached form separate from FData, and dropping FData would
	 * lose the key.
	 */
	@Override
	public void clearCache()
	{
	}
	
	@Override
	public TElDSCustomKeyProtectionHandler createInstance()
	{
		return new TElDSPlainKeyProtectionHandler();
	}
	
	@Override
	public String getDescription()
	{
		return "Plain key container handler";
	}
	
	@Override
	public byte[] getKey()
	{
		return FData;
	}
	
	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA);
	}
	
	/**
	 * Always true, even when no key has been loaded, since getKey then just returns an empty
	 * array.
	 */
	@Override
	public boolean keyAvailable()
	{
		return true;
	}
	
	@Override
	public void load(byte[] Buffer)
	{
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSPlainKeyProtectionHandler", "Load", "Buffer:");
		}
		// reset only empties FData; the copy that follows replaces it anyway.
		reset();
		FData = SBBufferUtils.cloneArray(Buffer);
	}
	
	@Override
	public void reset()
	{
		FData = new byte[0];
	}
	
	@Override
	public byte[] save()
	{
		return FData;
	}
	
	/**
	 * Unlike load, this does not call reset. The trace line carries only a label, so the key bytes
	 * never reach the dumper.
	 */
	@Override
	public void setKey(byte[] Data)
	{
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSPlainKeyProtectionHandler", "SetKey", "Key:");
		}
		FData = SBBufferUtils.cloneArray(Data);
	}
	
	/**
	 * Typed wrapper whose invoke returns the invoked method's result as a
	 * TElDSPlainKeyProtectionHandler.
	 */
	final public static class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord record)
		{
			super(record);
		}
		
		public CreateInvoker(Object invokeTarget, String invokeMethodName, Class[] invokeParameterTypes)
		{
			super(invokeTarget, invokeMethodName, invokeParameterTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		final public TElDSPlainKeyProtectionHandler invoke()
		{
			return (TElDSPlainKeyProtectionHandler)this.invokeObjectFunc(new Object[0]);
		}
	}
	
}
