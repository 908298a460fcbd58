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

		if ((context.BufSize ^ 0x80000000) >= (56 ^ 0x80000000))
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
		ArrayHelper.decodeIntArray("\u0000\u0000\u5a82\u7999\u6ed9\ueba1\u8f1b\ubcdc\ua953\ufd4e", RMD_K, 5);
		ArrayHelper.decodeIntArray("\u50a2\u8be6\u5c4d\ud124\u6d70\u3ef3\u7a6d\u76e9\u0000\u0000", RMD_Kd, 5);
		ArrayHelper.decodeByteArray(80,
				"\u0001\u0203\u0405\u0607\u0809\u0a0b\u0c0d\u0e0f\u0704\u0d01\u0a06\u0f03\u0c00\u0905\u020e\u0b08\u030a\u0e04\u090f\u0801\u0207\u0006\u0d0b\u050c\u0109\u0b0a\u0008\u0c04\u0d03\u070f\u0e05\u0602\u0400\u0509\u070c\u020a\u0e01\u0308\u0b06\u0f0d",
				RMD_r);
		ArrayHelper.decodeByteArray(80,
				"\u050e\u0700\u0902\u0b04\u0d06\u0f08\u010a\u030c\u060b\u0307\r\u050a\u0e0f\u080c\u0409\u0102\u0f05\u0103\u070e\u0609\u0b08\u0c02\u0a00\u040d\u0806\u0401\u030b\u0f00\u050c\u020d\u0907\u0a0e\u0c0f\u0a04\u0105\u0807\u0602\u0d0e\u0003\u090b",
				RMD_rd);
		ArrayHelper.decodeByteArray(80,
				"\u0b0e\u0f0c\u0508\u0709\u0b0d\u0e0f\u0607\u0908\u0706\u080d\u0b09\u070f\u070c\u0f09\u0b07\u0d0c\u0b0d\u0607\u0e09\u0d0f\u0e08\u0d06\u050c\u0705\u0b0c\u0e0f\u0e0f\u0908\u090e\u0506\u0806\u050c\u090f\u050b\u0608\u0d0c\u050c\u0d0e\u0b08\u0506",
				RMD_s);
		ArrayHelper.decodeByteArray(80,
				"\u0809\u090b\u0d0f\u0f05\u0707\u080b\u0e0e\u0c06\u090d\u0f07\u0c08\u090b\u0707\u0c07\u060f\u0d0b\u0907\u0f0b\u0806\u060e\u0c0d\u050e\u0d0d\u0705\u0f05\u080b\u0e0e\u060e\u0609\u0c09\u0c05\u0f08\u0805\u0c09\u0c05\u0e06\u080d\u0605\u0f0d\u0b0b",
				RMD_sd);
	}
}
