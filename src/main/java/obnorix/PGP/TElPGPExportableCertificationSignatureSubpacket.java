/*
 * Holds the one-byte exportable flag of signature subpacket type 4 and converts it to and from its
 * wire byte. Copying works through assign, which runs the base copy and then takes the flag from
 * an instance of this class. assignTo calls the target's assign, and both throw for any other
 * type.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPExportableCertificationSignatureSubpacket extends TElPGPSignatureSubpacket
{
	boolean					FExportable;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void assign(DestructibleObject Obj)
	{
		super.assign(Obj);
		if (!(Obj instanceof TElPGPExportableCertificationSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		FExportable = ((TElPGPExportableCertificationSignatureSubpacket)Obj).FExportable;
	}

	@Override
	public void assignTo(DestructibleObject Obj)
	{
		if (!(Obj instanceof TElPGPExportableCertificationSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		((TElPGPExportableCertificationSignatureSubpacket)Obj).assign(this);
	}

	/**
	 * Builds an invoker naming create__fpcvirtualclassmethod__ with Self as the target and returns
	 * the instance it produces.
	 */
	public static TElPGPExportableCertificationSignatureSubpacket create(Class Self)
	{
		VirtualCreateInvoker __virtual_invoker = new VirtualCreateInvoker();
		new VirtualCreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(__virtual_invoker);
		return __virtual_invoker.invoke();
	}

	public static TElPGPExportableCertificationSignatureSubpacket create__fpcvirtualclassmethod__(Class Self)
	{
		TElPGPExportableCertificationSignatureSubpacket result = null;
		{
			result = new TElPGPExportableCertificationSignatureSubpacket();
		}
		return result;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getExportable()
	{
		return FExportable;
	}

	@Override
	public byte getPacketType()
	{
		byte result;
		result = (byte)4;
		return result;
	}

	@Override
	public void loadFromBuffer(byte[] buffer, int size)
	{
		if (size != 1)
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
		// Any nonzero byte counts as exportable, so loading 5 and saving again writes 1.
		if (((int)(short)(buffer[0] & 0xFF) == 0))
			FExportable = false;
		else
			FExportable = true;
	}

	@Override
	public void saveToBuffer(byte[][] buffer, int[] size)
	{
		// A missing or empty buffer, or a stated capacity below 1, only reports the needed size of
		// 1 and writes nothing.
		if ((buffer[0] == null) || (buffer[0].length == 0) || (size[0] < 1))
		{
			size[0] = 1;
			return;
		}
		if (!FExportable)
			buffer[0][0] = 0;
		else
			buffer[0][0] = 1;
		size[0] = 1;
	}

	public void setExportable(boolean value)
	{
		FExportable = value;
	}

// ----- Virtual Class Invokers -----

 
	public static final class VirtualCreateInvoker extends VirtualClassMethodInvoker
	{
		public VirtualCreateInvoker(Object instance, String method, Class[] param_types) {super(instance, method, param_types);}

		public VirtualCreateInvoker() {super();}

		public VirtualCreateInvoker(MethodRecord record) {super(record);}
		



		public final TElPGPExportableCertificationSignatureSubpacket invoke()
		{
			return (TElPGPExportableCertificationSignatureSubpacket)this.invokeObjectFunc(new Object[0]);
		}
	}
}
