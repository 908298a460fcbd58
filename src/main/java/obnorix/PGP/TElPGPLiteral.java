/*
 * Holds a literal data packet (type 11): a format byte, a file name, a timestamp, then the body
 * streamed through the base class. The header layout is byte 0 format, byte 1 name length n, n
 * bytes of UTF-8 name, then four bytes of big-endian timestamp. saveDeterminedPart builds that
 * header in FBuffer from the fields. loadHeader parses the same layout from FBuffer once enough
 * bytes are present. It passes any bytes past the header to doWrite, empties FBuffer and fires
 * FOnHeaderProcessed.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;

public class TElPGPLiteral extends TElPGPStreamingEntity {
	
	/**
	 * Stored as UTF-8 behind a single length byte in the header.
	 */
	protected String FFilename;
	protected boolean FTextMode;
	/**
	 * Converted to and from the 32-bit packet timestamp through SBPGPUtils.
	 */
	protected Date FTimestamp;

	@Override
	public void assign(DestructibleObject source) {
		super.assign(source);
		if (!(source instanceof TElPGPLiteral)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		TElPGPLiteral lsrc = (TElPGPLiteral)source;
		FFilename = lsrc.FFilename;
		FTextMode = lsrc.FTextMode;
		FTimestamp = lsrc.FTimestamp;
	}

	@Override
	public void assignTo(DestructibleObject target) {
		if (!(target instanceof TElPGPLiteral)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		((TElPGPLiteral)target).assign(this);
	}



	public TElPGPLiteral() {
		// Base-class packet type field; 11 is also the only value isValidType accepts.
		FPacketType = 11;
		FTextMode = false;
	}

	/**
	 * Builds an invoker for create__fpcvirtualclassmethod__ bound to cls, copies it into result
	 * and invokes it, casting the returned object to this type.
	 */
	public static TElPGPLiteral create(Class cls) {
		TElPGPLiteral.CreateInvoker result;
		result = new TElPGPLiteral.CreateInvoker();
		new TElPGPLiteral.CreateInvoker(
				cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
			.fpcDeepCopy(result);
		return result.invoke();
	}

	
	public static TElPGPLiteral create__fpcvirtualclassmethod__(Class c) {
		return new TElPGPLiteral();
	}

	static {
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {

{
		// releaseString works on a one-element array; its result is written back to FFilename.
		String[] t  = new String[1];
		ArrayHelper.initStrings(t, 0);
		t[0] = FFilename;
		SBUtils.releaseString(t);
		FFilename = t[0];
	}
		super.Destroy();
	}

	/**
	 * Empty, because every field of this packet is read in loadHeader.
	 */
	@Override
	public void bodyLoaded() {
	}

	public String getFilename() {
		return FFilename;
	}

	public boolean getTextMode() {
		return FTextMode;
	}

	public Date getTimestamp() {
		return FTimestamp;
	}

	@Override
	public boolean isValidType(byte ptype) {
		return (ptype & 0xff) == 11;
	}

	@Override
	public boolean loadHeader() {
		byte[] data = new byte[0];
		// A false result means the header is not complete yet, and nothing has been taken out of
		// FBuffer.
		if (FBuffer == null) {
			return false;
		} 
		if (FBuffer.length < 2) {
			return false;
		} 
		try {

			// Only 116 selects text mode; any other value, including the 98 that
			// saveDeterminedPart writes, gives binary.
			if ((FBuffer[0] & 0xff) != 116) {
				FTextMode = false;
			} 
			else {
				FTextMode = true;
			} 
			int len = FBuffer[1] & 0xff;
			int lbufLen = FBuffer != null ? FBuffer.length : 0;
			// Requires 2 prefix bytes, n name bytes and 4 timestamp bytes. For example, n = 5
			// needs at least 11 bytes, and the body then starts at offset 11.
			if (len + 6 > lbufLen) {
				return false;
			} 

			{
				byte[] tmp1 = new byte[len];
				data = (byte[])ArrayHelper.resize(data, tmp1, false, true);
			}
			
			SBBufferUtils.sbMove(FBuffer, 2, data, 0, len);
			FFilename = SBStrUtils.utf8ToStr(data);

			{
				// big-endian 32-bit timestamp following the file name
				byte[] a = FBuffer;
				int offset = len;
				FTimestamp = SBPGPUtils.timestampToDateTime((a[offset + 3] & 0xff) << 16 | (a[offset + 2] & 0xff) << 24 | (a[offset + 4] & 0xff) << 8 | a[offset + 5] & 0xff);
			}

			{
				int lbufLen2 = FBuffer != null ? FBuffer.length : 0;
				// Any bytes after the header, possibly none, are passed on as body data before
				// FBuffer is emptied, so they are not parsed a second time.
				doWrite(FWriteUserData, FBuffer, len + 6, lbufLen2 - 6 - len);
				FBuffer = new byte[0];
				TNotifyEvent event = FOnHeaderProcessed;
				// The event fires only when a handler method is assigned.
				if (event.method.method != null) {
					event.invoke(this);
				}
			}
			return true;
		}
		finally {
			// Runs in finally, so data is also released on the too-short false return.
			byte[][] t  = new byte[1][];
			ArrayHelper.initByteArrays(t, 0);
			t[0] = data;
			SBUtils.releaseArray(t);
		}
	}

	@Override
	public void saveDeterminedPart() {
		byte[] data = new byte[0];
		try {
			data = SBStrUtils.strToUTF8(FFilename);
			// The length is masked to one byte to match the single length field at FBuffer[1].
			int len = (data != null ? data.length : 0) & 0x000000ff;
			// Header size is len + 6: format byte, length byte, name and four timestamp bytes. A
			// 5-byte name gives an 11-byte header.
			FBuffer = (byte[])ArrayHelper.resize(FBuffer, new byte[len + 6], false, true);
			if (!FTextMode) {
				FBuffer[0] = 98;
			} 
			else {
				FBuffer[0] = 116;
			} 
			FBuffer[1] = (byte)((len));
			SBBufferUtils.sbMove(data, 0, FBuffer, 2, len);
			int arg = SBPGPUtils.dateTimeToTimestamp(FTimestamp);
			// Written most significant byte first, the order in which loadHeader reads it back.
			FBuffer[len + 2] = (byte)((((arg >>> 24)) & 0xff));
			FBuffer[len + 3] = (byte)((((arg >>> 16)) & 0xff));
			FBuffer[len + 4] = (byte)((((arg >>> 8)) & 0xff));
			FBuffer[len + 5] = (byte)((arg & 0xff));
		}
		finally {
			byte[][] t  = new byte[1][];
			ArrayHelper.initByteArrays(t, 0);
			t[0] = data;
			SBUtils.releaseArray(t);
		}
	}

	public void setFilename(String value) {
		FFilename = value;
	}

	public void setTextMode(boolean value)  {
		FTextMode = value;
	}

	public void setTimestamp(Date value) {
		FTimestamp = value;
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

		final public TElPGPLiteral invoke() {
			return (TElPGPLiteral)invokeObjectFunc(new Object[0]);
		}
	}
}
