/*
 * Represents trust packet type 12 as a single flags byte. After a load, bodyLoaded reads the byte
 * from FBuffer. beforeSave puts it into a one-byte FInternalBuffer for writing, and assign copies
 * it between instances after the base class copy.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPTrustEntity extends TElPGPEntity
{
	protected byte FFlags;

	@Override
	public void assign(DestructibleObject Source)
	{
		super.assign(Source);
		if (!(Source instanceof TElPGPTrustEntity))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		FFlags = (byte)(((TElPGPTrustEntity)Source).FFlags & 0x0ff);
	}

	@Override
	public void assignTo(DestructibleObject Dest)
	{
		if (!(Dest instanceof TElPGPTrustEntity))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		((TElPGPTrustEntity)Dest).assign(this);
	}

	public TElPGPTrustEntity()
	{
		super();
		FPacketType =12;
		FFlags = 0;
	}

	public static TElPGPTrustEntity create(Class c)
	{
		CreateInvoker invoker = new CreateInvoker();
		(new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPGPTrustEntity create__fpcvirtualclassmethod__(Class c)
	{
		return new TElPGPTrustEntity();
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		public CreateInvoker(Object selfItem, String methodName, Class<?>[] argumentTypes)
		{
			super((Object)selfItem, methodName, argumentTypes);
		}
		public CreateInvoker(){
		}
		public final TElPGPTrustEntity invoke()
		{
			return (TElPGPTrustEntity)this.invokeObjectFunc(new Object[0]);
		}
	}



	static {
		fpc_init_typed_consts_helper();
	};

	public static void fpc_init_typed_consts_helper(){};

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	public void beforeSave()
	{
		// The saved body is always exactly one byte, the current flags.
		FInternalBuffer = (byte[])ArrayHelper.resizeArray(FInternalBuffer, new byte[1], false, true);
		FInternalBuffer[0] = (byte)(FFlags & 0xff);
	}

	@Override
	public void bodyLoaded()
	{
		// An empty body throws EElPGPInvalidPacketException; only byte 0 is read, and any further
		// bytes are ignored.
		if (FBuffer == null || FBuffer.length < 1)
			throw new EElPGPInvalidPacketException("Invalid PGP packet");
					
		FFlags = (byte)(FBuffer[0]&0xFF);
	}

	public byte getFlags(){return (byte)(FFlags & 0xff);}

	/**
	 * Only packet type 12 is accepted, matching the type the constructor sets.
	 */
	@Override
	public boolean isValidType(byte aPacketType){return (aPacketType & 0xFF) == 12;}

	public void setFlags(byte Value){FFlags = (byte)(Value & 0xFF);}

}
