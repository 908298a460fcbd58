/*
 * Offers static helpers that read and write a TElStream in exact amounts, raising "Stream read
 * error" or "Stream write error" when fewer bytes than requested move, and passing size queries
 * straight to the stream.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElNativeStreamHelper extends DestructibleObject
{

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Nothing is written for len 0 or below. Any exception, including the checked one raised here,
	 * leaves through sneakyThrow without a throws clause.
	 */
	public static void writeBuffer(Class __class, TElStream stream, byte[] buff, int offset, int len)
	{
		try
		{
			if (len > 0)
			{
				if (writeEx(__class, stream, buff, offset, len) != len)
				{
					throw new Exception("Stream write error");
				}
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	public static long getSize(Class __class, TElStream stream)
	{
		return stream.getLength();
	}

	public static void setSize(Class __class, TElStream stream, long newSize)
	{
		stream.setLength(newSize);
	}

	public static void readBuffer(Class __class, TElStream stream, byte[] buff, int len)
		throws Exception {
		readBuffer(__class, stream, buff, 0, len);
	}

	public static void readBuffer(Class __class, TElStream stream, byte[] buff, int offset, int len)
		throws Exception {
		if (len > 0)
		{
			// A single read call must deliver all len bytes; a shorter result is reported as
			// failure.
			if (stream.read(buff, offset, len) != len)
			{
				throw new Exception("Stream read error");
			}
		}
	}

	/**
	 * Counts written bytes as the change in position; for example, 100 before and 164 after gives
	 * 64.
	 */
	public static int writeEx(Class __class, TElStream stream, byte[] buff, int offset, int len)
	{
		int result;
		{
			long cp; //Int64
			cp = stream.getPosition();
			stream.write(buff, offset, len);
			result = (int) (stream.getPosition() - cp);
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
