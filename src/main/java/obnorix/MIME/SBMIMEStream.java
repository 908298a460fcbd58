package obnorix.MIME;

import app.crypto.support.AnsiString;

import obnorix.Base.TElStream;

/**
 * Stream helpers of the MIME unit: copying strings and streams into a stream at its current
 * position. Each returns the number of bytes written.
 */
public final class SBMIMEStream
{
	static final int CopyBufferSize = 65536;

	/**
	 * Writes count bytes of s from the 1-based startIndex; a negative count writes to the end.
	 */
	public static final long writeStringToStream(AnsiString s, TElStream stream, long startIndex, long count)
	{
		return writeStringToStream(s == null ? null : s.data, stream, startIndex - 1, count);
	}

	/**
	 * Writes count bytes of s from the 0-based startIndex; a negative count writes to the end.
	 */
	public static final long writeStringToStream(byte[] s, TElStream stream, long startIndex, long count)
	{
		int len = s == null ? 0 : s.length;
		if (startIndex < 0)
			startIndex = 0;
		if (count < 0 || startIndex + count > len)
			count = len - startIndex;
		if (count <= 0)
			return 0;
		stream.write(s, (int) startIndex, (int) count);
		return count;
	}

	/**
	 * Writes s as UTF-16 with the low byte first, the layout of TWideStringMIMEStream.
	 */
	public static final long writeWideStringToStream(String s, TElStream stream)
	{
		if (s == null || s.length() == 0)
			return 0;
		byte[] buf = new byte[s.length() * 2];
		for (int i = 0; i < s.length(); i++)
		{
			buf[i * 2] = (byte) s.charAt(i);
			buf[i * 2 + 1] = (byte) (s.charAt(i) >>> 8);
		}
		stream.write(buf, 0, buf.length);
		return buf.length;
	}

	/**
	 * Copies count bytes from source's current position into dest; a negative count copies up
	 * to source's end. Stops early when source runs out.
	 */
	public static final long writeStreamToStream(TElStream source, TElStream dest, long count)
	{
		long remaining = count < 0 ? source.getLength() - source.getPosition() : count;
		byte[] buf = new byte[(int) Math.max(1, Math.min(CopyBufferSize, remaining))];
		long result = 0;
		while (remaining > 0)
		{
			int read = source.read(buf, 0, (int) Math.min(buf.length, remaining));
			if (read <= 0)
				break;
			dest.write(buf, 0, read);
			result += read;
			remaining -= read;
		}
		return result;
	}

	public static final void seekStreamToEnd(TElStream stream)
	{
		stream.setPosition(stream.getLength());
	}
}
