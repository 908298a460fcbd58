package obnorix.Base;

import java.io.IOException;
import java.io.OutputStream;
import support.ArrayHelper;

/**
 * The key material is held in FKeyMaterial, and the encoded certificate is the first FAllSize
 * bytes of FPData. Most methods pass byte[][] and int[] one-element arrays as in/out references.
 */
public class TElX509Certificate extends TSBBaseObject {
	protected TElPublicKeyMaterial FKeyMaterial;
	protected byte[] FPData;
	protected int FAllSize;

	public final int loadKeyFromStreamPEM(TElStream stream, String password, int size) {
		byte[] buf = new byte[0];
		// A size of 0 means read everything left in the stream; otherwise the smaller of size and
		// the remaining bytes is used. For example, size 100 with 40 bytes remaining reads 40.
		int szz = (int) (size != 0 ? SBUtils.min((long) size, (long) (int) SBStreams.streamBytesRemaining(stream)) : SBStreams.streamBytesRemaining(stream));
		buf = (byte[]) ArrayHelper.resize(buf, new byte[szz], false, true);
		int result;
		try {
			if (szz <= 0) {
				// nothing to read from the stream
				result = 7427;
			} else {
				// A one-element array acts as a by-reference slot, so the callee can replace the
				// buffer. The value is copied back on the next line.
				byte[][] bufRef = new byte[1][];
				ArrayHelper.initElement(bufRef, 0);
				bufRef[0] = buf;
				SBStreams.streamRead(stream, bufRef, 0, szz);
				buf = bufRef[0];
				result = loadKeyFromBufferPEM(buf, password);
			}
		} finally {
			// This runs in finally, so the buffer is released even when loading throws.
			byte[][] releaseRef = new byte[1][];
			ArrayHelper.initElement(releaseRef, 0);
			releaseRef[0] = buf;
			SBUtils.releaseArray(releaseRef);
		}
		return result;
	}

	public final void loadKeyFromStreamPKCS15(TElStream stream, String password, int size) {
		byte[] buf = new byte[0];
		long szz = SBStreams.streamBytesRemaining(stream);
		// There is no empty-stream check here. A zero-length buffer is still read and passed to
		// the PKCS15 loader.
		buf = (byte[]) ArrayHelper.resize(buf, new byte[(int) (size != 0 ? SBUtils.min((long) (int) szz, (long) size) : szz)], false, true);
		try {
			byte[][] bufRef = new byte[1][];
			ArrayHelper.initElement(bufRef, 0);
			bufRef[0] = buf;
			// The read length comes from the allocated buffer, with 0 if it is null.
			SBStreams.streamRead(stream, bufRef, 0, buf != null ? buf.length : 0);
			buf = bufRef[0];
			loadKeyFromBufferPKCS15(buf, password);
		} finally {
			byte[][] releaseRef = new byte[1][];
			ArrayHelper.initElement(releaseRef, 0);
			releaseRef[0] = buf;
			SBUtils.releaseArray(releaseRef);
		}
	}

	public final int loadKeyFromStreamPKCS8(TElStream stream, String password, int size) {
		TElPKCS8PrivateKey key = new TElPKCS8PrivateKey();
		try {
			int result = key.loadFromStream(stream, password, size);
			// Key material is loaded only on success; any other code is returned unchanged.
			if (result == 0) {
				byte[] keyMaterial = key.getKeyMaterial();
				// This second read is used only for the length, which is 0 when the material is
				// null.
				byte[] keyMaterialForLength = key.getKeyMaterial();
				loadKeyFromBuffer(keyMaterial, 0, keyMaterialForLength != null ? keyMaterialForLength.length : 0);
			}
			return result;
		} finally {
			// The key object is freed whether loading succeeds, fails or throws.
			SBUtils.freeAndNil(new Object[]{key});
		}
	}

