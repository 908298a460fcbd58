/*
 * Produces PKCS#7 compressed-data messages from a stream or a byte buffer, using the compression
 * level, content type, fragment size and undefined-size flag held in fields. The stream form wraps
 * the input in a compressing stream, so compression happens as the message is saved. The buffer
 * forms compress the whole input up front in compressContent and hand the result to the message.
 * compressContent caches the last input and its compressed bytes, so repeating the same input
 * skips the work. Progress from the compressing stream is routed through
 * onCompressingStreamProgress to the processor's own progress event.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElMessageCompressor extends TElMessageProcessor
{
	/**
	 * Passed to the zlib routines; 6 by default.
	 */
	int FCompressionLevel;
	int FFragmentSize;
	byte[] FContentType;
	boolean FUseUndefSize;
	/**
	 * Cache for compressContent: the last input, copied byte for byte, and its compressed output,
	 * compared on the next call.
	 */
	byte[] FContentToCompress;
	byte[] FCompressedContent;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * A null AContent is treated as empty, and the level argument is what the zlib context is
	 * initialised with.
	 */
	public final void compressContent(byte[] AContent, int ACompressionLevel)
	{
		TZlibContext LContext = new TZlibContext();
		int LInCount;
		byte[] LOutBuffer = new byte[0];
		byte[][] LOutBufferPtr = new byte[1][];
		byte[] LOutBuffer1 = new byte[0];
		byte[][] LOutBuffer1Ptr = new byte[1][];
		int LOutCount;
		int LOutCount1;
		int[] LOutCountPtr = new int[1];

		if (AContent != null)
		{
			LInCount = AContent.length;
		}
		else
		{
			LInCount = 0;
		}
		// Returns early when the cached compressed output is non-empty and the input matches the
		// cached input byte for byte, leaving FCompressedContent as it is.
		if ((FCompressedContent != null) && (FCompressedContent.length > 0) && ((FContentToCompress != null) ? FContentToCompress.length : 0) == LInCount && (SBBufferUtils.compareMem(AContent, 0, FContentToCompress, 0, LInCount)))
		{
			return;
		}
		FContentToCompress = (byte[]) ArrayHelper.resizeArray(FContentToCompress, new byte[LInCount], false, true);
		SBBufferUtils.sbMove(AContent, 0, FContentToCompress, 0, LInCount);
		// Output space is the input length plus a fifth of it plus 128; for example, 1000 input
		// bytes give 1328. compressEx writes into this space and reports how many bytes it used.
		FCompressedContent = (byte[]) ArrayHelper.resizeArray(FCompressedContent, new byte[LInCount / 5 + LInCount + 128], false, true);
		LOutCount = (FCompressedContent != null) ? FCompressedContent.length : 0;
		SBZlib.initializeCompressionEx(LContext, ACompressionLevel, -13);
		ArrayHelper.initArrayElements(LOutBufferPtr, 0);
		// One-element arrays serve as in-out parameters: compressEx may replace the buffer and
		// returns the produced count through LOutCountPtr.
		LOutBufferPtr[0] = FCompressedContent;
		LOutCountPtr[0] = LOutCount;
		SBZlib.compressEx(LContext, AContent, LInCount, LOutBufferPtr, LOutCountPtr, false);
		LOutBuffer = LOutBufferPtr[0];
		LOutCount = LOutCountPtr[0];
		FCompressedContent = LOutBuffer;
		// The finalize step gets a separate buffer sized to the space left after the compressEx
		// output. Its bytes are appended at LOutCount, and the array is then trimmed to the total.
		LOutBuffer1 = (byte[]) ArrayHelper.resizeArray(LOutBuffer1, new byte[((FCompressedContent != null) ? FCompressedContent.length : 0) - LOutCount], false, true);
		LOutCount1 = (LOutBuffer1 != null) ? LOutBuffer1.length : 0;
		ArrayHelper.initArrayElements(LOutBuffer1Ptr, 0);
		LOutBuffer1Ptr[0] = LOutBuffer1;
		LOutCountPtr[0] = LOutCount1;
		SBZlib.finalizeCompressionEx(LContext, LOutBuffer1Ptr, LOutCountPtr);
		LOutBuffer1 = LOutBuffer1Ptr[0];
		LOutCount1 = LOutCountPtr[0];
		SBBufferUtils.sbMove(LOutBuffer1, 0, FCompressedContent, LOutCount, LOutCount1);
		FCompressedContent = (byte[]) ArrayHelper.resizeArray(FCompressedContent, new byte[LOutCount + LOutCount1], false, true);
		ArrayHelper.initArrayElements(LOutBuffer1Ptr, 0);
		LOutBuffer1Ptr[0] = LOutBuffer1;
		SBUtils.releaseArray(LOutBuffer1Ptr);
	}

	/**
	 * The returned stream is freed by compress after saving, and its progress event is bound to
	 * onCompressingStreamProgress.
	 */
	public final TElStream createCompressingStream(TElStream AInputStream, long ACount)
	{
		TElStream Result;
		// Compresses on the fly while the message reads ACount bytes (0: all that remain) from AInputStream.
		Result = new TElZlibCompressingStream(AInputStream, FCompressionLevel, ACount);
		((TElZlibCompressingStream)(Result)).setOnProgress(new TSBProgressEvent(this, "onCompressingStreamProgress",
				new Class[] {DestructibleObject.class, long.class, long.class, TSBBoolean.class}));
		return Result;
	}

	/**
	 * Resets Canceled to false before forwarding, so it changes only if a handler attached to
	 * FOnProgress sets it; with no handler it stays false.
	 */
	public final void onCompressingStreamProgress(DestructibleObject Sender, long Total, long Current, TSBBoolean Canceled)
	{
		TSBBoolean.assign(false).fpcDeepCopy(Canceled);
        if (FOnProgress.method.method != null) { FOnProgress.invoke(this, Total, Current, Canceled); }
	}

	public TElMessageCompressor()
	{
		// Defaults: level 6, 64 KB fragments, undefined-size encoding on and an empty content
		// type.
		FCompressionLevel = 6;
		FFragmentSize = 65536;
		FContentType = SBUtils.emptyArray();
		FUseUndefSize = true;
		FContentToCompress = new byte[0];
		FCompressedContent = new byte[0];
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
	 * Streams AInputStream through a compressing stream into a compressed-data message saved to
	 * AOutputStream. Result is left at 0 on every path that returns.
	 */
	public final int compress(TElStream AInputStream, TElStream AOutputStream, long ACount)
	{
		int Result = 0;
		SBUtils.checkLicenseKey();
		if (1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0)
		{
			SBMessages.tickCounter();
		}
		TElPKCS7Message LMessage = new TElPKCS7Message();
		LMessage.setContentType(TSBPKCS7ContentType.ctCompressedData);
		TElStream LCompressedData = createCompressingStream(AInputStream, ACount);
		try
		{
			LMessage.getCompressedData().setContentType(SBBufferUtils.cloneArray(FContentType));
			LMessage.getCompressedData().setFragmentSize(FFragmentSize);
			LMessage.setUseUndefSize(FUseUndefSize);
			// The message pulls from the compressing stream while saving, so compression runs
			// inside saveToStream.
			LMessage.getCompressedData().getDataSource().init(LCompressedData, true);
			LMessage.saveToStream(AOutputStream);
		}
		finally
		{
			// Frees both the message and the compressing stream even when saving throws.
			Object[] v___LMessage = new Object[] {LMessage};
			SBUtils.freeAndNil(v___LMessage);
			LMessage = (TElPKCS7Message)(v___LMessage[0]);
			Object[] v___LCompressedData = new Object[] {LCompressedData};
			SBUtils.freeAndNil(v___LCompressedData);
			LCompressedData = (TElStream)(v___LCompressedData[0]);
		}
		return Result;
	}

	/**
	 * Copies InputLength bytes from InputOffset into a private array, cloning the whole input when
	 * the offset is 0 or less and the length covers the whole array, then runs the whole-buffer
	 * overload. AOutputBufferLen is in-out: it sizes the scratch output and, on success, gives the
	 * count copied to AOutputBuffer at OutputOffset.
	 */
	public final int compress(byte[] AInputBuffer, int InputOffset, int InputLength, byte[] AOutputBuffer, int OutputOffset, TSBInteger AOutputBufferLen)
	{
		int Result = 0;
		byte[] LInputBuffer = new byte[0];
		byte[] LOutputBuffer = new byte[0];
		if ((InputOffset <= 0) && ((AInputBuffer != null) ? AInputBuffer.length : 0) == InputLength)
		{
			LInputBuffer = SBBufferUtils.cloneArray(AInputBuffer);
		}
		else
		{
			LInputBuffer = (byte[]) ArrayHelper.resizeArray(LInputBuffer, new byte[InputLength], false, true);
			SBBufferUtils.sbMove(AInputBuffer, InputOffset, LInputBuffer, 0, InputLength);
		}
		try
		{
			LOutputBuffer = (byte[]) ArrayHelper.resizeArray(LOutputBuffer, new byte[TSBInteger.assign(AOutputBufferLen)], false, true);
			Result = compress(LInputBuffer, LOutputBuffer, AOutputBufferLen);
			if ((Result == 0) && (TSBInteger.greater(AOutputBufferLen, 0)))
			{
				SBBufferUtils.sbMove(LOutputBuffer, 0, AOutputBuffer, OutputOffset, TSBInteger.assign(AOutputBufferLen));
			}
		}
		finally
		{
			byte[][] v_LInputBuffer1 = new byte[1][];
			ArrayHelper.initArrayElements(v_LInputBuffer1, 0);
			v_LInputBuffer1[0] = LInputBuffer;
			byte[][] v_LOutputBuffer1 = new byte[1][];
			ArrayHelper.initArrayElements(v_LOutputBuffer1, 0);
			v_LOutputBuffer1[0] = LOutputBuffer;
			// Both scratch arrays are released whether or not compression succeeded.
			SBUtils.releaseArrays(v_LInputBuffer1, v_LOutputBuffer1);
		}
		return Result;
	}

	/**
	 * Compresses the entire input eagerly through compressContent and embeds the result as the
	 * message data. Returns 8196 when saveToBuffer reports failure, otherwise 0; AOutputBufferLen
	 * goes straight to saveToBuffer.
	 */
	public final int compress(byte[] AInputBuffer, byte[] AOutputBuffer, TSBInteger AOutputBufferLen)
	{
		int Result = 0;
		SBUtils.checkLicenseKey();
		if (1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0)
		{
			SBMessages.tickCounter();
		}
		TElPKCS7Message LMessage = new TElPKCS7Message();
		LMessage.setContentType(TSBPKCS7ContentType.ctCompressedData);
		try
		{
			LMessage.getCompressedData().setContentType(SBBufferUtils.cloneArray(FContentType));
			LMessage.getCompressedData().setFragmentSize(FFragmentSize);
			LMessage.setUseUndefSize(FUseUndefSize);
			compressContent(AInputBuffer, FCompressionLevel);
			LMessage.getCompressedData().getDataSource().init(FCompressedContent);
			if (!(LMessage.saveToBuffer(AOutputBuffer, AOutputBufferLen)))
			{
				Result = 8196;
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
	 * Owner is ignored; this only applies the default settings.
	 */
	public TElMessageCompressor(TSBBaseObject Owner)
	{
		this();
	}

	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}

	/**
	 * Returns the stored array itself, while setContentType stores a copy of its argument.
	 */
	public byte[] getContentType()
	{
		return FContentType;
	}

	public int getFragmentSize()
	{
		return FFragmentSize;
	}

	public boolean getUseUndefSize()
	{
		return FUseUndefSize;
	}

	public void setCompressionLevel(int Value)
	{
		FCompressionLevel = Value;
	}

	public final void setContentType(byte[] Value)
	{
		FContentType = SBBufferUtils.cloneArray(Value);
	}

	public void setFragmentSize(int Value)
	{
		FFragmentSize = Value;
	}

	public void setUseUndefSize(boolean Value)
	{
		FUseUndefSize = Value;
	}
}
