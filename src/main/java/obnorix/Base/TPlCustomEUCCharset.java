package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/** Base class for EUC charsets.
 *
 * Bytes below 0x80 are decoded with charset 0, other bytes with charset 1,
 * bytes after the 0x8E mark with charset 2 and bytes after the 0x8F mark with charset 3.
 */
public class TPlCustomEUCCharset extends TPlMixedCharset
{

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlCustomEUCCharset()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * @return number of bytes used
	 * @param unicodeValue unicode value. On error, returns the Unicode char U+FFFD
	 */
	@Override
	public int convertBufferToUCS(byte[] data, int dataRef, int size, boolean eof, int limit, final int[] unicodeValue) {
		int result = 0;
		unicodeValue[0] = 0;
		if (size <= 0) {
			unicodeValue[0] = 65533;
		}
		else {
			/** check if ASCII */
			if ((data[dataRef + 0] & 0xFF) >= 128) {
				if ((FCount > 3) && ((data[dataRef + 0] & 0xFF) == 0x8F)) { /** skip the 0x8F mark */
					int[] unicodeValueRef = new int[1];
					result = convertBufferToUCSBy(3, data, dataRef + 1, size - 1, eof, limit, unicodeValueRef);
					unicodeValue[0] = unicodeValueRef[0];
					// The mark byte is added to the count only when the sub-charset consumed
					// something. For example, a mark followed by a two-byte character returns 3,
					// and a failure returns 0.
					if (result > 0) {
						result++;
					}
				}
				else if ((FCount > 2) && ((data[dataRef + 0] & 0xFF) == 0x8E)) { /** skip the 0x8E mark */
					int[] unicodeValueRef = new int[1];
					result = convertBufferToUCSBy(2, data, dataRef + 1, size - 1, eof, limit, unicodeValueRef);
					unicodeValue[0] = unicodeValueRef[0];
					if (result > 0) {
						result++;
					}
				}
				else {
					int[] unicodeValueRef = new int[1];
					result = convertBufferToUCSBy(1, data, dataRef, size, eof, limit, unicodeValueRef);
					unicodeValue[0] = unicodeValueRef[0];
				}
			}
			else {
				int[] unicodeValueRef = new int[1];
				result = convertBufferToUCSBy(0, data, dataRef, size, eof, limit, unicodeValueRef);
				unicodeValue[0] = unicodeValueRef[0];
			}
		}
		return result;
	}

	/**
	 * @throw EPlConvError
	 */
	public int convertBufferToUCSBy(int index, byte[] data, int dataRef, int size, boolean eof, int limit, final int[] unicodeValue) {
		int result;
		unicodeValue[0] = 0;
		int[] unicodeValueRef = new int[1];
		// index must be below FCount because FCharsets is indexed directly. Callers check FCount
		// before using index 2 or 3.
		result = FCharsets[index].convertBufferToUCS(data, dataRef, size, eof, limit, unicodeValueRef);
		unicodeValue[0] = unicodeValueRef[0];
		return result;
	}

	/**
	 * @return number of bytes put in buffer
	 * @throw EPlConvError
	 */
	public int convertFromUCSBy(int index, int unicodeValue) {
		int result;
		result = FCharsets[index].convertFromUCS(unicodeValue);
		return result;
	}

	/**
	 * @return number of bytes put in buffer, -1 if no charset can encode the value
	 * @throw EPlConvError
	 */
	@Override
	public int convertFromUCS(int unicodeValue) {
		int result = 0;
		byte[] data = (byte[]) ArrayHelper.pick(new byte[0], new byte[1], false, true);
		for (int i = 0; i < FCount; i++) {
			/** skip charsets that can't encode the value; ASCII takes codes up to 127 only */
			if (!FCharsets[i].canConvert(unicodeValue) || (Integer.compareUnsigned(unicodeValue, 127) > 0 && FCharsets[i] instanceof TPlASCII)) {
				continue;
			}
			/** add mark, if any */
			if (i == 2) {
				data[0] = (byte) 0x8E;
			}
			else if (i <= 2) {
				data[0] = 0;
			}
			else {
				data[0] = (byte) 0x8F;
			}

			if ((data[0] & 0xFF) != 0) {
				getBuffer().put(data, 0, 1);
				result = 1;
			}
			/** encode unicode char with charsets[i] */
			result = result + convertFromUCSBy(i, unicodeValue);
			// Returns after the first accepting charset, counting the mark as one byte. For
			// example, a mark plus two encoded bytes gives 3.
			return result;
		}
		// -1 when no charset accepts the value.
		return -1;
	}

