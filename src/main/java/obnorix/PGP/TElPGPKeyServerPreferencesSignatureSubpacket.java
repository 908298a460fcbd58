/*
 * Represents a signature subpacket of type 23 that carries one no-modify flag, and converts it to
 * and from its raw body bytes. loadFromBuffer reads the flag from bit 0x80 of the first byte,
 * requires every later byte to be zero, and records the body length in FOctets. saveToBuffer
 * writes the flag byte followed by zero bytes up to that length. A null, empty or too-small output
 * buffer only receives the needed size in size[0].
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPKeyServerPreferencesSignatureSubpacket extends TElPGPSignatureSubpacket {
	
	/**
	 * Taken from bit 0x80 of the first body byte; the other bits of that byte are written as zero.
	 */
	boolean FNoModify;
	/**
	 * Body length in bytes; it is at least 1 after construction or loading.
	 */
	int FOctets;

	@Override
	public void assign(DestructibleObject source) {
		super.assign(source);
		if (!(source instanceof TElPGPKeyServerPreferencesSignatureSubpacket)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		TElPGPKeyServerPreferencesSignatureSubpacket lsrc = (TElPGPKeyServerPreferencesSignatureSubpacket)source;
		FNoModify = lsrc.FNoModify;
		FOctets = lsrc.FOctets;
	}

	/**
	 * Delegates to target.assign(this), so all field copying stays in assign.
	 */
	@Override
	public void assignTo(DestructibleObject target) {
		if (!(target instanceof TElPGPKeyServerPreferencesSignatureSubpacket)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		((TElPGPKeyServerPreferencesSignatureSubpacket)target).assign(this);
	}



	public TElPGPKeyServerPreferencesSignatureSubpacket() {
		// The default length is the single flag byte. loadFromBuffer sets it to the loaded size,
		// so a longer subpacket that was loaded is saved at its original length.
		FOctets = 1;
	}

	/**
	 * Builds an invoker bound to cls and the method name create__fpcvirtualclassmethod__ with one
	 * Class parameter, copies it into result, then invokes it and casts the returned object to
	 * this type.
	 */
	public static TElPGPKeyServerPreferencesSignatureSubpacket create(Class cls) {
		TElPGPKeyServerPreferencesSignatureSubpacket.CreateInvoker result;
		result = new TElPGPKeyServerPreferencesSignatureSubpacket.CreateInvoker();
		new TElPGPKeyServerPreferencesSignatureSubpacket.CreateInvoker(
				cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
			.fpcDeepCopy(result);
		return result.invoke();
	}

	
	public static TElPGPKeyServerPreferencesSignatureSubpacket create__fpcvirtualclassmethod__(Class c) {
		return new TElPGPKeyServerPreferencesSignatureSubpacket();
	}

	static {
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper() {
	}

	public boolean getNoModify()
 {
		return FNoModify;
	}

	@Override
	public byte getPacketType()
 {
		byte result = 0;
		result = (byte)23;
		return result;
	}

	@Override
	public void loadFromBuffer(byte[] buffer, int size)
 {
		int i = 0;
		int I = 0;
		boolean b = false;
		if (size < 1) {
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
		} 
		// i is the last index. For size 1 the check is skipped; for size 3, bytes 1 and 2 must
		// both be zero.
		i = size - 1;
		if (i >= 1) {
		I = 1;
		while (true) {
			b = (buffer[I] & 0xff) == (int)((short)0);
			if (b) {
				b = false;
			} 
			else {
				throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
			} 
			if (I == i) {
				break;
			} 
			I++;
		};
		}
		
		// Only bit 0x80 counts, so a first byte of 0x81 also gives true.
		if ((buffer[0] & (int)((short)128)) != (int)((short)128)) {
			FNoModify = false;
		} 
		else {
			FNoModify = true;
		} 
		FOctets = size;
	}

	@Override
	public void saveToBuffer(byte[][] buffer, int[] size)
 {
		int i = 0;
		int I = 0;
		// Size query: if there is no usable buffer, or it is shorter than FOctets, only the
		// required length is reported and nothing is written. A caller can then supply a buffer of
		// that size and call again.
		if (
			(buffer[0] == null) || 
			(buffer[0].length == 0) ||
			(FOctets > size[0]) ) {
			size[0] = FOctets;
			return;
		} 
		if (!FNoModify) {
			buffer[0][0] = 0;
		} 
		else {
			buffer[0][0] = (byte)(((short)128));
		} 
		// Bytes 1 through FOctets-1 are zero-filled; for example, FOctets 3 writes zeros at
		// indexes 1 and 2.
		i = FOctets - 1;
		if (i >= 1) {
		I = 1;
		while (true) {
			buffer[0][I] = 0;
			if (I == i) {
				break;
			} 
			I++;
		};
		}
		
		size[0] = FOctets;
	}

	public void setNoModify(boolean value)
 {
		FNoModify = value;
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord record) {
			super(record);
		}

		public CreateInvoker(Object obj, String name, Class[] types) {
			super(obj, name, types);
		}

		public CreateInvoker() {
		}

		final public TElPGPKeyServerPreferencesSignatureSubpacket invoke() {
			return (TElPGPKeyServerPreferencesSignatureSubpacket)invokeObjectFunc(new Object[0]);
		}
	}
}
