/*
 * Drives an LZMA encoder and decoder through a shared TLzmaContext, turning caller callbacks for
 * read, write and progress into the stream objects the codec calls. Compression runs
 * initializeCompression, which builds the streams and the header, then compress, then
 * finalizeCompression. Decompression runs initializeDecompression, then decompress on successive
 * chunks, the first of which must begin with the header. finalizeDecompression frees the decoder
 * and lets a later call start afresh. Non-zero codec codes become exceptions.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBLzma
{
	public static final void compress(TLzmaContext Context)
	{
		try
		{
			// Stays 9 when the header write returns fewer than headerSize bytes, so encoding is
			// skipped and 9 is reported.
			int res = 9;
			ISeqOutStream outStream = Context.outStream;
			if (outStream.Write.invoke(outStream, Context.header, (int)Context.headerSize) == (int)Context.headerSize)
				res = SBLzmaEnc.lzmaEnc_Encode(Context.enc, Context.outStream, Context.inStream, Context.progress, Context.alloc, Context.alloc);

			if (res != 0)
				throw new Exception(SBStrUtils.format(SCompressionFailed, new Object[]{Integer.valueOf(res)}));
		}
		catch (Throwable E)
		{
			throw rethrow(E);
		}
	}

	/**
	 * Passes bytes read and the stored total to the user callback, ignoring outSize, and returns
	 * 10 if the callback set the abort flag, otherwise 0.
	 */
	public static final int compressionProgress(Object pp, long inSize, long outSize)
	{
		TSBBoolean aborted= new TSBBoolean();

		TElFileCompressProgress p = (TElFileCompressProgress)pp;
		p.progress.invoke(inSize, p.unpackedSize, aborted);

		return (TSBBoolean.assign(aborted)) ? 10 : 0;
	}

	/**
	 * Returns 0, a decoder error, or 1 when the decoder makes no progress and no valid end has
	 * been reached.
	 */
	public static final int decode2(TLzmaContext Context, byte[] src, int srcLen, TSBLzmaOutputFunc outStream)
	{
		int res;
		
		int offset = 0;
		int inPos;
		TSBLong srcOffset= new TSBLong(), outPos= new TSBLong();
		TSBLzmaOutputFunc out = new TSBLzmaOutputFunc();
		outStream.fpcDeepCopy(out);

		TSBLzmaFinishMode finishMode = TSBLzmaFinishMode.LZMA_FINISH_ANY;
		TSBLzmaStatus status = TSBLzmaStatus.LZMA_STATUS_NOT_SPECIFIED;

		if (!Context.decodeInitialized)
		{
			res = decodeInit(Context, src);
			if (res != 0)
				return res;

			// An unpackedSize of -1 means the length is unknown, so no byte count limits decoding.
			if (Context.unpackedSize == -1)
				Context.thereIsSize = false;
			else
				Context.thereIsSize = true;

			SBLzmaDec.lzmaDec_Init(Context.state);
			// Skips 4 leading bytes plus the property length stored at byte 2; e.g. 4 + 5 = 9.
			// Later chunks have no header and start at 0.
			inPos = (Context.header[LZMA_HEADER_SIZE_OFFSET] & 0xff) + ZIP_HEADER_SIZE;
			Context.OutBuffer = (byte[])ArrayHelper.resize(Context.OutBuffer, new byte[OUT_BUF_SIZE], false, true);
			Context.decodeInitialized = true;
		}
		else
		{
			res = 0;
			inPos = 0;
		}

		while (srcLen != inPos)
		{
			// srcOffset and outPos go in as input available and buffer room, and come back as
			// bytes consumed and produced.
			srcOffset.value = (srcLen & 0xffffffffL) - (inPos & 0xffffffffL);
			outPos.value = OUT_BUF_SIZE;
			finishMode = TSBLzmaFinishMode.LZMA_FINISH_ANY;
			if (Context.thereIsSize)
			{
				// With a known size the step is capped to what remains and must finish there; e.g.
				// 100000 left against 262144 of room gives outPos 100000 and LZMA_FINISH_END.
				if (TSBLong.greater(outPos, Context.unpackedSize))
				{
					TSBLong.assign((int)Context.unpackedSize & 0xffffffffL).fpcDeepCopy(outPos);
					finishMode = TSBLzmaFinishMode.LZMA_FINISH_END; 
				}
			}

			res = SBLzmaDec.lzmaDec_DecodeToBuf(Context.state, Context.OutBuffer, offset,
				outPos, src, inPos, srcOffset, finishMode, status);

			inPos += (int)srcOffset.value;

			Context.unpackedSize -= outPos.value;

			if (res != 0)
				break;

			// Neither side moved: this counts as success only with unknown size and status ordinal
			// 1; otherwise 1 is returned, which also keeps the loop from spinning.
			if ((srcOffset.value == 0) && (outPos.value == 0))
			{
				if ((!Context.thereIsSize) && (status.fpcOrdinal() == 1))
					res = 0;
				else
					res = 1;

				break;
			}

			out.invoke(Context.OutBuffer, offset, (int)outPos.value);
			// Stops at the expected length even if input bytes remain.
			if ((Context.thereIsSize) && (Context.unpackedSize == 0))
				break;
		}

		return res;
	}

	/**
	 * Copies the 12-byte header and reads the properties from offset 4; only 5 property bytes go
	 * to the allocator, whose result is returned.
	 */
	public static final int decodeInit(TLzmaContext Context, byte[] data)
	{
		byte[] prop = new byte[0];

		Context.header = (byte[])ArrayHelper.resize(Context.header, new byte[LZMA_PROPS_BUFFER_SIZE], false, true);

		Context.state = new TElLzmaDec();
		SBLzmaDec.lzmaDec_Construct(Context.state);

		prop = (byte[])ArrayHelper.resize(prop, new byte[LZMA_PROPS_BUFFER_SIZE], false, true);

		SBBufferUtils.sbMove(data, 0, Context.header, 0, LZMA_PROPS_BUFFER_SIZE);
		SBBufferUtils.sbMove(data, ZIP_HEADER_SIZE, prop, 0, 8);

		int res = SBLzmaDec.lzmaDec_Allocate(Context.state, prop, 5, Context.alloc);

		byte[][] ar = new byte[1][];
		ArrayHelper.initArrays(ar, 0);
		ar[0] = prop;
		SBUtils.releaseArray(ar);

		return res;
	}
	
	public static final void decompress(TLzmaContext context, byte[] data, int size, TSBLzmaOutputFunc outStream) throws Exception
	{
		TSBLzmaOutputFunc output = new TSBLzmaOutputFunc();
		outStream.fpcDeepCopy(output);

		int res = decode2(context, data, size, output);
		if ((res != 0))
			throw new Exception(SBStrUtils.format(SDecompressionFailed, new Object[]{Integer.valueOf(res)}));
	}

	public static final int encodeInit(TLzmaContext context)
	{
		byte[] data = new byte[0];
		TSBLong size= new TSBLong();
		// Stays 2 if the encoder cannot be created.
		int res = 2;

		context.enc = SBLzmaEnc.lzmaEnc_Create(context.alloc);
		if (context.enc != null)
		{
			context.header = (byte[])ArrayHelper.resize(context.header, new byte[LZMA_PROPS_BUFFER_SIZE], false, true);

			context.props = new TElLzmaEncProps();

			SBLzmaEnc.lzmaEncProps_Init(context.props);

			context.props.level = context.level;

			SBLzmaEnc.lzmaEnc_SetProps(context.enc, context.props);

			context.headerSize = LZMA_PROPS_BUFFER_SIZE;

			data = (byte[])ArrayHelper.resize(data, new byte[LZMA_PROPS_BUFFER_SIZE], false, true);

			// Goes in as the buffer capacity of 12 and comes back as the count of property bytes
			// written.
			size.value = context.headerSize & 0xffffffffL;
			res = SBLzmaEnc.lzmaEnc_WriteProperties(context.enc, data, size);
			context.headerSize = (int)size.value;

			SBBufferUtils.sbMove(data, 0, context.header, ZIP_HEADER_SIZE, context.headerSize);

			byte[][] ar = new byte[1][];
			ArrayHelper.initArrays(ar, 0);
			ar[0] = data;
			SBUtils.releaseArray(ar);

			if (res == 0)
			{
				context.header[0] = 15;
				context.header[1] = 10;
				// Property length is stored little-endian in bytes 2 and 3; with 5 bytes these are
				// 5 and 0, and headerSize becomes 9, the offset decode2 starts from.
				context.header[2] = (byte)(context.headerSize & 255);
				context.header[3] = (byte)((context.headerSize >>> 8) & 255);
				context.headerSize += ZIP_HEADER_SIZE;
			}
		}

		return res;
	}
	
	public static final void fileOutStream_CreateVTable(TElFileOutStream p, TSBLzmaOutputFunc proc)
	{
		try
		{
			TSBLzmaOutputFunc f = new TSBLzmaOutputFunc();
			proc.fpcDeepCopy(f);
			
			// The codec reaches fileOutStream_Write by reflection; Class.forName throws a checked
			// exception, so it goes through rethrow.
			p.Write = new TWrite(SBLzma.class, "fileOutStream_Write", new Class[]{Object.class, Class.forName("[B"), int.class});
	
			f.fpcDeepCopy(p.FileWrite);
		}
		catch (Throwable E)
		{
			throw rethrow(E);
		}
	}

	public static final int fileOutStream_Write(Object pp, byte[] data, int size)
	{
		TElFileOutStream p = (TElFileOutStream)pp;
		p.FileWrite.invoke(data, 0, size);
		// Returns the requested size whatever the callback did.
		return size;
	}

	public static final void fileProgress_CreateVTable(TElFileCompressProgress p, TSBLzmaProgressFunc proc)
	{
		TSBLzmaProgressFunc f = new TSBLzmaProgressFunc();
		proc.fpcDeepCopy(f);
		// The reflective handle goes in Progress, while compressionProgress reads the user
		// callback from the separate progress field.
		p.Progress = new TProgress(SBLzma.class, "compressionProgress", new Class[]{Object.class, long.class, long.class});

		f.fpcDeepCopy(p.progress);
	}

	public static final void fileSeqInStream_CreateVTable(TElFileSeqInStream p, TSBLzmaInputFunc proc)
	{
		try
		{
			TSBLzmaInputFunc f = new TSBLzmaInputFunc();
			proc.fpcDeepCopy(f);
			p.Read = new TRead(SBLzma.class, "fileSeqInStream_Read", new Class[]{Object.class, Class.forName("[B"), int.class, TSBLong.class});

			f.fpcDeepCopy(p.FileRead);
		}
		catch (Throwable E)
		{
			throw rethrow(E);
		}
	}

	public static final int fileSeqInStream_Read(Object pp, byte[] data, int offset, TSBLong processedSize)
	{
		TElFileSeqInStream p = (TElFileSeqInStream)pp;
		// processedSize carries the requested count in and the count read out; a negative read
		// leaves it at 0 and returns 8.
		int size = p.FileRead.invoke(data, offset, (int)processedSize.value);
		processedSize.value = 0;
		if (size < 0)
			return 8;
		processedSize.value = size;
		return 0;
	}
	
	public static final void finalizeCompression(TLzmaContext context)
	{
		SBThreading.sleep(100);
		SBLzmaEnc.lzmaEnc_Destroy(context.enc, context.alloc, context.alloc);
	}

	public static final void finalizeDecompression(TLzmaContext context)
	{
		SBLzmaDec.lzmaDec_Free(context.state, context.alloc);
		byte[][] ar = new byte[1][];
		ArrayHelper.initArrays(ar, 0);
		ar[0] = context.OutBuffer;
		SBUtils.releaseArray(ar);
		context.OutBuffer = ar[0];
		// Clearing the flag makes the next decode2 parse a header and build a new decoder.
		context.decodeInitialized = false;
	}

	public static final void initializeCompression(TLzmaContext context, int level, long unpackedSize, TSBLzmaOutputFunc outStream, TSBLzmaInputFunc inStream, TSBLzmaProgressFunc progress)
	{
		TSBLzmaOutputFunc out = new TSBLzmaOutputFunc();
		outStream.fpcDeepCopy(out);
		TSBLzmaInputFunc in = new TSBLzmaInputFunc();
		inStream.fpcDeepCopy(in);
		TSBLzmaProgressFunc prog = new TSBLzmaProgressFunc();
		progress.fpcDeepCopy(prog);

		if (context.alloc == null)
			context.alloc = SBLzmaCommon.g_Alloc;

		// Levels outside 1 to 9 fall back to 5; e.g. 0 or 12 both give 5.
		context.level = ((level < 1) || (level > 9)) ? 5 : level;

		context.inStream = new TElFileSeqInStream();
		context.outStream = new TElFileOutStream();
		context.progress = new TElFileCompressProgress();

		fileSeqInStream_CreateVTable(context.inStream, in);
		fileOutStream_CreateVTable(context.outStream, out);
		fileProgress_CreateVTable(context.progress, prog);

		context.progress.unpackedSize = unpackedSize;

		encodeInit(context);
	}

	public static final void initializeDecompression(TLzmaContext context, long unpackedSize)
	{
		if (context.alloc == null)
			context.alloc = SBLzmaCommon.g_Alloc;

		// Pass -1 for an unknown length; decode2 then does not stop on a byte count.
		context.unpackedSize = unpackedSize;
	}

	/**
	 * Throws any Throwable, checked or not, without declaring it; the return type only lets
	 * callers write throw rethrow(E).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
	
	final public static byte LZMA_PROPS_BUFFER_SIZE = 12;

	final static String SCompressionFailed = "Compression failed, error returned [%d]";
	final static String SDecompressionFailed = "Decompression failed, error returned [%d]";

	final static byte LZMA_HEADER_SIZE_OFFSET = 2;
	final static byte ZIP_HEADER_SIZE = 4; 

	final static int IN_BUF_SIZE = 65536;
	/**
	 * Size of the decode output buffer, and so the most bytes given to the output callback in one
	 * step.
	 */
	final static int OUT_BUF_SIZE = 262144;
}
