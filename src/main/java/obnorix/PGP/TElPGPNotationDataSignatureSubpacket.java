/*
 * Represents a signature subpacket of type 20 that carries a name/value pair and a human-readable
 * flag, and converts it to and from its raw body. The body starts with four flag bytes: only bit
 * 0x80 of the first is used, and the other three must be zero. Next come two big-endian 16-bit
 * lengths for the name and the value, then the UTF-8 name and the UTF-8 value. loadFromBuffer
 * validates and decodes this layout into the fields. saveToBuffer encodes the fields back,
 * reporting only the needed size when the buffer is missing or too small.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPNotationDataSignatureSubpacket extends TElPGPSignatureSubpacket {
	
	String FName;
	String FValue;
	boolean FHumanReadable;

	@Override
	public void assign(DestructibleObject source) {
		super.assign(source);
		if (!(source instanceof TElPGPNotationDataSignatureSubpacket)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		TElPGPNotationDataSignatureSubpacket lsrc = (TElPGPNotationDataSignatureSubpacket)source;
		FHumanReadable = lsrc.FHumanReadable;
		FName = SBStrUtils.copy(lsrc.FName);
		FValue = SBStrUtils.copy(lsrc.FValue);
	}

	@Override
	public void assignTo(DestructibleObject target) {
		if (!(target instanceof TElPGPNotationDataSignatureSubpacket)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		((TElPGPNotationDataSignatureSubpacket)target).assign(this);
	}



	public TElPGPNotationDataSignatureSubpacket() {
		// Empty name and value give the minimal 8-byte body with both lengths zero.
		FName = "";
		FValue = "";
	}

	/**
	 * Builds an invoker for create__fpcvirtualclassmethod__ bound to cls, copies it into result
	 * and invokes it, casting the returned object to this type.
	 */
	public static TElPGPNotationDataSignatureSubpacket create(Class cls) {
		TElPGPNotationDataSignatureSubpacket.CreateInvoker result;
		result = new TElPGPNotationDataSignatureSubpacket.CreateInvoker();
		new TElPGPNotationDataSignatureSubpacket.CreateInvoker(
				cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
			.fpcDeepCopy(result);
		return result.invoke();
	}

	
	public static TElPGPNotationDataSignatureSubpacket create__fpcvirtualclassmethod__(Class c) {
		return new TElPGPNotationDataSignatureSubpacket();
	}

	static {
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {

{
		// Each string goes through releaseString in a one-element array, and the returned value is
		// stored back into its field.
		String[] t  = new String[1];
		ArrayHelper.initStrings(t, 0);
		t[0] = FName;
		SBUtils.releaseString(t);
		FName = t[0];
	}

{
		String[] t  = new String[1];
		ArrayHelper.initStrings(t, 0);
		t[0] = FValue;
		SBUtils.releaseString(t);
		FValue = t[0];
	}
		super.Destroy();
	}

	public boolean getHumanReadable() {
		return FHumanReadable;
	}

	public String getName() {
		return FName;
	}

	@Override
	public byte getPacketType()
 {
		byte result = 0;
		result = (byte)20;
		return result;
	}

	public String getValue() {
		return FValue;
	}

	@Override
	public void loadFromBuffer(byte[] buffer, int size)
 {
		byte[] nameBuf = new byte[0];
		byte[] valueBuf = new byte[0];
		int nameLen = 0;
		int valueLen = 0;
		// 8 bytes is the fixed part, made of the flag bytes and the two lengths; anything shorter
		// cannot hold them.
		if (size < 8) {
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
		} 
		if ((buffer[0] & (int)((short)128)) != (int)((short)128)) {
			FHumanReadable = false;
		} 
		else {
			FHumanReadable = true;
		} 
		// A set bit anywhere in bytes 1 to 3 rejects the subpacket.
		if (((int)((int)(buffer[1] & 0xff) | (int)(buffer[2] & 0xff)) | (int)(buffer[3] & 0xff)) != (int)((short)0)) {
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
		} 
		// Lengths are big-endian; for example, bytes 0x01 0x02 give 258.
		nameLen = (int)(buffer[4] & 0xff) << (int)(8) | (int)(buffer[5] & 0xff);
		valueLen = (int)(buffer[6] & 0xff) << (int)(8) | (int)(buffer[7] & 0xff);
		// Name and value must fit after the 8-byte prefix. For example, nameLen 3 and valueLen 4
		// need size 15, with the name at 8..10 and the value at 11..14. Trailing bytes beyond that
		// are not rejected.
		if (nameLen + valueLen + 8 > size) {
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
		} 

		{
			byte[] tmp1 = new byte[nameLen];
			nameBuf = (byte[])ArrayHelper.resize(nameBuf, tmp1, false, true);
		}
		
		SBBufferUtils.sbMove(buffer, 8, nameBuf, 0, nameLen);
		FName = SBStrUtils.utf8ToStr(nameBuf);

		{
			byte[] tmp2 = new byte[valueLen];
			valueBuf = (byte[])ArrayHelper.resize(nameBuf, tmp2, false, true);
		}
		
		// The value starts immediately after the name, at offset nameLen + 8.
		SBBufferUtils.sbMove(buffer, nameLen + 8, valueBuf, 0, valueLen);
		FValue = SBStrUtils.utf8ToStr(valueBuf);

{
			byte[][] t  = new byte[1][];
			ArrayHelper.initByteArrays(t, 0);
			t[0] = valueBuf;
			SBUtils.releaseArray(t);
		}
	}

	@Override
	public void saveToBuffer(byte[][] buffer, int[] size)
 {
		byte[] b = new byte[0];
		int lNameL = 0;
		int lValL = 0;
		try {
			// Both strings are encoded here only to measure them; they are encoded again further
			// down for copying.
			b = SBStrUtils.strToUTF8(FName);
			{
				lNameL = b != null ? b.length : 0;
			}
			
			b = SBStrUtils.strToUTF8(FValue);
			{
				lValL = b != null ? b.length : 0;
			}
			
			// For example, a 3-byte name and a 4-byte value need 15 bytes.
			int lNeedSize  = lNameL + 8 + lValL;
			// Size query: if there is no usable buffer or it is too small, only size[0] is set and
			// nothing is written.
			if (
				(buffer[0] == null) || 
				(buffer[0].length == 0) ||
				(size[0] < lNeedSize) ) {
				size[0] = lNeedSize;
				return;
			} 
			// Each length is stored in two bytes, so 65535 is the largest value that fits.
			if (lNameL > 65535) {
				throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
			} 
			if (lValL > 65535) {
				throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
			} 
			// Only bit 0x80 of the first flag byte can be set; the next three flag bytes are
			// written as zero.
			if (!FHumanReadable) {
				buffer[0][0] = 0;
			} 
			else {
				buffer[0][0] = (byte)(((short)128));
			} 
			buffer[0][1] = 0;
			buffer[0][2] = 0;
			buffer[0][3] = 0;
			buffer[0][4] = (byte)(((lNameL >>> 8) & 0xff));
			buffer[0][5] = (byte)((lNameL & 0xff));
			buffer[0][6] = (byte)(((lValL >>> 8) & 0xff));
			buffer[0][7] = (byte)((lValL & 0xff));
			b = SBStrUtils.strToUTF8(FName);
			SBBufferUtils.sbMove(b, 0, buffer[0], 8, lNameL);
			b = SBStrUtils.strToUTF8(FValue);
			SBBufferUtils.sbMove(b, 0, buffer[0], 8 + lNameL, lValL);
			size[0] = lNameL + 8 + lValL;
		}
		finally {
			// At this point b holds the last encoded string, the value bytes, which are released
			// here.
			byte[][] t  = new byte[1][];
			ArrayHelper.initByteArrays(t, 0);
			t[0] = b;
			SBUtils.releaseArray(t);
		}
	}

	public void setHumanReadable(boolean value) {
		FHumanReadable = value;
	}

	public void setName(String value) {
		FName = value;
	}

	public void setValue(String value) {
		FValue = value;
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

		final public TElPGPNotationDataSignatureSubpacket invoke() {
			return (TElPGPNotationDataSignatureSubpacket)invokeObjectFunc(new Object[0]);
		}
	}
}