	/**
	 * @throw EPlConvError
	 */
	public int convertToUCSBy(int index, TElStream stream, final int[] unicodeValue) {
		int result;
		unicodeValue[0] = 0;
		int[] unicodeValueRef = new int[1];
		result = FCharsets[index].convertToUCS(stream, unicodeValueRef);
		unicodeValue[0] = unicodeValueRef[0];
		return result;
	}

	/**
	 * @return number of bytes read
	 * @throw EPlConvError
	 * @param unicodeValue unicode value. On error, returns the Unicode char U+FFFD
	 */
	@Override
	public int convertToUCS(TElStream stream, final int[] unicodeValue) {
		TSBBoolean gotByte = new TSBBoolean();
		int markChar;

		int result = 0;
		unicodeValue[0] = 0;
		/** read first byte */
		TSBBoolean.assign(false).fpcDeepCopy(gotByte);
		// The 0x8E and 0x8F marks are consumed here and the sub-charset reads what follows; if it
		// reads nothing, the mark goes back to the buffer. Any other byte is returned before the
		// sub-charset runs, so the sub-charset reads that byte itself.
		markChar = getBuffer().getByte(stream, gotByte) & 0xFF;
		if (!TSBBoolean.assign(gotByte)) {
			unicodeValue[0] = 65533;
		}
		else if (markChar >= 128) {
			if ((FCount > 3) && (markChar == 0x8F)) {
				int[] unicodeValueRef = new int[1];
				result = convertToUCSBy(3, stream, unicodeValueRef);
				unicodeValue[0] = unicodeValueRef[0];
				if (result > 0) {
					result++;
				}
				else {
					getBuffer().returnByte();
				}
			}
			else if ((FCount > 2) && (markChar == 0x8E)) {
				int[] unicodeValueRef = new int[1];
				result = convertToUCSBy(2, stream, unicodeValueRef);
				unicodeValue[0] = unicodeValueRef[0];
				if (result > 0) {
					result++;
				}
				else {
					getBuffer().returnByte();
				}
			}
			else {
				getBuffer().returnByte();
				int[] unicodeValueRef = new int[1];
				result = convertToUCSBy(1, stream, unicodeValueRef);
				unicodeValue[0] = unicodeValueRef[0];
			}
		}
		else {
			getBuffer().returnByte();
			int[] unicodeValueRef = new int[1];
			result = convertToUCSBy(0, stream, unicodeValueRef);
			unicodeValue[0] = unicodeValueRef[0];
		}
		return result;
	}

	@Override
	public int getCharsetShift(int index) {
		int result;
		result = 0;
		if (index >= 1) {
			result = 0x80;
		}
		return result;
	}

	@Override
	public String getClassNameStr() {
		return "TPlCustomEUCCharset";
	}

	/**
	 * <b>It's class reference</b>
	 */
	public static boolean allowSerializationData(Class obj) {
		return TPlMixedCharset.allowSerializationData(obj);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class obj) {
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(obj);
	}

	public static final class ClassMethodCall extends VirtualClassMethodInvoker {
		public ClassMethodCall(MethodRecord mr) { super(mr); }
		public ClassMethodCall(Object obj, String name, Class[] params) { super(obj, name, params); }
		public ClassMethodCall() { super(); }
		public final TPlCustomEUCCharset invoke() {
			return (TPlCustomEUCCharset) invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * <b>It's class reference</b>
	 */
	public static TPlCustomEUCCharset create(Class obj) {
		ClassMethodCall m = new ClassMethodCall();
		new ClassMethodCall(obj, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(m);
		return m.invoke();
	}

	public static TPlCustomEUCCharset create__fpcvirtualclassmethod__(Class obj) {
		final TPlCustomEUCCharset ret = new TPlCustomEUCCharset();
		return ret;
	}

}
