package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/** Base class for charsets that convert a byte pair and delegate to a base charset.
 *
 * To be inherited from.
 */
public class TPlConvertingCharset extends TPlCharset
{
	/** Base charset the converted bytes are passed to */
	protected TPlCharset fBase;

	static {
		fpc_init_typed_consts_helper();
	}

	public TPlConvertingCharset()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	@Override
	public String getClassNameStr() {
		return "TPlConvertingCharset";
	}

	/**
	 * <b>It's class reference</b>
	 */
	public static boolean allowSerializationData(Class obj) {
		return TPlCharset.allowSerializationData(obj);
	}

	public static boolean allowSerializationData__fpcvirtualclassmethod__(Class obj) {
		return TPlCharset.allowSerializationData__fpcvirtualclassmethod__(obj);
	}

	public static final class ClassMethodCall extends VirtualClassMethodInvoker {
		public ClassMethodCall(MethodRecord mr) { super(mr); }
		public ClassMethodCall(Object obj, String name, Class[] params) { super(obj, name, params); }
		public ClassMethodCall() { super(); }
		public final TPlConvertingCharset invoke() {
			return (TPlConvertingCharset) invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * <b>It's class reference</b>
	 */
	public static TPlConvertingCharset create(Class obj) {
		ClassMethodCall m = new ClassMethodCall();
		// The factory method is found by its name string, so renaming
		// create__fpcvirtualclassmethod__ breaks this lookup.
		new ClassMethodCall(obj, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(m);
		return m.invoke();
	}

	public static TPlConvertingCharset create__fpcvirtualclassmethod__(Class obj) {
		final TPlConvertingCharset ret = new TPlConvertingCharset();
		return ret;
	}

	/**
	 * @return the class of the base charset
	 */
	public Class getBaseCharsetClass() {
		// Subclasses must override this; the base version reports an abstract error.
		SBChSConvBase.abstractError(getClass().getName(), "GetBaseCharsetClass");
		return null;
	}

	@Override
	public void initOnCreate(int mode) {
		// fBase exists only after mode 0 or 1, and setBuffer and every conversion method below use
		// it. The base itself is always initialised with mode 0.
		if ((mode == 0) || (mode == 1)) {
			fBase = TPlCharset.create(getBaseCharsetClass());
			fBase.initOnCreate(0);
		}
	}

	@Override
	public boolean canConvert(int code) {
		return fBase.canConvert(code);
	}

	/**
	 * Subclasses override convertFrom and convertTo to remap a byte pair in place. A negative
	 * value in either slot marks the pair as unconvertible.
	 */
	public void convertFrom(int[] topByte, int[] bottomByte) {
		SBChSConvBase.abstractError(getClass().getName(), "ConvertFrom");
	}

	public void convertTo(int[] topByte, int[] bottomByte) {
		SBChSConvBase.abstractError(getClass().getName(), "ConvertTo");
	}

	/**
	 * @return number of bytes put in buffer, -1 if the value can't be converted
	 * @throw EPlConvError
	 */
	@Override
	public int convertFromUCS(int unicodeValue) {
		int topByte;
		int bottomByte;

		int result = fBase.convertFromUCS(unicodeValue);
		// Only two-byte results are remapped; one-byte output and -1 pass through. The bottom byte
		// was written last, so it is revoked first. On failure both bytes stay removed and -1 is
		// returned.
		if (result == 2) {
			/** revoke bytes, convert top/bottom bytes, put them back */
			int[] bottomByteRef = { fBuffer.revokeByte() & 0xFF };
			int[] topByteRef = { fBuffer.revokeByte() & 0xFF };
			convertFrom(topByteRef, bottomByteRef);
			topByte = topByteRef[0];
			bottomByte = bottomByteRef[0];
			if ((topByte < 0) || (bottomByte < 0)) {
				result = -1;
			}
			else {
				fBuffer.putByte((byte) (topByte & 0xFF));
				fBuffer.putByte((byte) (bottomByte & 0xFF));
			}
		}
		return result;
	}

	/**
	 * @return number of bytes read
	 * @throw EPlConvError
	 * @param unicodeValue unicode value. On error, returns the Unicode char U+FFFD
	 */
	@Override
	public int convertToUCS(TElStream stream, int[] unicodeValue) {
		TSBBoolean gotByte = new TSBBoolean();
		int topByte;
		int bottomByte;
		int count;

		int result = 0;
		unicodeValue[0] = 0;
		/** try to get top byte */
		TSBBoolean.assign(false).fpcDeepCopy(gotByte);
		unicodeValue[0] = 65533;
		int firstByte = getBuffer().getByte(stream, gotByte) & 0xFF;
		// Two bytes are needed. If only one is available it goes back to the buffer, and the
		// result is 0 with U+FFFD.
		if (TSBBoolean.assign(gotByte)) {
			/** try to get bottom byte */
			int secondByte = getBuffer().getByte(stream, gotByte) & 0xFF;
			if (!TSBBoolean.assign(gotByte)) {
				getBuffer().returnByte();
			}
			else {
				/** now convert top and bottom bytes */
				int[] topByteRef = { firstByte };
				int[] bottomByteRef = { secondByte };
				convertTo(topByteRef, bottomByteRef);
				topByte = topByteRef[0];
				bottomByte = bottomByteRef[0];
				if ((topByte >= 0) && (bottomByte >= 0)) {
					/** put the converted bytes back for the base charset */
					getBuffer().returnByte((byte) (bottomByte & 0xFF));
					getBuffer().returnByte((byte) (topByte & 0xFF));
					int[] unicodeValueRef = new int[1];
					count = fBase.convertToUCS(stream, unicodeValueRef);
					unicodeValue[0] = unicodeValueRef[0];
					// When the base fails, the converted pair is read off again so the original
					// bytes can be restored; the caller then sees 0 bytes read.
					if (unicodeValue[0] == 65533) {
						getBuffer().getByte(stream, gotByte);
						getBuffer().getByte(stream, gotByte);
					}
				}
				else {
					unicodeValue[0] = 65533;
					count = 0;
				}
				if (unicodeValue[0] != 65533) {
					result = count;
				}
				else {
					/** restore the original bytes */
					getBuffer().returnByte((byte) secondByte);
					getBuffer().returnByte((byte) firstByte);
				}
			}
		}
		return result;
	}

	@Override
	public void setBuffer(IPlConvBuffer buffer) {
		super.setBuffer(buffer);
		// The base must share this buffer: convertFromUCS revokes bytes the base wrote, and
		// convertToUCS returns bytes for the base to read.
		fBase.setBuffer(buffer);
	}

	/**
	 * @return number of bytes used
	 */
	@Override
	public int convertBufferToUCS(byte[] data, int dataRef, int size, boolean eof, int limit, final int[] unicodeValue) {
		byte[] dataTemp = new byte[2];
		int topByte;
		int bottomByte;
		int count;

		int result = 0;
		unicodeValue[0] = 0;
		// Fewer than two bytes never decode here, even when eof is set.
		if (size <= 1) {
			unicodeValue[0] = 65533;
		}
		else {
			/** now convert top and bottom bytes */
			int[] topByteRef = { data[dataRef] & 0xFF };
			int[] bottomByteRef = { data[dataRef + 1] & 0xFF };
			convertTo(topByteRef, bottomByteRef);
			topByte = topByteRef[0];
			bottomByte = bottomByteRef[0];
			if ((topByte >= 0) && (bottomByte >= 0)) {
				/** build temp buffer to be passed to base charset */
				dataTemp[0] = (byte) (topByte & 0xFF);
				dataTemp[1] = (byte) (bottomByte & 0xFF);
				int[] unicodeValueRef = new int[1];
				// The base gets only the converted pair, with eof true. Anything other than
				// consuming both bytes counts as a failure.
				count = fBase.convertBufferToUCS(dataTemp, 0, 2, true, limit, unicodeValueRef);
				unicodeValue[0] = unicodeValueRef[0];
				if (count == 2) {
					result = count;
				}
				else {
					unicodeValue[0] = 65533;
				}
			}
			else {
				unicodeValue[0] = 65533;
			}
		}
		return result;
	}

}
