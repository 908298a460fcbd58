package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.EventSender;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The library's general unit: object and array release helpers, byte/string conversions, byte
 * order helpers, the global lock and object registry, and the licence gate. Buffer, date and
 * string helpers that stand in SBBufferUtils, SBDateUtils and SBStrUtils are handed on to those.
 *
 * The licence gate: setLicenseKey runs the key through the SwS processing units (LicenseInfoReader,
 * SwsRsaDecryptUnit, SwsPayloadDecryptUnit, LicenseValidationUnit, ...), which work on a stack of
 * SwsRecord entries. Only a key that every unit accepts sets the licence; checkLicenseKey refuses
 * every gated call until then.
 */
public final class SBUtils
{
	private SBUtils() {}

	public static final int SB_INTARRAY_DEF_CAPACITY = 16;
	public static final int SB_INTARRAY_DEF_CAPACITY_STEP = 16;

	// ---------------------------------------------------------------- release helpers

	/** Destroys the object held in holder[0] and clears the slot. */
	public static void freeAndNil(Object[] holder)
	{
		if (holder == null || holder.length == 0)
			return;
		Object o = holder[0];
		holder[0] = null;
		if (o instanceof EventSender)
			((EventSender) o).Destroy();
	}

	public static void freeAndNil(Object o)
	{
		if (o instanceof Object[])
			freeAndNil((Object[]) o);
		else if (o instanceof EventSender)
			((EventSender) o).Destroy();
	}

	/** Leaves an empty array of the same kind in holder[0]; the old one may still be another holder's, so it is not wiped. */
	public static void releaseArray(Object[] holder)
	{
		releaseArray(holder, false);
	}

