/*
 * Reads PKCS#7 messages and, when the content-type ordinal is 7, inflates the compressed-data
 * content into a stream or a caller buffer, recording the embedded content type in FContentType.
 * The stream form pulls decompressed bytes through a decompressing stream in 32 KB reads. The
 * buffer form loads the message from a copy of the input and calls decompressContent, which
 * gathers zlib output in FZLibSpool through the zLibOutput callback. Results are 0 on success and
 * otherwise codes such as 8196, 8198, 8222 and 8231.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElMessageDecompressor extends TElMessageProcessor
{
	byte[] FContentType;
	/**
	 * Gathers decompressed bytes across zLibOutput callbacks during one decompressContent call;
	 * emptied at its start and end.
	 */
	byte[] FZLibSpool;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Resets Canceled to false, then forwards to FOnProgress if a handler is set, which may set
	 * it.
	 */
	public final void onDecompressingStreamProgress(DestructibleObject Sender, long Total, long Current, TSBBoolean Canceled)
	{
		TSBBoolean.assign(false).fpcDeepCopy(Canceled);
        if (FOnProgress.method.method != null) { FOnProgress.invoke(this, Total, Current, Canceled); }
	}

	public final TElStream createDecompressingStream(TElPKCS7CompressedData ASource)
	{
		TElStream Result;
		Result = new TElZlibDecompressingStream(ASource);
		((TElZlibDecompressingStream)(Result)).setOnProgress(new TSBProgressEvent(this, "onDecompressingStreamProgress",
				new Class[] {DestructibleObject.class, long.class, long.class, TSBBoolean.class}));
		return Result;
	}

	/**
	 * Appends ASize bytes of ABuffer by reallocating the spool on each call; the result is always
	 * true.
	 */
	public final boolean zLibOutput(byte[] ABuffer, int ASize, DestructibleObject Sender)
	{
		boolean Result = false;
		int LLen;
		if (FZLibSpool != null)
		{
			LLen = FZLibSpool.length;
		}
		else
		{
			LLen = 0;
		}
		FZLibSpool = (byte[]) ArrayHelper.resizeArray(FZLibSpool, new byte[LLen + ASize], false, true);
		SBBufferUtils.sbMove(ABuffer, 0, FZLibSpool, LLen, ASize);
		Result = true;
		return Result;
	}

	/**
	 * Inflates the whole input into the spool, then checks the caller's capacity. AOutputBufferLen
	 * is in-out and always ends as the decompressed size. Example: 500 decompressed bytes with
	 * AOutputBufferLen 400 set it to 500, copy nothing and return false; with 600 it becomes 500
	 * and 500 bytes are copied.
	 */
	public final boolean decompressContent(byte[] AInputBuffer, byte[] AOutputBuffer, TSBInteger AOutputBufferLen) throws ClassNotFoundException
	{
		boolean Result = false;
		TZlibContext LContext = new TZlibContext();
		int LCount;
		FZLibSpool = new byte[0];
		Result = true;
		SBZlib.initializeDecompressionEx(LContext, true);
		LCount = (AInputBuffer != null) ? AInputBuffer.length : 0;
		SBZlib.decompressEx(LContext, AInputBuffer, LCount, new TSBZLibOutputFunc(this, "zLibOutput", new Class[] {byte[].class, int.class, DestructibleObject.class}), null);
		SBZlib.finalizeDecompressionEx(LContext);
		if ((TSBInteger.lower(AOutputBufferLen, (FZLibSpool != null) ? FZLibSpool.length : 0)))
		{
			TSBInteger.assign((FZLibSpool != null) ? FZLibSpool.length : 0).fpcDeepCopy(AOutputBufferLen);
			Result = false;
		}
		else
		{
			TSBInteger.assign((FZLibSpool != null) ? FZLibSpool.length : 0).fpcDeepCopy(AOutputBufferLen);
			SBBufferUtils.sbMove(FZLibSpool, 0, AOutputBuffer, 0, TSBInteger.assign(AOutputBufferLen));
		}
		// Emptying the spool keeps decompressed data from staying attached to the object between
		// calls.
		FZLibSpool = new byte[0];
		return Result;
	}

	public TElMessageDecompressor()
	{

	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Loads one message of up to ACount bytes from AInputStream and writes its decompressed
	 * content to AOutputStream. Returns 8198 when loading fails, 8222 when the content-type
	 * ordinal is not 7, otherwise 0.
	 */
	public final int decompress(TElStream AInputStream, TElStream AOutputStream, long ACount)
	{
		int Result = 0;
		boolean LProcessed;
		byte[] LBuf = new byte[0];
		int LReadCount;
		SBUtils.checkLicenseKey();
		if (1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0)
		{
			SBMessages.tickCounter();
		}
		TElPKCS7Message LMessage = new TElPKCS7Message();
		try
		{
			Result = LMessage.loadFromStream(AInputStream, (int)(ACount));
			if (Result == 0)
			{
				if (LMessage.getContentType().fpcOrdinal() == 7)
				{
					LProcessed = true;
				}
				else
				{
					LProcessed = false;
				}
				if (LProcessed)
				{
					FContentType = SBBufferUtils.cloneArray(LMessage.getCompressedData().getContentType());
					TElStream LCompressedData = null;
					try
					{
						LCompressedData = createDecompressingStream(LMessage.getCompressedData());
						LBuf = (byte[]) ArrayHelper.resizeArray(LBuf, new byte[32768], false, true);
						// The loop stops on a read of 0 bytes, taken as the end of the
						// decompressed data.
						do
						{
							LReadCount = LCompressedData.read(LBuf, 0, 32768);
							if (LReadCount > 0)
							{
								AOutputStream.write(LBuf, 0, LReadCount);
							}
						} while (LReadCount != 0);
					}
					finally
					{
						// The decompressing stream and the read buffer are released even if a
						// write to AOutputStream throws.
						Object[] v___LCompressedData = new Object[] {LCompressedData};
						SBUtils.freeAndNil(v___LCompressedData);
						LCompressedData = (TElStream)(v___LCompressedData[0]);
						byte[][] v_LBuf1 = new byte[1][];
						ArrayHelper.initArrayElements(v_LBuf1, 0);
						v_LBuf1[0] = LBuf;
						SBUtils.releaseArray(v_LBuf1);
					}
				}
				else
				{
					Result = 8222;
					Object[] v___LMessage = new Object[] {LMessage};
					SBUtils.freeAndNil(v___LMessage);
					LMessage = (TElPKCS7Message)(v___LMessage[0]);
				}
			}
			else
			{
				Result = 8198;
				Object[] v___LMessage = new Object[] {LMessage};
				SBUtils.freeAndNil(v___LMessage);
				LMessage = (TElPKCS7Message)(v___LMessage[0]);
			}
		}
		finally
		{
			Object[] v___LMessage = new Object[] {LMessage};
			SBUtils.freeAndNil(v___LMessage);
			LMessage = (TElPKCS7Message)(v___LMessage[0]);
		}
		return Result;
	}

	/**
	 * Copies InputLength bytes from InputOffset before loading the message. Load error 7715 is
	 * reported as 8231 and any other load error as 8198; a content-type ordinal other than 7 gives
	 * 8222.
	 */
	public final int decompress(byte[] AInputBuffer, int InputOffset, int InputLength, byte[] AOutputBuffer, int OutputOffset, TSBInteger AOutputBufferLen) throws ClassNotFoundException
	{
		int Result = 0;
		boolean LProcessed;
		byte[] LInputBuffer = new byte[0];
		SBUtils.checkLicenseKey();
		if (1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0)
		{
			SBMessages.tickCounter();
		}
		TElPKCS7Message LMessage = new TElPKCS7Message();
		try
		{
			LInputBuffer = (byte[]) ArrayHelper.resizeArray(LInputBuffer, new byte[InputLength], false, true);
			SBBufferUtils.sbMove(AInputBuffer, InputOffset, LInputBuffer, 0, InputLength);
			Result = LMessage.loadFromBuffer(LInputBuffer);
			if (Result == 0)
			{
				if (LMessage.getContentType().fpcOrdinal() == 7)
				{
					LProcessed = true;
				}
				else
				{
					LProcessed = false;
				}
				if (LProcessed)
				{
					FContentType = SBBufferUtils.cloneArray(LMessage.getCompressedData().getContentType());
					// LInputBuffer is reused as scratch output sized from AOutputBufferLen. When
					// decompressContent returns false the result is 8196, and AOutputBufferLen
					// then holds the size needed.
					LInputBuffer = (byte[]) ArrayHelper.resizeArray(LInputBuffer, new byte[TSBInteger.assign(AOutputBufferLen)], false, true);
					if (!(decompressContent(LMessage.getCompressedData().getCompressedContent(), LInputBuffer, AOutputBufferLen)))
					{
						Result = 8196;
					}
					else
					{
						// On success AOutputBufferLen holds the decompressed size, which is the
						// count copied at OutputOffset.
						SBBufferUtils.sbMove(LInputBuffer, 0, AOutputBuffer, OutputOffset, TSBInteger.assign(AOutputBufferLen));
						Result = 0;
					}
				}
				else
				{
					Result = 8222;
					Object[] v___LMessage = new Object[] {LMessage};
					SBUtils.freeAndNil(v___LMessage);
					LMessage = (TElPKCS7Message)(v___LMessage[0]);
				}
			}
			else
			{
				if (Result == 7715)
				{
					Result = 8231;
				}
				else
				{
					Result = 8198;
				}
				Object[] v___LMessage = new Object[] {LMessage};
				SBUtils.freeAndNil(v___LMessage);
				LMessage = (TElPKCS7Message)(v___LMessage[0]);
			}
		}
		finally
		{
			Object[] v___LMessage = new Object[] {LMessage};
			SBUtils.freeAndNil(v___LMessage);
			LMessage = (TElPKCS7Message)(v___LMessage[0]);
			byte[][] v_LInputBuffer1 = new byte[1][];
			ArrayHelper.initArrayElements(v_LInputBuffer1, 0);
			v_LInputBuffer1[0] = LInputBuffer;
			SBUtils.releaseArray(v_LInputBuffer1);
		}
		return Result;
	}

	/**
	 * Decompresses the whole AInputBuffer into AOutputBuffer, both from offset 0; a null input
	 * counts as length 0.
	 */
	public final int decompress(byte[] AInputBuffer, byte[] AOutputBuffer, TSBInteger AOutputBufferLen) throws ClassNotFoundException
	{
		int Result = 0;
		Result = decompress(AInputBuffer, 0, (AInputBuffer != null) ? AInputBuffer.length : 0, AOutputBuffer, 0, AOutputBufferLen);
		return Result;
	}

	/**
	 * Owner is not used.
	 */
	public TElMessageDecompressor(TSBBaseObject Owner)
	{
	}

	/**
	 * Content type taken from the last processed message; null until a decompress call reaches
	 * one.
	 */
	public byte[] getContentType()
	{
		return FContentType;
	}
}