	public final int loadKeyFromStreamPVK(TElStream stream, String password, int size) {
		byte[] buf = new byte[0];
		int szz = (int) (size != 0 ? SBUtils.min((long) size, (long) (int) SBStreams.streamBytesRemaining(stream)) : SBStreams.streamBytesRemaining(stream));
		buf = (byte[]) ArrayHelper.resize(buf, new byte[szz], false, true);
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buf;
		SBStreams.streamRead(stream, bufRef, 0, szz);
		buf = bufRef[0];
		int result = loadKeyFromBufferPVK(buf, password);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = buf;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final boolean saveKeyToBuffer(byte[][] buffer) {
		// Any previous contents of the caller's slot are dropped before the buffer is rebuilt.
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		// a size of -1 lets the callee allocate the buffer
		boolean result = saveKeyToBuffer(bufRef, new int[]{-1});
		buffer[0] = bufRef[0];
		return result;
	}

	public final int saveKeyToBufferNET(byte[][] buffer) {
		buffer[0] = null;
		return -1;
	}

	public final int saveKeyToBufferMS(byte[][] buffer) {
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		int result = saveKeyToBufferMS(bufRef, new int[]{-1});
		buffer[0] = bufRef[0];
		return result;
	}

	public final int saveKeyToBufferPKCS8(byte[][] buffer, String password) {
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferPKCS8(bufRef, tmpsize, "");
		buffer[0] = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = buffer[0];
		int result = saveKeyToBufferPKCS8(resultRef, tmpsize, "");
		// The array is trimmed to the size reported by the second call, which may be smaller than
		// the first estimate.
		buffer[0] = (byte[]) ArrayHelper.resize(resultRef[0], new byte[tmpsize[0]], false, true);
		return result;
	}

	public final int saveKeyToBufferPVK(byte[][] buffer, String password, boolean strong) {
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferPVK(bufRef, tmpsize, password, strong);
		buffer[0] = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = buffer[0];
		int result = saveKeyToBufferPVK(resultRef, tmpsize, password, strong);
		buffer[0] = (byte[]) ArrayHelper.resize(resultRef[0], new byte[tmpsize[0]], false, true);
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[] buffer, TSBInteger size, String password) {
		// size is in/out: its value is passed as the capacity, and the callee's result is copied
		// back.
		int[] tmpsize = {size.value};
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer;
		boolean result = saveKeyToBufferPEM(bufRef, tmpsize, password);
		size.value = tmpsize[0];
		return result;
	}

	public final void saveKeyToStream(TElStream stream) {
		byte[] b = (byte[]) ArrayHelper.resize(new byte[0], new byte[0], false, true);
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBuffer(bufRef, tmpsize);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		saveKeyToBuffer(resultRef, tmpsize);
		// Only the tmpsize bytes filled by the second call are written, not the whole array.
		stream.write(resultRef[0], 0, tmpsize[0]);
	}

	public final int saveKeyToStreamMS(TElStream stream) {
		byte[] b = new byte[0];
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferMS(bufRef, tmpsize);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		int result = saveKeyToBufferMS(resultRef, tmpsize);
		b = resultRef[0];
		// Output is written only on success, but the buffer is released either way.
		if (result == 0)
			SBStreams.streamWrite(stream, b, 0, tmpsize[0]);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = b;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final int saveKeyToStreamPKCS8(TElStream stream, String password) {
		byte[] b = SBUtils.emptyArray();
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferPKCS8(bufRef, tmpsize, password);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		int result = saveKeyToBufferPKCS8(resultRef, tmpsize, password);
		b = resultRef[0];
		// Output is written only on success, but the buffer is released either way.
		if (result == 0)
			SBStreams.streamWrite(stream, b, 0, tmpsize[0]);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = b;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final int saveKeyToStreamPVK(TElStream stream, String password, boolean strong) {
		byte[] b = new byte[0];
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferPVK(bufRef, tmpsize, password, strong);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		int result = saveKeyToBufferPVK(resultRef, tmpsize, password, strong);
		b = resultRef[0];
		// Output is written only on success, but the buffer is released either way.
		if (result == 0)
			SBStreams.streamWrite(stream, b, 0, tmpsize[0]);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = b;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final void saveKeyToStreamPEM(OutputStream stream, String password) throws IOException {
		byte[] b = (byte[]) ArrayHelper.resize(new byte[0], new byte[0], false, true);
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferPEM(bufRef, tmpsize, password);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		saveKeyToBufferPEM(resultRef, tmpsize, password);
		b = resultRef[0];
		// The buffer is converted to a Java byte array before writing to the OutputStream, and
		// only tmpsize bytes are written.
		stream.write(SBUtils.byteArrayToJByteArray(b), 0, tmpsize[0]);
	}

	public final boolean saveKeyValueToBuffer(byte[][] buffer, int[] size) {
		// With no key material the result is false and size[0] is left unchanged.
		TElPublicKeyMaterial material = FKeyMaterial;
		boolean result = false;
		if (material != null) {
			byte[] privateValue;
			// Algorithm codes not listed fall to an empty value, so size[0] becomes 0 and the
			// result is true, provided size[0] was not negative.
			switch (getPublicKeyAlgorithm()) {
				case 0:
					privateValue = ((TElRSAKeyMaterial) FKeyMaterial).getPrivateExponent();
					break;
				case 4:
					privateValue = ((TElDSAKeyMaterial) FKeyMaterial).getX();
					break;
				case 6:
					privateValue = ((TElDHKeyMaterial) FKeyMaterial).getX();
					break;
				case 21:
					privateValue = ((TElECKeyMaterial) FKeyMaterial).getD();
					break;
				case 23:
					// GOST values are copied in reversed byte order, unlike the other algorithms.
					privateValue = SBBufferUtils.getReverseByteArray(((TElGOST94KeyMaterial) FKeyMaterial).getX());
					break;
				case 24:
					privateValue = SBBufferUtils.getReverseByteArray(((TElGOST2001KeyMaterial) FKeyMaterial).getD());
					break;
				default:
					privateValue = SBUtils.emptyArray();
					break;
			}
			int length = privateValue != null ? privateValue.length : 0;
			if (length > size[0]) {
				// buffer too small: report the required size only
				size[0] = length;
			} else {
				// Whenever the value fits, size[0] is lowered to its true length. For example,
				// size[0] 64 and a 32-byte value copies 32 bytes and sets size[0] to 32. buffer[0]
				// must already hold at least that many bytes.
				size[0] = length;
				SBBufferUtils.sbMove(privateValue, 0, buffer[0], 0, length);
				result = true;
			}
		}
		return result;
	}

	public final boolean saveToBuffer(byte[][] buffer) {
		buffer[0] = null;
		// A new array of exactly FAllSize bytes is built on each call, so FPData must hold at
		// least FAllSize bytes. The result is always true.
		byte[] data = buffer[0] = (byte[]) ArrayHelper.resize(null, new byte[FAllSize], false, true);
		SBBufferUtils.sbMove(FPData, 0, data, 0, FAllSize);
		return true;
	}

	public final boolean saveToBufferPEM(byte[][] buffer, String password) {
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		// a size of -1 lets the callee allocate the buffer
		boolean result = saveToBufferPEM(bufRef, new int[]{-1}, password);
		buffer[0] = bufRef[0];
		return result;
	}

	public final int saveToBufferSPC(byte[][] buffer) {
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveToBufferSPC(bufRef, tmpsize);
		buffer[0] = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = buffer[0];
		int result = saveToBufferSPC(resultRef, tmpsize);
		buffer[0] = (byte[]) ArrayHelper.resize(resultRef[0], new byte[tmpsize[0]], false, true);
		return result;
	}

	public final int saveToBufferPFX(byte[] buffer, TSBInteger size, String password, int certconfig, int keyconfig) {
		// size is in/out: its value is passed as the capacity, and the callee's result is copied
		// back.
		int[] tmpsize = {size.value};
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer;
		int result = saveToBufferPFX(bufRef, tmpsize, password, certconfig, keyconfig);
		size.value = tmpsize[0];
		return result;
	}

	public final void saveToStream(TElStream stream) {
		byte[] b = new byte[0];
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveToBuffer(bufRef, tmpsize);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		saveToBuffer(resultRef, tmpsize);
		// Only the tmpsize bytes filled by the second call are written.
		stream.write(resultRef[0], 0, tmpsize[0]);
	}

	public final void saveToStreamPEM(TElStream stream, String password) {
		// The buffer is four times FAllSize, so FAllSize 1000 gives 4000 bytes. There is no
		// size-query pass, so this single call relies on that capacity. The callee updates szRef
		// with the byte count to write.
		byte[] buf = (byte[]) ArrayHelper.resize(new byte[0], new byte[FAllSize << 2], false, true);
		int sz = buf != null ? buf.length : 0;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buf;
		int[] szRef = {sz};
		saveToBufferPEM(bufRef, szRef, password);
		buf = bufRef[0];
		SBStreams.streamWrite(stream, buf, 0, szRef[0]);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = buf;
		SBUtils.releaseArray(releaseRef);
	}

	public final int saveToStreamPFX(OutputStream stream, String password, int certconfig, int keyconfig) throws IOException {
		// default values for the two remaining parameters
		return saveToStreamPFX(stream, password, certconfig, keyconfig, 28679, 28929);
	}

	public final int saveToStreamSPC(TElStream stream) {
		byte[] b = new byte[0];
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveToBufferSPC(bufRef, tmpsize);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		int result = saveToBufferSPC(resultRef, tmpsize);
		b = resultRef[0];
		// Output is written only on success, but the buffer is released either way.
		if (result == 0)
			SBStreams.streamWrite(stream, b, 0, tmpsize[0]);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = b;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public static int detectCertFileFormat(String fileName) {
		int Result = 0;
		try {
			TElFileStream fileStream = new TElFileStream(fileName, 66);
			try {
				Result = detectCertFileFormat(TElX509Certificate.class, fileStream);
			} finally {
				// The file stream is freed even when detection throws.
				SBUtils.freeAndNil(new Object[]{fileStream});
			}
		} catch (Exception E) {
			// The exception is rethrown only when the default handler returns true; otherwise 0 is
			// returned.
			if (SBBaseClasses.defaultExceptionHandler(E, ""))
				throw rethrow(E);
		}
		return Result;
	}
}