	private static void wipeArray(Object[] holder)
	{
		if (holder == null || holder.length == 0)
			return;
		Object a = holder[0];
		if (a instanceof byte[])
		{
			java.util.Arrays.fill((byte[]) a, (byte) 0);
			holder[0] = new byte[0];
		}
		else if (a instanceof int[])
		{
			java.util.Arrays.fill((int[]) a, 0);
			holder[0] = new int[0];
		}
		else if (a instanceof long[])
		{
			java.util.Arrays.fill((long[]) a, 0L);
			holder[0] = new long[0];
		}
		else if (a instanceof char[])
		{
			java.util.Arrays.fill((char[]) a, (char) 0);
			holder[0] = new char[0];
		}
		else if (a != null && a.getClass().isArray())
			holder[0] = java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), 0);
	}

	/** Leaves an empty array of the same kind in holder[0], wiping the old one first when zeroize is set. */
	public static void releaseArray(Object[] holder, boolean zeroize)
	{
		if (zeroize)
		{
			wipeArray(holder);
			return;
		}
		if (holder == null || holder.length == 0)
			return;
		Object a = holder[0];
		if (a != null && a.getClass().isArray())
			holder[0] = java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), 0);
	}

	/** Wipes the array held in holder[index] and leaves an empty one of the same kind. */
	public static void releaseArray(Object[] holder, int index)
	{
		Object[] single = {holder[index]};
		releaseArray(single);
		holder[index] = single[0];
	}

	/** Wipes the array's content in place. */
	public static void releaseArray(byte[] a)
	{
		if (a != null)
			java.util.Arrays.fill(a, (byte) 0);
	}

	public static void releaseArray(int[] a)
	{
		if (a != null)
			java.util.Arrays.fill(a, 0);
	}

	public static void releaseArray(long[] a)
	{
		if (a != null)
			java.util.Arrays.fill(a, 0L);
	}

	public static void releaseArray(char[] a)
	{
		if (a != null)
			java.util.Arrays.fill(a, (char) 0);
	}

	public static void releaseArrays(Object... arrays)
	{
		for (Object a : arrays)
		{
			if (a instanceof byte[])
				releaseArray((byte[]) a);
			else if (a instanceof Object[])
				releaseArray((Object[]) a);
		}
	}

	/** Clears the string held in holder[0]. */
	public static void releaseString(String[] holder)
	{
		if (holder != null && holder.length > 0)
			holder[0] = "";
	}

	public static void releaseString(Object[] holder)
	{
		if (holder != null && holder.length > 0)
			holder[0] = (holder[0] instanceof AnsiString || holder instanceof AnsiString[]) ? new AnsiString() : "";
	}

	public static void releaseString(String s)
	{
	}

	public static void releaseString(AnsiString s)
	{
		if (s != null)
			java.util.Arrays.fill(s.data, (byte) 0);
	}

	// ---------------------------------------------------------------- empty values

	public static byte[] emptyArray()
	{
		return new byte[0];
	}

	public static byte[] emptyByteArray()
	{
		return new byte[0];
	}

	public static AnsiString emptyAnsiString()
	{
		return new AnsiString();
	}

	public static Date emptyDateTime()
	{
		return SBDateUtils.emptyDateTime();
	}

	public static void setDateTimeArrayLength(Date[][] holder, int length)
	{
		Date[] old = holder[0] == null ? new Date[0] : holder[0];
		holder[0] = java.util.Arrays.copyOf(old, length);
	}

	// ---------------------------------------------------------------- strings and bytes

	public static byte[] bytesOfString(String s)
	{
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	public static String stringOfBytes(byte[] b)
	{
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	public static String stringOfBytes(byte[] b, int offset, int count)
	{
		return b == null ? "" : new String(b, offset, count, StandardCharsets.UTF_8);
	}

	public static AnsiString ansiStringOfString(String s)
	{
		return AnsiString.fromString(s == null ? "" : s);
	}

	public static AnsiString ansiStringOfBytes(byte[] b)
	{
		return new AnsiString(b == null ? new byte[0] : b.clone());
	}

	public static byte[] bytesOfAnsiString(AnsiString s)
	{
		return s == null ? new byte[0] : s.data.clone();
	}

	public static String stringOfAnsiString(AnsiString s)
	{
		return s == null ? "" : new String(s.data, StandardCharsets.ISO_8859_1);
	}

	/** UTF-16LE bytes of s. */
	public static byte[] wideBytesOf(String s)
	{
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_16LE);
	}

	public static String wideStringOf(byte[] b)
	{
		return b == null ? "" : new String(b, StandardCharsets.UTF_16LE);
	}

	public static char[] byteArrayToCharArray(byte[] b)
	{
		char[] r = new char[b == null ? 0 : b.length];
		for (int i = 0; i < r.length; i++)
			r[i] = (char) (b[i] & 0xff);
		return r;
	}

	public static byte[] byteArrayToJByteArray(byte[] b)
	{
		return b;
	}

	public static byte[] jByteArrayToByteArray(byte[] b)
	{
		return b;
	}

	public static TByteArrayConst createByteArrayConst(AnsiString s)
	{
		return TByteArrayConst.assign(s == null ? new byte[0] : s.data);
	}

	public static TByteArrayConst createByteArrayConst(byte[] b)
	{
		return TByteArrayConst.assign(b);
	}

	public static TByteArrayConst createByteArrayConst(String s)
	{
		return TByteArrayConst.assign(s);
	}

	public static int constLength(TByteArrayConst c)
	{
		byte[] b = TByteArrayConst.assign_2(c);
		return b == null ? 0 : b.length;
	}

	public static int getLength(byte[] b)
	{
		return b == null ? 0 : b.length;
	}

	public static int getLength(String s)
	{
		return s == null ? 0 : s.length();
	}

	public static byte[] getBytesStr(String s)
	{
		return bytesOfString(s);
	}

	public static byte[] getBytesUTF8Str(String s)
	{
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] getBytesASCIIStr(String s)
	{
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.US_ASCII);
	}

	public static byte[] getBytesUTF16LEStr(String s)
	{
		return wideBytesOf(s);
	}

	public static byte[] getBytesUTF16Str(String s)
	{
		return wideBytesOf(s);
	}

	public static String getStringUTF8(byte[] b, int offset, int count)
	{
		return b == null ? "" : new String(b, offset, count, StandardCharsets.UTF_8);
	}

	public static String getStringASCII(byte[] b, int offset, int count)
	{
		return b == null ? "" : new String(b, offset, count, StandardCharsets.US_ASCII);
	}

	public static String getStringUTF16LE(byte[] b, int offset, int count)
	{
		return b == null ? "" : new String(b, offset, count, StandardCharsets.UTF_16LE);
	}

	public static String getStringUTF16BE(byte[] b, int offset, int count)
	{
		return b == null ? "" : new String(b, offset, count, StandardCharsets.UTF_16BE);
	}

	public static String getStringUTF16(byte[] b, int offset, int count)
	{
		return getStringUTF16LE(b, offset, count);
	}

	public static String getStringUTF32LE(byte[] b, int offset, int count)
	{
		return b == null ? "" : new String(b, offset, count, java.nio.charset.Charset.forName("UTF-32LE"));
	}

	public static String stringOfChar(char c, int count)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
			sb.append(c);
		return sb.toString();
	}

	/** Copies count characters of source, from the 1-based index start, into dest from destIndex. */
	public static void strCopyTo(String source, int start, char[] dest, int destIndex, int count)
	{
		source.getChars(start - 1, start - 1 + count, dest, destIndex);
	}

	public static String intToHex(int value, int digits)
	{
		String s = Integer.toHexString(value).toUpperCase(java.util.Locale.ROOT);
		while (s.length() < digits)
			s = "0" + s;
		return s;
	}

	public static String intToHex(long value, int digits)
	{
		String s = Long.toHexString(value).toUpperCase(java.util.Locale.ROOT);
		while (s.length() < digits)
			s = "0" + s;
		return s;
	}

	public static String sbBoolToStr(boolean b)
	{
		return b ? "True" : "False";
	}

	public static String sbBoolToStr(TSBBoolean b)
	{
		return sbBoolToStr(b != null && b.value);
	}

	public static String sbBoolToYesNo(boolean b)
	{
		return b ? "Yes" : "No";
	}

	public static boolean sbStrToBool(String s)
	{
		return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1"));
	}

	// ---------------------------------------------------------------- numbers and byte order

	public static int min(int a, int b) { return Math.min(a, b); }
	public static long min(long a, long b) { return Math.min(a, b); }
	public static double min(double a, double b) { return Math.min(a, b); }
	public static int max(int a, int b) { return Math.max(a, b); }
	public static long max(long a, long b) { return Math.max(a, b); }
	public static double max(double a, double b) { return Math.max(a, b); }

	public static short swapUInt16(short v) { return Short.reverseBytes(v); }
	public static int swapUInt16(int v) { return ((v & 0xff) << 8) | ((v >>> 8) & 0xff); }
	public static int swapUInt32(int v) { return Integer.reverseBytes(v); }
	public static long swapUInt32(long v) { return Integer.reverseBytes((int) v) & 0xffffffffL; }
	public static int swapInt32(int v) { return Integer.reverseBytes(v); }
	public static long swapInt64(long v) { return Long.reverseBytes(v); }
	public static int swapSomeInt(int v) { return Integer.reverseBytes(v); }

	/** Reads a big-endian 16-bit value at offset. */
	public static int swapUInt16(byte[] b, int offset)
	{
		return ((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff);
	}

	/** Writes v big-endian at offset. */
	public static void swapUInt16(int v, byte[] b, int offset)
	{
		b[offset] = (byte) (v >>> 8);
		b[offset + 1] = (byte) v;
	}

	/** Writes v big-endian at index[0] of holder[0] and moves index[0] past it. */
	public static void swapUInt16(short v, byte[][] holder, int[] index)
	{
		swapUInt16(v & 0xffff, holder[0], index[0]);
		index[0] += 2;
	}

	/** Leaves in holder[0] the two bytes of v, big-endian. */
	public static void swapUInt16(short v, byte[][] holder)
	{
		holder[0] = new byte[2];
		swapUInt16(v & 0xffff, holder[0], 0);
	}

	public static int swapUInt32(byte[] b, int offset)
	{
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}

	public static void swapUInt32(int v, byte[] b, int offset)
	{
		b[offset] = (byte) (v >>> 24);
		b[offset + 1] = (byte) (v >>> 16);
		b[offset + 2] = (byte) (v >>> 8);
		b[offset + 3] = (byte) v;
	}

	/** Writes v big-endian at index[0] of holder[0] and moves index[0] past it. */
	public static void swapUInt32(int v, byte[][] holder, int[] index)
	{
		swapUInt32(v, holder[0], index[0]);
		index[0] += 4;
	}

	public static void swapUInt32(long v, byte[] b, int offset)
	{
		swapUInt32((int) v, b, offset);
	}

	/** Reverses the byte order of each 32-bit word of holder[0]. */
	public static void swapBigEndianDWords(byte[][] holder)
	{
		byte[] b = holder[0].clone();
		for (int i = 0; i + 3 < b.length; i += 4)
		{
			byte t = b[i]; b[i] = b[i + 3]; b[i + 3] = t;
			t = b[i + 1]; b[i + 1] = b[i + 2]; b[i + 2] = t;
		}
		holder[0] = b;
	}

	/** Big-endian bytes of v. */
	public static byte[] getBytes32(int v)
	{
		byte[] b = new byte[4];
		swapUInt32(v, b, 0);
		return b;
	}

	public static byte[] getBytes32(long v)
	{
		return getBytes32((int) v);
	}

	public static byte[] getBytes64(long v)
	{
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
			b[i] = (byte) (v >>> (56 - 8 * i));
		return b;
	}

	public static short getInt16(byte[] b, int offset)
	{
		return (short) swapUInt16(b, offset);
	}

	/** The little-endian 32 bits at offset, as the PVK header, the RSA2 blob magic and setByte read them. */
	public static int getInt32(byte[] b, int offset)
	{
		return SBBufferUtils.getDWordFromByteArrayLE(b, offset);
	}

	/** The big-endian 32 bits at offset, unsigned in the bits of an int. */
	public static int getUInt32(byte[] b, int offset)
	{
		return swapUInt32(b, offset);
	}

	public static long getInt64(byte[] b, int offset)
	{
		long r = 0;
		for (int i = 0; i < 8; i++)
			r = (r << 8) | (b[offset + i] & 0xff);
		return r;
	}

	/** Writes v big-endian into b at offset. */
	public static void placeIntToByteArray(byte[][] holder, int offset, int v)
	{
		swapUInt32(v, holder[0], offset);
	}

	public static void placeIntToByteArray(byte[] b, int offset, int v)
	{
		swapUInt32(v, b, offset);
	}

	public static byte[] getByteArrayFromByte(byte v)
	{
		return SBBufferUtils.getByteArrayFromByte(v);
	}

	public static byte[] getByteArrayFromInt64LE(long v)
	{
		return SBBufferUtils.getByteArrayFromInt64LE(v);
	}

	// ---------------------------------------------------------------- handed on to other units

	public static byte[] cloneArray(byte[] a) { return SBBufferUtils.cloneArray(a); }
	public static byte[] cloneArray(byte[] a, int offset, int length) { return SBBufferUtils.cloneArray(a, offset, length); }
	public static byte[] cloneArray(TByteArrayConst a) { return SBBufferUtils.cloneArray(a); }
	public static int[] cloneArray(int[] a) { return SBBufferUtils.cloneArray(a); }
	public static String[] cloneArray(String[] a) { return SBBufferUtils.cloneArray(a); }
	public static boolean compareContent(byte[] a, byte[] b) { return SBBufferUtils.compareContent(a, b); }
	public static boolean compareContent(byte[] a, TByteArrayConst b) { return SBBufferUtils.compareContent(a, b); }
	public static boolean compareContent(TByteArrayConst a, byte[] b) { return SBBufferUtils.compareContent(a, b); }
	public static boolean compareContent(String a, String b) { return SBBufferUtils.compareContent(a, b); }
	public static boolean compareMem(byte[] a, byte[] b) { return SBBufferUtils.compareMem(a, b); }
	public static boolean compareMem(byte[] a, int offsA, byte[] b, int offsB, int count) { return SBBufferUtils.compareMem(a, offsA, b, offsB, count); }
	public static byte[] sbConcatArrays(byte[] a, byte[] b) { return SBBufferUtils.sbConcatArrays(a, b); }
	public static byte[] sbConcatArrays(byte[] a, byte[] b, byte[] c) { return SBBufferUtils.sbConcatArrays(a, b, c); }
	public static byte[] sbConcatArrays(byte[] a, byte[] b, byte[] c, byte[] d) { return SBBufferUtils.sbConcatArrays(a, b, c, d); }
	public static byte[] sbConcatArrays(byte a, byte[] b) { return SBBufferUtils.sbConcatArrays(a, b); }
	public static byte[] sbConcatArrays(byte[] a, byte b) { return SBBufferUtils.sbConcatArrays(a, b); }
	public static void sbMove(byte[] src, int srcOffset, byte[] dst, int dstOffset, int count) { SBBufferUtils.sbMove(src, srcOffset, dst, dstOffset, count); }
	public static void sbMove(Object src, int srcOffset, Object dst, int dstOffset, int count) { SBBufferUtils.sbMove(src, srcOffset, dst, dstOffset, count); }
	public static void fillChar(byte[] b, int count, byte value, int offset) { SBBufferUtils.fillChar(b, count, value, offset); }
	public static void fillChar(int[] b, int count, int value, int offset) { SBBufferUtils.fillChar(b, count, value, offset); }
	public static byte[] streamToBuffer(TElStream stream) { return streamToBuffer(stream, 0); }
	public static String dateTimeToString(Date d) { return SBDateUtils.dateTimeToString(d); }
	public static Date utcNow() { return SBDateUtils.utcNow(); }
	public static Date now() { return SBDateUtils.now(); }
	public static long getTickCount() { return SBDateUtils.getTickCount(); }
	public static int tickDiff(int start, int end) { return SBDateUtils.tickDiff(start, end); }

	/** Reads count bytes of stream from its current position (all that remain for count <= 0). */
	public static byte[] streamToBuffer(TElStream stream, long count)
	{
		long remaining = stream.getSize() - stream.getPosition();
		int n = (int) ((count <= 0 || count > remaining) ? remaining : count);
		byte[] b = new byte[n];
		int read = 0;
		while (read < n)
		{
			int r = stream.read(b, read, n - read);
			if (r <= 0)
				break;
			read += r;
		}
		return read == n ? b : java.util.Arrays.copyOf(b, read);
	}

	/** The same for a Java stream: count bytes, or all to its end for count <= 0. */
	public static byte[] streamToBuffer(java.io.InputStream stream, long count)
	{
		try
		{
			if (count <= 0)
				return stream.readAllBytes();
			return stream.readNBytes((int) count);
		}
		catch (java.io.IOException e)
		{
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** The digest size, in bits, of a hash or MAC algorithm id (as the built-in hash function computes it); -1 for an unknown id. */
	public static int getDigestSizeBits(int algorithm)
	{
		switch (algorithm)
		{
			case 28938: case 28959: case 29456: case 29460: return 32;
			case 29457: return 64;
			case 29458: return 96;
			case 28930: case 28931: case 28947: case 29446: case 29459: case 29462: case 29467: return 128;
			case 28929: case 28937: case 28948: case 28951: case 29441: case 29447: case 29468: case 29471: return 160;
			case 28935: case 28943: case 28949: case 29442: case 29463: case 29469: return 224;
			case 28932: case 28940: case 28946: case 28950: case 28952: case 28955: case 28957: case 29443: case 29464: case 29470: case 29472: return 256;
			case 28939: return 288;
			case 28933: case 28944: case 28953: case 29444: case 29465: case 29473: return 384;
			case 28934: case 28941: case 28945: case 28954: case 28956: case 28958: case 29445: case 29466: case 29474: return 512;
			case 29182: return 0;
			default: return -1;
		}
	}

	public static int getDigestSizeBytes(int algorithm)
	{
		return getDigestSizeBits(algorithm) >> 3;
	}

	/** The digest of data with SHA-256. */
	public static byte[] eatAndDigest(byte[] data)
	{
		try
		{
			return java.security.MessageDigest.getInstance("SHA-256").digest(data);
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- GUIDs

	public static String generateGUID()
	{
		return "{" + java.util.UUID.randomUUID().toString().toUpperCase(java.util.Locale.ROOT) + "}";
	}

	/** The 16 bytes of a "{XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}" GUID, first three fields little-endian. */
	public static byte[] guidToByteArray(String guid)
	{
		String h = guid.replace("{", "").replace("}", "").replace("-", "");
		byte[] raw = SBEncoding.base16DecodeString(h);
		byte[] r = raw.clone();
		r[0] = raw[3]; r[1] = raw[2]; r[2] = raw[1]; r[3] = raw[0];
		r[4] = raw[5]; r[5] = raw[4];
		r[6] = raw[7]; r[7] = raw[6];
		return r;
	}

	/** The GUID whose 16 bytes b holds, first three fields little-endian (the inverse of guidToByteArray). */
	public static java.util.UUID bytesToGUID(byte[] b)
	{
		byte[] raw = b.clone();
		raw[0] = b[3]; raw[1] = b[2]; raw[2] = b[1]; raw[3] = b[0];
		raw[4] = b[5]; raw[5] = b[4];
		raw[6] = b[7]; raw[7] = b[6];
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++)
		{
			if (i == 4 || i == 6 || i == 8 || i == 10)
				sb.append('-');
			sb.append(intToHex(raw[i] & 0xff, 2));
		}
		return java.util.UUID.fromString(sb.toString());
	}

	// ---------------------------------------------------------------- environment

	public static boolean fileExists(String name)
	{
		return name != null && new java.io.File(name).isFile();
	}

	public static boolean isWindowsOS()
	{
		return System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).startsWith("windows");
	}

	public static long getCurrentThreadID()
	{
		return Thread.currentThread().getId();
	}

	/** The file the global dumper writes to, from the SB_DUMPER_FILE environment setting. */
	public static String getDumperFilename()
	{
		String s = System.getenv("SB_DUMPER_FILE");
		return s == null ? "" : s;
	}

	// ---------------------------------------------------------------- global lock and objects

	static final ReentrantLock G_GlobalLock = new ReentrantLock();
	static final java.util.List<Object> G_GlobalObjects = new java.util.ArrayList<Object>();

	public static void acquireGlobalLock()
	{
		G_GlobalLock.lock();
	}

	public static void releaseGlobalLock()
	{
		G_GlobalLock.unlock();
	}

	/** Keeps obj until the library is finalized. */
	public static void registerGlobalObject(Object obj)
	{
		synchronized (G_GlobalObjects)
		{
			if (obj != null && !G_GlobalObjects.contains(obj))
				G_GlobalObjects.add(obj);
		}
	}

	public static void registerGlobalObject(Object obj, int order, Object finalizer)
	{
		registerGlobalObject(obj);
	}

	public static void unregisterGlobalObject(Object obj)
	{
		synchronized (G_GlobalObjects)
		{
			G_GlobalObjects.remove(obj);
		}
	}

	// ---------------------------------------------------------------- the licence gate

	/** The embedded licence keys. None ships with this build, so no key can be decoded. */
	static final String SB_SWS_PUB = "";
	static final String SB_SWS_PUB_SK = "";
	static final String SB_SWS_SK = "";
	static final String SwSConfigString = "";
	/** The product the component layer names in its licence records. */
	public static final String SB_CNX_PROD = "";
	/** Longest time, in ticks, that a key's validation may take. */
	static final long SwSTimeoutMillis = 10000;
	/** The session id the flag-check units compare with, chosen at start. */
	static int G_SwSID = new java.security.SecureRandom().nextInt();

	public static Object G_NeoExchangeIntf = null;
	public static NeoExchangeState G_NeoExchangeState = null;

	static String G_LicenseKey = "";
	static boolean G_LicenseKeySet = false;
	static TElSwSLicenseInformation G_License = new TElSwSLicenseInformation();

	public static TElSwSLicenseInformation swSGetLicense()
	{
		return G_License;
	}

	public static String getRuntimeKey()
	{
		return G_LicenseKey;
	}

	/**
	 * Runs key through the SwS processing units. The licence is set only when the chain ends in
	 * the accepting state; any other end leaves it unset.
	 */
	public static void setLicenseKey(String key)
	{
		acquireGlobalLock();
		try
		{
			G_LicenseKey = key == null ? "" : key;
			G_LicenseKeySet = false;
			G_License = new TElSwSLicenseInformation();
			if (G_LicenseKey.length() == 0)
				return;
			ArrayList stack = new ArrayList();
			swSPushByteArray(stack, bytesOfString(G_LicenseKey.trim()));
			int op = SWS_OP_START;
			int steps = 0;
			while (op != SWS_OP_ACCEPT && SWS_UNITS.containsKey(op) && steps++ < 64)
				op = invokeSwSProcessingUnit(op, stack);
			G_LicenseKeySet = (op == SWS_OP_ACCEPT) && (G_License.FValidationFailures == 0);
		}
		catch (RuntimeException e)
		{
			G_LicenseKeySet = false;
		}
		finally
		{
			releaseGlobalLock();
		}
	}

	/** Each key goes first through the key reader, then decryption, then the licence checks. */
	static final int SWS_OP_START = 1;
	/** LicenseValidationUnit's result when every check passed. */
	static final int SWS_OP_ACCEPT = 13;
	/** The units by name, loaded when a key is set, so that this unit does not depend on the ciphers they use. */
	static final java.util.Map<Integer, String> SWS_UNITS = new java.util.HashMap<Integer, String>();
	static
	{
		SWS_UNITS.put(SWS_OP_START, "obnorix.Base.SwsRsaDecryptUnit");
		SWS_UNITS.put(38, "obnorix.Base.SwsPayloadDecryptUnit");
		SWS_UNITS.put(0xE, "obnorix.Base.SwsLicenseInfoStoreUnit");
		SWS_UNITS.put(0xA, "obnorix.Base.LicenseValidationUnit");
	}

	/** Runs the processing unit registered for op on stack and returns the next op. */
	public static int invokeSwSProcessingUnit(int op, ArrayList stack)
	{
		String name = SWS_UNITS.get(op);
		if (name == null)
			return 0;
		Class cls;
		try
		{
			cls = Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			return 0;
		}
		TElSwSBaseProcessingUnit unit = TElSwSBaseProcessingUnit.create(cls);
		try
		{
			return unit.process(stack);
		}
		finally
		{
			unit.Destroy();
		}
	}

	public static boolean swSLicenseKeySet()
	{
		return G_LicenseKeySet;
	}

	/** Refuses the call unless a valid licence key has been set. */
	public static void checkLicenseKey()
	{
		if (!G_LicenseKeySet)
			throw new EElLicenseError("License key is not set or is not valid. Please call SetLicenseKey() with a valid license key before using the components.");
	}

	public static boolean swSPackageIncluded(int pkg)
	{
		return G_LicenseKeySet && G_License.FIncludedPackages.firstIndexOf(pkg) >= 0 && G_License.FExcludedPackages.firstIndexOf(pkg) < 0;
	}

	/** 1 for a full licence, 0 otherwise. */
	public static int getTimeLen()
	{
		return G_LicenseKeySet ? 1 : 0;
	}

	/** Days left of a time-limited licence; 0 without one. */
	public static int getRemainingDays()
	{
		if (!G_LicenseKeySet || SBDateUtils.isEmptyDateTime(G_License.FUseToTime))
			return 0;
		long ms = G_License.FUseToTime.getTime() - System.currentTimeMillis();
		return ms <= 0 ? 0 : (int) (ms / 86400000L);
	}

	public static void swSPushInteger(ArrayList stack, long value)
	{
		SwsRecord r = new SwsRecord();
		r.FVI = value;
		stack.add_2(r);
	}

	public static long swSPopInteger(ArrayList stack)
	{
		return swSPop(stack).FVI;
	}

	public static void swSPushByteArray(ArrayList stack, byte[] value)
	{
		SwsRecord r = new SwsRecord();
		r.FVA = value == null ? new byte[0] : value;
		stack.add_2(r);
	}

	public static byte[] swSPopByteArray(ArrayList stack)
	{
		byte[] b = swSPop(stack).FVA;
		return b == null ? new byte[0] : b;
	}

	public static void swSPushString(ArrayList stack, String value)
	{
		SwsRecord r = new SwsRecord();
		r.FVS = value == null ? "" : value;
		stack.add_2(r);
	}

	public static String swSPopString(ArrayList stack)
	{
		String s = swSPop(stack).FVS;
		return s == null ? "" : s;
	}

	/** The top record; an empty stack counts as a validation failure and yields an empty record. */
	static SwsRecord swSPop(ArrayList stack)
	{
		if (stack.getCount() == 0)
		{
			G_License.FValidationFailures |= 1L;
			return new SwsRecord();
		}
		SwsRecord r = (SwsRecord) stack.getItem(stack.getCount() - 1);
		stack.removeAt(stack.getCount() - 1);
		return r;
	}

	/** Copies every record of source onto dest, bottom first. */
	public static void swSCopyStack(ArrayList source, ArrayList dest)
	{
		for (int i = 0; i < source.getCount(); i++)
		{
			SwsRecord r = new SwsRecord();
			r.assign((SwsRecord) source.getItem(i));
			dest.add_2(r);
		}
	}

	public static void swSClearStack(ArrayList stack)
	{
		stack.clear();
	}

	/** Big-endian seconds since 1970 in the first 8 bytes (fewer bytes read as a shorter number). */
	public static Date swSDecodeTimestamp(byte[] b)
	{
		if (b == null || b.length == 0)
			return SBDateUtils.emptyDateTime();
		long v = 0;
		for (int i = 0; i < Math.min(8, b.length); i++)
			v = (v << 8) | (b[i] & 0xff);
		return new Date(v * 1000L);
	}

	/** The bytes of b summed into 32 bits, rotating left one bit before each byte. */
	static long swSChecksum(byte[] b)
	{
		long sum = 0;
		for (int i = 0; i < (b == null ? 0 : b.length); i++)
			sum = ((sum << 1) | (sum >>> 31)) + (b[i] & 0xff) & 0xffffffffL;
		return sum;
	}

	/** 4 big-endian bytes: the checksum of source followed by the UTF-8 bytes of ln. */
	public static byte[] swSCalculateInnerChecksum(byte[] source, String ln)
	{
		return getBytes32(swSChecksum(sbConcatArrays(source == null ? new byte[0] : source, getBytesUTF8Str(ln == null ? "" : ln))));
	}

	/** 8 bytes: the checksum of source, then the checksum of source followed by the first. */
	public static byte[] swSCalculateOuterChecksum(byte[] source)
	{
		byte[] b = source == null ? new byte[0] : source;
		byte[] first = getBytes32(swSChecksum(b));
		return sbConcatArrays(first, getBytes32(swSChecksum(sbConcatArrays(b, first))));
	}

	// ---------------------------------------------------------------- text: members the text, buffer and hash units call

	public static byte[] bytesOfString(AnsiString s)
	{
		return bytesOfAnsiString(s);
	}

	/** The big-endian 64 bits at offset. */
	public static long swapInt64(byte[] b, int offset)
	{
		return getInt64(b, offset);
	}

	public static byte[] getByteArrayFromDWordLE(int v) { return SBBufferUtils.getByteArrayFromDWordLE(v); }
	public static byte[] getByteArrayFromDWordBE(int v) { return SBBufferUtils.getByteArrayFromDWordBE(v); }
	public static byte[] digestToByteArray256(TMessageDigest256 digest) { return SBBufferUtils.digestToByteArray256(digest); }

	/** A copy of count bytes of b from offset. */
	public static byte[] byteArrayToJByteArray(byte[] b, int offset, int count)
	{
		return SBBufferUtils.cloneArray(b, offset, count);
	}

	// ---------------------------------------------------------------- cert: members the certificate, CMS and DC units call

	/** Hidden constant the DC message code hashes into its key (blank in this tree, like the SwS strings above). */
	static final String SB_C7 = "";

	public static byte[] getC7()
	{
		return bytesOfString(SB_C7);
	}
	// --- ssh: members the SSH and SFTP units call ---

	/** The bytes of a byte-array constant as a string. */
	public static String stringOfBytes(TByteArrayConst b)
	{
		return stringOfBytes(b.Data);
	}

	// --- zipoff (ZIP, Office): members their units call ---

	/** The 16 bytes of the GUID, first three fields little-endian, as compound files and XPS store them. */
	public static byte[] guidToByteArray(java.util.UUID guid)
	{
		return guidToByteArray(guid.toString());
	}

	/** Clears the string held in holder[0]; the flag (wipe the old value) adds nothing for Java strings. */
	public static void releaseString(String[] holder, boolean wipe)
	{
		releaseString(holder);
	}

	// --- pgp: members the PGP units call ---

	/** Clears the string a TSBString holds. */
	public static void releaseString(TSBString s)
	{
		if (s != null)
			s.value = "";
	}
}
