/*
 * Wraps one trust entity and exposes its single flags byte as named bit fields. Each getter masks
 * FTrust.getFlags(). Each setter reads the current flags, changes only its own bits and writes the
 * result back through setFlags. All fields therefore share one byte, and setting one keeps every
 * other bit as it was.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;

public class TElPGPTrust extends DestructibleObject
{
	/**
	 * Created in the constructor and freed in Destroy; every flag read and write goes through it.
	 */
	protected TElPGPTrustEntity FTrust;

	public TElPGPTrust(){
		super();
		FTrust = new TElPGPTrustEntity();
	}

	public static TElPGPTrust create(Class c)
	{
		CreateInvoker invoker = new CreateInvoker();
		(new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPGPTrust create__fpcvirtualclassmethod__(Class c)
	{
		return new TElPGPTrust();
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
		public final TElPGPTrust invoke()
		{
			return (TElPGPTrust)this.invokeObjectFunc(new Object[0]);
		}
	}



	static {
		fpc_init_typed_consts_helper();
	};

	public static void fpc_init_typed_consts_helper(){};

	@Override
	public void Destroy()
	{
		// Frees the entity through a one-slot array with SBUtils.freeAndNil, then stores back
		// whatever the slot holds afterwards.
		Object[] _arr;
		_arr = new Object[1];
		_arr[0] = FTrust;
		SBUtils.freeAndNil(_arr);
		FTrust = (TElPGPTrustEntity)_arr[0];
		super.Destroy();
	}

	public final void assign(TElPGPTrust source)
	{
		// The instanceof check fails only for null, so a null source throws
		// EElPGPInvalidTypeCastException; otherwise the entity's assign copies the flags.
		if (!(source instanceof TElPGPTrust))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		TElPGPTrust _source = (TElPGPTrust)source;
		FTrust.assign(_source.FTrust);
	}

	public final void assignTo(TElPGPTrust dest)
	{
		if (!(dest instanceof TElPGPTrust))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		((TElPGPTrust)dest).assign(this);
	}

	/**
	 * Reads bit 0x80, the same bit getWarnOnly reads, so the two always agree.
	 */
	public final boolean getBuckStop(){return (((short)((short)(FTrust.getFlags() & 0xFF) & 0x80)) != 0);}

	public final boolean getChecked(){return (((short)((short)(FTrust.getFlags() & 0xFF) & 0x40)) != 0);}

	/**
	 * Reads bit 0x20, the same bit getDisabled reads and setDisabled writes, so these results
	 * always agree.
	 */
	public final boolean getContiguous(){return (((short)((short)(FTrust.getFlags() & 0xFF) & 0x20)) != 0);}

	public final boolean getDisabled(){return (((short)((short)(FTrust.getFlags() & 0xFF) & 0x20)) != 0);}

	public final byte getFlags(){return (byte)(FTrust.getFlags() & 0xFF);}

	/**
	 * Reads the low two bits, 0 to 3, which are also the low bits that getOwnerTrust and
	 * getSigTrust read as bits 0 to 2.
	 */
	public final byte getKeyLegit(){return (byte)((short)((short)(FTrust.getFlags() & 0xFF) & 0x03) & 0xff);}

	public final byte getOwnerTrust(){return (byte)((short)((short)(FTrust.getFlags() & 0xFF) & 0x07) & 0xff);}

	public final byte getSigTrust(){return (byte)((short)((short)(FTrust.getFlags() & 0xFF) & 0x07) & 0xff);}

	public final boolean getWarnOnly(){return (((short)((short)(FTrust.getFlags() & 0xFF) & 0x80))!= 0);}

	/**
	 * Clearing masks with 0x7F, so only bit 7 drops; for example flags 0x85 become 0x05.
	 */
	public final void setBuckStop(boolean value)
	{
		if (value)
			setFlags((byte)((short)((((short)(FTrust.getFlags() & 0xFF)) | 0x80) & 0xff)));
		else
			setFlags((byte)(FTrust.getFlags() & 0x7F));
	}

	public final void setChecked(boolean Value)
	{
		if (Value)
			setFlags((byte)((short)((((short)(FTrust.getFlags() & 0xFF)) | 0x40) & 0xff)));
		else
			setFlags((byte)(FTrust.getFlags() & 0xbf));
	}

	public final void setContiguous(boolean Value)
	{
		if (Value)
			setFlags((byte)((short)((((short)(FTrust.getFlags() & 0xFF)) | 0x20) & 0xff)));
		else
			setFlags((byte)(FTrust.getFlags() & 0xdf));
	}

	public final void setDisabled(boolean Value)
	{
		if (Value)
			setFlags((byte)((short)((((short)(FTrust.getFlags() & 0xFF)) | 0x20) & 0xff)));
		else
			setFlags((byte)(FTrust.getFlags() & 0xdf));
	}

	public final void setFlags(byte Value){FTrust.setFlags((byte)(Value & 0xFF));}

	public final void setKeyLegit(byte Value)
	{
		// Keeps bits 2 to 7 and takes the low two bits of Value, dropping its higher bits: flags
		// 0xA5 with Value 2 give 0xA4 | 0x02 = 0xA6.
		setFlags((byte)((((short)((short)(Value & 0xFF) & 0x03)) | (FTrust.getFlags() & 0xFC)) & 0xFF));
	}

	public final void setOwnerTrust(byte Value)
	{
		// Value is cut to three bits, so flags 0x80 with Value 5 give 0x85 and Value 9 becomes 1;
		// setSigTrust writes the same bits.
		setFlags((byte)((((short)((short)(Value & 0xFF) & 0x07)) | (FTrust.getFlags() & 0xF8)) & 0xFF));
	}

	public final void setSigTrust(byte Value)
	{
		setFlags((byte)((((short)((short)(Value & 0xFF) & 0x07)) | (FTrust.getFlags() & 0xF8)) & 0xFF));
	}

	public final void setWarnOnly(boolean Value)
	{
		if (Value)
			setFlags((byte)((short)((((short)(FTrust.getFlags() & 0xFF)) | 0x80) & 0xff)));
		else
			setFlags((byte)(FTrust.getFlags() & ~0x80 & 0xff));
	}

}
