package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBRIPEMD
{

	static final byte RMD_BLOCKSIZE = 64;

	static int[] RMD_K = new int[5];
	static int[] RMD_Kd = new int[5];
	static byte[] RMD_r = new byte[80];
	static byte[] RMD_rd = new byte[80];
	static byte[] RMD_s = new byte[80];
	static byte[] RMD_sd = new byte[80];

	public static final TMessageDigest160 hashRMD160(String message)
	{
		TMessageDigest160 result = new TMessageDigest160();
		hashRMD160(SBUtils.bytesOfString(message)).fpcDeepCopy(result);
		return result;
	}

	public static final TMessageDigest160 hashRMD160(byte[] buffer)
	{
		TMessageDigest160 result = new TMessageDigest160();
		hashRMD160(buffer, buffer != null ? buffer.length : 0).fpcDeepCopy(result);
		return result;
	}

	public static final TMessageDigest160 hashRMD160(byte[] buffer, int size)
	{
		TMessageDigest160 result = new TMessageDigest160();
		TRMD160Context context = new TRMD160Context();
		initializeRMD160(context);
		hashRMD160(context, buffer, size);
		finalizeRMD160(context).fpcDeepCopy(result);
		return result;
	}

	public static final void hashRMD160(TRMD160Context context, byte[] buffer)
	{
		hashRMD160(context, buffer, buffer != null ? buffer.length : 0);
	}

	public static final void hashRMD160(TRMD160Context context, byte[] buffer, int size)
	{
		long index;
		long len;
		long blocksize;

		index = 0; /* size_t */

		len = size & 0xFFFFFFFFL; /* size_t */

		while (true)
		{
			blocksize = (len - index); /* size_t */

			if ((context.BufSize + blocksize) >= (long) RMD_BLOCKSIZE)
			{
				int movesize = RMD_BLOCKSIZE - context.BufSize;
				SBBufferUtils.sbMove(buffer, (int) index, context.Buffer, context.BufSize, movesize);
				hashBlockRMD160(context, context.Buffer);
				context.MessageSizeLo += RMD_BLOCKSIZE;

				// unsigned overflow of the low size word
				if ((context.MessageSizeLo ^ 0x80000000) < (RMD_BLOCKSIZE ^ 0x80000000))
					context.MessageSizeHi++;

				index += RMD_BLOCKSIZE - context.BufSize;
				context.BufSize = 0;
			}
			else
				break;
		}

		if (index < len)
		{
			SBBufferUtils.sbMove(buffer, (int) index, context.Buffer, context.BufSize, (int) (size - index));
			context.BufSize += size - index;
		}
	}

	public static final TMessageDigest160 finalizeRMD160(TRMD160Context context)
	{
		TMessageDigest160 result = new TMessageDigest160();
		byte[] tmpstr;

		long msgsz = 0;

		msgsz += context.BufSize;
		long tmpmsgsz = (msgsz & 0xFFFFFFFFL) + (context.MessageSizeLo & 0xFFFFFFFFL);
		if (tmpmsgsz > 0xFFFFFFFFL)
		{
			context.MessageSizeHi++; // OVERFLOW!
			context.MessageSizeLo = (int) (tmpmsgsz & 0xFFFFFFFFL);
		}
		else
			context.MessageSizeLo = (int) ((context.MessageSizeLo & 0xFFFFFFFFL) + msgsz);

		tmpstr = SBBufferUtils.newByteArray(RMD_BLOCKSIZE - context.BufSize);
		SBBufferUtils.sbMove(tmpstr, 0, context.Buffer, context.BufSize, RMD_BLOCKSIZE - context.BufSize);


		if (tmpstr == null || tmpstr.length < 1)
			tmpstr = SBBufferUtils.newByteArray(1);

		tmpstr[0] = (byte) 0x80;
		SBBufferUtils.sbMove(tmpstr, 0, context.Buffer, context.BufSize, 1);


		TElDumper d = SBDumper.Dumper;
		if (d != null)
			d.getLevel().fpcOrdinal();

		if ((context.BufSize ^ 0x80000000) > (56 ^ 0x80000000))
		{
			hashBlockRMD160(context, context.Buffer);
			SBBufferUtils.zeroBytes(context.Buffer);
		}

		long lengthInBits = ((long) (context.MessageSizeLo) & 0xFFFFFFFFL) << 3;
		long lengthInBitsHigh = (context.MessageSizeHi << 3) | (context.MessageSizeLo >>> 29);
		context.Buffer[14] = (int) lengthInBits;
		context.Buffer[15] = (int) lengthInBitsHigh;

		hashBlockRMD160(context, context.Buffer);

		result.A = context.h1;
		result.B = context.h2;
		result.C = context.h3;
		result.D = context.h4;
		result.E = context.h5;
		byte[][] tmpstr2 = new byte[1][];
		ArrayHelper.fillEmpty(tmpstr2, 0);
		tmpstr2[0] = tmpstr;
		SBUtils.releaseArray(tmpstr2);
		return result;
	}

	// Compression function: five rounds of 16 steps on a left and a right line,
	// combined into the chaining values at the end.
	public static final void hashBlockRMD160(TRMD160Context context, int[] buffer)
	{
		int j;

		int a1 = context.h1;
		int a2 = context.h2;
		int a3 = context.h3;
		int a4 = context.h4;
		int a5 = context.h5;

		int a1d = context.h1;
		int a2d = context.h2;
		int a3d = context.h3;
		int a4d = context.h4;
		int a5d = context.h5;

		for (j = 0; j <= 15; j++)
		{
			int tempa = a1 + (a2 ^ a3 ^ a4) +
				buffer[RMD_r[j] & 0xFF] + RMD_K[0];

			tempa = ((tempa << (RMD_s[j] & 0xFF)) | (tempa >>> (32 - (RMD_s[j] & 0xFF)))) + a5;
			a1 = a5;
			a5 = a4;
			a4 = a3 << 10 | a3 >>> 22;
			a3 = a2;
			a2 = tempa;
			tempa = a1d + (a2d ^ (a3d | ~a4d)) +
					buffer[RMD_rd[j] & 0xFF] + RMD_Kd[0];
			tempa = ((tempa << (RMD_sd[j] & 0xFF)) | (tempa >>> (32 - (RMD_sd[j] & 0xFF)))) + a5d;
			a1d = a5d;
			a5d = a4d;
			a4d = a3d << 10 | a3d >>> 22;
			a3d = a2d;
			a2d = tempa;
		}

		for (j = 16; j <= 31; j++)
		{
			int tempa = a1 + ((a2 & a3) | (~a2 & a4)) + buffer[RMD_r[j] & 0xFF] + RMD_K[1];
			tempa = ((tempa << (RMD_s[j] & 0xFF)) | (tempa >>> (32 - (RMD_s[j] & 0xFF)))) + a5;
			a1 = a5;
			a5 = a4;
			a4 = a3 << 10| a3 >>> 22;
			a3 = a2;
			a2 = tempa;
			tempa = a1d + ((a2d & a4d) | (a3d & ~a4d)) + buffer[RMD_rd[j] & 0xFF] + RMD_Kd[1];
			tempa = ((tempa << (RMD_sd[j] & 0xFF)) | (tempa >>> (32 - (RMD_sd[j] & 0xFF)))) + a5d;
			a1d = a5d;
			a5d = a4d;
			a4d = a3d << 10 | a3d >>> 22;
			a3d = a2d;
			a2d = tempa;
		}

		for (j = 32; j <= 47; j++)
		{
			int tempa = a1 + ((a2 | ~a3) ^ a4) + buffer[RMD_r[j] & 0xFF] + RMD_K[2];
			tempa = ((tempa << (RMD_s[j] & 0xFF)) | (tempa >>> (32 - (RMD_s[j] & 0xFF)))) + a5;
			a1 = a5;
			a5 = a4;
			a4 = a3 << 10 | a3 >>> 22;
			a3 = a2;
			a2 = tempa;

			tempa = a1d + ((a2d | ~a3d) ^ a4d)
					+ buffer[RMD_rd[j] & 0xFF] + RMD_Kd[2];
			tempa = ((tempa << (RMD_sd[j] & 0xFF)) | (tempa >>> (32 - (RMD_sd[j] & 0xFF)))) + a5d;
			a1d = a5d;
			a5d = a4d;
			a4d = a3d << 10 | a3d >>> 22;
			a3d = a2d;
			a2d = tempa;
		}

		for (j = 48; j <= 63; j++)
		{
			int tempa = a1 + ((a2 & a4) | (a3 & ~a4)) + buffer[RMD_r[j] & 0xFF] + RMD_K[3];
			tempa = ((tempa << (RMD_s[j] & 0xFF)) | (tempa >>> (32 - (RMD_s[j] & 0xFF)))) + a5;
			a1 = a5;
			a5 = a4;
			a4 = a3 << 10 | a3 >>> 22;
			a3 = a2;
			a2 = tempa;
			tempa = a1d + ((a2d & a3d) | (~a2d & a4d))
					+ buffer[RMD_rd[j] & 0xFF] + RMD_Kd[3];
			tempa = ((tempa << (RMD_sd[j] & 0xFF)) | (tempa >>> (32 - (RMD_sd[j] & 0xFF)))) + a5d;
			a1d = a5d;
			a5d = a4d;
			a4d = a3d << 10 | a3d >>> 22;
			a3d = a2d;
			a2d = tempa;
		}

		for (j = 64; j <= 79; j++)
		{
			int tempa = a1 + (a2 ^ (a3 | ~a4)) + buffer[RMD_r[j] & 0xFF] + RMD_K[4];
			tempa = ((tempa << (RMD_s[j] & 0xFF)) | (tempa >>> (32 - (RMD_s[j] & 0xFF)))) + a5;
			a1 = a5;
			a5 = a4;
			a4 = a3 << 10 | a3 >>> 22;
			a3 = a2;
			a2 = tempa;
			tempa = a1d + (a2d ^ a3d ^ a4d)
					+ buffer[RMD_rd[j] & 0xFF] + RMD_Kd[4];
			tempa = ((tempa << (RMD_sd[j] & 0xFF)) | (tempa >>> (32 - (RMD_sd[j] & 0xFF)))) + a5d;
			a1d = a5d;
			a5d = a4d;
			a4d = a3d << 10 | a3d >>> 22;
			a3d = a2d;
			a2d = tempa;
		}

		int tempa = context.h2 + a3 + a4d;
		context.h2 = context.h3 + a4 + a5d;
		context.h3 = context.h4 + a5 + a1d;
		context.h4 = context.h5 + a1 + a2d;
		context.h5 = context.h1 + a2 + a3d;
		context.h1 = tempa;
	}

	public static final void initializeRMD160(TRMD160Context context)
	{
		if (context.Buffer == null || context.Buffer.length != RMD_BLOCKSIZE / 4)
			context.Buffer = SBBufferUtils.newUInt32Array(RMD_BLOCKSIZE / 4);

		context.BufSize = 0;
		context.MessageSizeLo = 0;
		context.MessageSizeHi = 0;
		context.h1 = 0x67452301;
		context.h2 = 0xefcdab89;
		context.h3 = 0x98badcfe;
		context.h4 = 0x10325476;
		context.h5 = 0xc3d2e1f0;

	}

	static {
		ArrayHelper.decodeIntArray("", RMD_K, 5);
		ArrayHelper.decodeIntArray("", RMD_Kd, 5);
		ArrayHelper.decodeByteArray(80,
				"",
				RMD_r);
		ArrayHelper.decodeByteArray(80,
				"",
				RMD_rd);
		ArrayHelper.decodeByteArray(80,
				"",
				RMD_s);
		ArrayHelper.decodeByteArray(80,
				"",
				RMD_sd);
	}
}
