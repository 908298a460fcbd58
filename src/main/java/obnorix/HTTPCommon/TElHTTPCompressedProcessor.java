/*
 * Implements HTTP content coding with zlib, either decoding gzip, raw-deflate or zlib-wrapped
 * bodies chunk by chunk or encoding outgoing chunks. initialize picks the direction and opens the
 * zlib state. decodeData and encodeData are then called repeatedly, and a zero-length encodeData
 * call ends the encoded stream. For gzip input, decodeData first passes bytes through skipHeader,
 * which buffers them in FGZBuffer and drives the skipGZHeader stage machine until the whole gzip
 * header is consumed. Compressed bytes that inflate has not used stay in FZLibBuffer for the next
 * call. reset and Destroy end any open zlib state exactly once, guarded by FInitialized and
 * FFinalized.
 */
package obnorix.HTTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCRC;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZCommonUnit;
import obnorix.Base.SBZUncompressUnit;
import obnorix.Base.SBZlib;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TZStreamRec;
import obnorix.Base.TZlibContext;

public class TElHTTPCompressedProcessor extends TElHTTPEncodingProcessor
{
	/**
	 * Set by initialize and cleared by reset; while false, reset and Destroy leave the zlib state
	 * alone.
	 */
	protected boolean FInitialized;
	
	/**
	 * True when no zlib state is left to end: after the constructor, after the final encodeData
	 * flush, or after reset has ended it, so it is never ended twice.
	 */
	protected boolean FFinalized;
	
	/**
	 * gzip header bytes received but not yet parsed, kept across decodeData calls when a header
	 * field spans chunks.
	 */
	protected byte[] FGZBuffer;
	
	/**
	 * Compressed input that inflate has not consumed yet, prepended to the next chunk's data.
	 */
	protected byte[] FZLibBuffer;
	
	protected boolean FGZipped;
	
	protected boolean FDeflated;
	
	/**
	 * The gzip FLG byte; skipGZHeader clears each optional-field bit once that field has been
	 * skipped, so only unhandled fields remain set.
	 */
	protected byte FGZipFlags;
	
	/**
	 * Collects the first gzip chunks until at least 10 bytes are available, the size of the fixed
	 * gzip header.
	 */
	protected byte[] FHeader;
	
	protected TGZHeaderSkipped FGZHeaderSkipped;
	
	/**
	 * Bytes of the FEXTRA payload still to be dropped; they may span several input chunks.
	 */
	protected int FGZSkipBytes;
	
	/**
	 * Decoder: enables the one-time zlib-header retry. Encoder: the gzip header has not yet been
	 * emitted.
	 */
	protected boolean FFirstCall;
	
	protected int FCompLevel;
	
	/**
	 * Running CRC-32 register over all uncompressed bytes, seeded with -1 and inverted once when
	 * the gzip trailer is written.
	 */
	protected int FCRC32Res;
	
	/**
	 * Total uncompressed byte count for the gzip trailer; int arithmetic keeps it modulo 2^32.
	 */
	protected int FSize;
	
	protected TZlibContext FCtx;
	
	protected TZStreamRec FZLibStream;
	
	// Upper bound of the compressed size for an input of the given size
	public static final int outputEstimation($SBHTTPSCommon$$_fpc_nestedvars$512 parentVars, int size)
	{
		// Adds size/16384 and size/4096 to the input size, plus 11 bytes; for example, 16384 bytes
		// gives 1 + 4 + 16384 + 11 = 16400.
		return (size >>> 14) + ((size >>> 12) + size) + 11;
	}
	
	/**
	 * Calls reset(), which clears all state and ends any open zlib stream. The guarded block below
	 * ends the stream by direction: inflateEnd for a decoder, or a final flush into a discarded
	 * 65535-byte scratch buffer for an encoder. Both work buffers are then released before the
	 * base class is destroyed.
	 */
	@Override
	public void Destroy()
	{
		int gsize;
		byte[] s = new byte[0];
		
		reset();
		
		try
		{
			if (FInitialized)
			{
				FInitialized = false;
				if (!FFinalized)
					if (!FIsEncoder)
					{
						TZStreamRec[] streamHolder = new TZStreamRec[1];
						streamHolder[0] = FZLibStream;
						SBZUncompressUnit.inflateEnd(streamHolder);
						FZLibStream = streamHolder[0];
					}
					else
					{
						gsize = 65535;
						s = (byte[])(ArrayHelper.setLength(s, new byte[gsize], false, true));
						byte[][] bufHolder = new byte[1][];
						ArrayHelper.initArray(bufHolder, 0);
						bufHolder[0] = s;
						int[] sizeHolder = new int[1];
						sizeHolder[0] = gsize;
						SBZlib.finalizeCompressionEx(FCtx, bufHolder, sizeHolder);
					}
			}
		}
		catch (java.lang.Exception __e)
		{
			if (SBBaseClasses.defaultExceptionHandler(__e))
				throw __e;
		}
		
		byte[][] gzBufferHolder = new byte[1][];
		ArrayHelper.initArray(gzBufferHolder, 0);
		gzBufferHolder[0] = FGZBuffer;
		SBUtils.releaseArray(gzBufferHolder);
		FGZBuffer = gzBufferHolder[0];
		byte[][] zlibBufferHolder = new byte[1][];
		ArrayHelper.initArray(zlibBufferHolder, 0);
		zlibBufferHolder[0] = FZLibBuffer;
		SBUtils.releaseArray(zlibBufferHolder);
		FZLibBuffer = zlibBufferHolder[0];
		super.Destroy();
	}
	
	/**
	 * Decodes one chunk and returns whatever output it yields, which may be empty. psize always
	 * reports the whole chunk as consumed, because any leftover bytes are kept in FHeader,
	 * FGZBuffer or FZLibBuffer. An inflate result other than 0 (Z_OK) or 1 (Z_STREAM_END) raises
	 * EElHTTPSCompressionError. EndReached is set from the Z_STREAM_END result only when
	 * TSBBoolean.not(EndReached) holds.
	 */
	@Override
	public byte[] decodeData(byte[] Buffer, int offset, int gsize, int[] psize, TSBBoolean EndReached)
	{
		byte[] result = new byte[0];
		byte[] Data = new byte[0];
		byte[] decompBuf = new byte[0];
		TElDumper dumper;
		
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", Buffer, offset, gsize);
		}
		
		result = (byte[])(SBUtils.emptyArray());		
		psize[0] = 0;
		if (TSBBoolean.not(EndReached))
			TSBBoolean.assign(false).fpcDeepCopy(EndReached);
		Data = SBStrUtils.sbCopy(Buffer, offset, gsize);

		// Before the header stage has advanced, chunks are only buffered until at least 10 bytes
		// exist. With 4 bytes buffered and a 5-byte chunk, 9 < 10, so the call returns empty.
		if (FGZipped && ((FHeader != null ? FHeader.length : 0) + gsize < 10) && FGZHeaderSkipped.fpcOrdinal() == 0)
		{
			FHeader = (byte[])(SBUtils.sbConcatArrays(FHeader, Data));
			return result;
		}		
		if (FGZipped && ((FHeader != null ? FHeader.length : 0) > 0))
		{
			Data = (byte[])(SBUtils.sbConcatArrays(FHeader, Data));
			FHeader = (byte[])(new byte[0]);
		}
		if (FGZipped)
		{
			byte[][] dataHolder = new byte[1][];
			ArrayHelper.initArray(dataHolder, 0);
			dataHolder[0] = Data;
			// skipHeader strips the header bytes it has consumed from Data. It returns false while
			// the header is still incomplete, and the header parser keeps its own buffered state
			// until the next call.
			boolean headerSkipped = skipHeader(dataHolder);
			Data = dataHolder[0];
			if (!headerSkipped)
				return result;
		}
		
		if ((Data != null ? Data.length : 0) == 0)
			return result;
		
		result = (byte[])(new byte[0]);
		
		// Appends the new data after the unconsumed input left from earlier calls, so inflate sees
		// a continuous stream.
		FZLibBuffer = (byte[])(ArrayHelper.setLength(FZLibBuffer, new byte[(FZLibBuffer != null ? FZLibBuffer.length : 0) + (Data != null ? Data.length : 0)], false, true));
		
		SBUtils.sbMove(Data, 0, FZLibBuffer, (FZLibBuffer != null ? FZLibBuffer.length : 0) - (Data != null ? Data.length : 0), (Data != null ? Data.length : 0));
		
		decompBuf = (byte[])(ArrayHelper.setLength(decompBuf, new byte[32768], false, true));
		
		TZStreamRec stream = FZLibStream;
		stream.next_in = FZLibBuffer;
		stream.next_in_index = 0;
		stream.avail_in = (FZLibBuffer != null ? FZLibBuffer.length : 0);
		stream.next_out = decompBuf;
		stream.next_out_index = 0;
		stream.avail_out = 32768;
		
		int ret;
		do
		{
			TZStreamRec[] streamHolder = new TZStreamRec[1];
			streamHolder[0] = FZLibStream;
			// Flush mode 2 is zlib's Z_SYNC_FLUSH, so all output that can be produced from the
			// available input is emitted now.
			ret = SBZUncompressUnit.inflate(streamHolder, 2);
			FZLibStream = streamHolder[0];
			// The decoder starts in raw-deflate mode (window bits -15). On the very first inflate
			// call only, a failure on input that begins with the zlib header restarts the stream
			// with window bits 15 and retries on the same buffered bytes.
			if (ret != 0 && ret != 1 && FFirstCall && gsize >= 2)
			{
				// Input starts with a zlib header (0x789C): retry with the zlib wrapper enabled
				if (((Buffer[offset + 1] & 0xFF & 0xFF | (Buffer[offset] & 0xFF & 0xFF) << 8)) == 30876)
				{
					
					reinitializeDecompression();
					stream = FZLibStream;
					stream.next_in = FZLibBuffer;
					stream.next_in_index = 0;
					stream.avail_in = (FZLibBuffer != null ? FZLibBuffer.length : 0);
					stream.next_out = decompBuf;
					stream.next_out_index = 0;
					stream.avail_out = 32768;					
					TZStreamRec[] retryHolder = new TZStreamRec[1];
					retryHolder[0] = stream;					
					ret = SBZUncompressUnit.inflate(retryHolder, 2);
					FZLibStream = retryHolder[0];					
				}
			}
			FFirstCall = false;
			// Output length is the 32768-byte buffer minus the space still free. For example,
			// avail_out 10000 appends 22768 bytes to result.
			if (ret == 0 || ret == 1)			
				if ((decompBuf != null ? decompBuf.length : 0) > FZLibStream.avail_out)
				{					
					byte[] oldResult = result;
					result = (byte[])(ArrayHelper.setLength(result, new byte[(result != null ? result.length : 0) + (decompBuf != null ? decompBuf.length : 0) - FZLibStream.avail_out], false, true));
					SBUtils.sbMove(decompBuf, 0, result, (oldResult != null ? oldResult.length : 0), (decompBuf != null ? decompBuf.length : 0) - FZLibStream.avail_out);
				}			
							
			// Keeps only the unread tail of the input. With 100 buffered bytes and avail_in 30,
			// bytes 70..99 move to the front and the buffer shrinks to 30.
			if (FZLibStream.avail_in <= 0)
				FZLibBuffer = (byte[])(new byte[0]);
			else
			{
				SBUtils.sbMove(FZLibBuffer, (FZLibBuffer != null ? FZLibBuffer.length : 0) - FZLibStream.avail_in, FZLibBuffer, 0, FZLibStream.avail_in);
				FZLibBuffer = (byte[])(ArrayHelper.setLength(FZLibBuffer, new byte[FZLibStream.avail_in], false, true));
			}
			
			// When more input remains after Z_OK, the output buffer and input pointers are reset
			// and the loop inflates again. It stops on Z_STREAM_END, on any error, or once all
			// input has been used.
			if (ret == 0 && FZLibStream.avail_in > 0)
			{				
				stream = FZLibStream;
				stream.next_out = decompBuf;
				stream.avail_out = 32768;
				stream.next_out_index = 0;
				stream.next_in = FZLibBuffer;
				stream.next_in_index = 0;					
			}
			else
				if (ret == 0)
					FZLibBuffer = (byte[])(new byte[0]);
						
		}
		while (!(!(ret == 0) || !(FZLibStream.avail_in != 0)));

		byte[][] decompBufHolder = new byte[1][];		
		ArrayHelper.initArray(decompBufHolder, 0);		
		decompBufHolder[0] = decompBuf;
		SBUtils.releaseArray(decompBufHolder);
		
		byte[][] releaseHolder = new byte[1][];
		ArrayHelper.initArray(releaseHolder, 0);
		releaseHolder[0] = Data;
		SBUtils.releaseArray(releaseHolder);
		
		if (ret != 0 && ret != 1)
			throw new EElHTTPSCompressionError(100357, "Cannot inflate compressed data.");
		if (TSBBoolean.not(EndReached))
			TSBBoolean.assign(ret == 1).fpcDeepCopy(EndReached);
		
		// The whole chunk counts as processed, even though part of it may still sit in
		// FZLibBuffer.
		psize[0] = gsize;		
		
		dumper = SBDumper.Dumper;
		if (dumper == null || dumper.getLevel().fpcOrdinal() == 0)
			return result;		
		String[] processedMessage = new String[1];
		ArrayHelper.initStrings(processedMessage, 0);
		processedMessage[0] = "";
		ArrayHelper.concatInto(processedMessage, "Processed: ", SBStrUtils.intToStr(psize[0]));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", processedMessage[0]);
		String[] endReachedMessage = new String[1];
		ArrayHelper.initStrings(endReachedMessage, 0);
		endReachedMessage[0] = "";
		ArrayHelper.concatInto(endReachedMessage, "EndReached: ", SBUtils.sbBoolToStr(TSBBoolean.assign(EndReached)));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", endReachedMessage[0]);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", "Result:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", result, 0, (result != null ? result.length : 0));
		return result;
	}
	
	/**
	 * With Count > 0, it compresses the chunk and returns the compressed bytes, preceded by the
	 * gzip header on the first gzip call. With Count == 0 after data has been sent, it finalizes
	 * the stream and, for gzip, appends the 8-byte trailer. With Count == 0 before any data in
	 * gzip mode, it returns only the header.
	 */
	@Override
	public byte[] encodeData(byte[] Buffer, int offset, int Count)
	{
		int outputSize;
		byte[] result = new byte[0];
		byte[] CompBuf = new byte[0];
		byte[] Data;
		TElDumper dumper;

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "EncodeData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "EncodeData", Buffer, offset, Count);
		}
		
		Data = (byte[])(SBUtils.emptyArray());		
		if (Count != 0)
		{
			Data = SBStrUtils.sbCopy(Buffer, offset, Count);
			if ((Data != null ? Data.length : 0) == 0)
				return result;
			
			byte[] header = new byte[0];
			if (FGZipped)
			{
				// Both the CRC and the size cover the uncompressed input, as the gzip trailer
				// requires.
				FCRC32Res = SBCRC.crc32(Data, 0, (Data != null ? Data.length : 0), FCRC32Res);
				FSize = FSize + (Data != null ? Data.length : 0);
				
				if (FFirstCall)
				{
					// Fixed 10-byte gzip header: magic, method 8 (deflate), no flags, zero
					// modification time and extra flags, and OS byte 0xFF (unknown).
					header = (byte[])(ArrayHelper.setLength(header, new byte[10], false, true));
					
					header[0] = 31;
					header[1] = -117;
					header[2] = 8;					
					header[3] = 0;
					header[4] = 0;
					header[5] = 0;
					header[6] = 0;	
					header[7] = 0;	
					header[8] = 0;	
					header[9] = -1;
					FFirstCall = false;
				}				
			}
			
			// Sizes the output buffer from outputEstimation; compress writes the actual compressed
			// length back into sizeHolder.
			outputSize = outputEstimation(new $SBHTTPSCommon$$_fpc_nestedvars$512(), (Data != null ? Data.length : 0));			
			CompBuf = (byte[])(ArrayHelper.setLength(CompBuf, new byte[outputSize], false, true));
			
			byte[][] compBufHolder = new byte[1][];
			ArrayHelper.initArray(compBufHolder, 0);
			compBufHolder[0] = CompBuf;
			int[] sizeHolder = new int[1];
			sizeHolder[0] = outputSize;
			SBZlib.compress(FCtx, Data, (Data != null ? Data.length : 0), compBufHolder, sizeHolder);
			CompBuf = compBufHolder[0];
			outputSize = sizeHolder[0];
			FFirstCall = false;
			
			// Grows the header array so the compressed bytes follow it. When no header is due,
			// header is empty and result holds only the compressed data.
			result = (byte[])(ArrayHelper.setLength(header, new byte[header.length + outputSize], false, true));
			SBUtils.sbMove(CompBuf, 0, result, header.length, outputSize);
			
		}
		else
			if (!FFirstCall)
			{
				
				outputSize = 65535;
				result = (byte[])(ArrayHelper.setLength(result, new byte[outputSize], false, true));
				byte[][] resultHolder = new byte[1][];
				ArrayHelper.initArray(resultHolder, 0);
				resultHolder[0] = result;
				int[] sizeHolder = new int[1];
				sizeHolder[0] = outputSize;				
				// Flushes the compressor into a 65535-byte buffer, and sizeHolder returns the
				// bytes actually written. FFinalized then stops reset and Destroy from finalizing
				// again.
				SBZlib.finalizeCompressionEx(FCtx, resultHolder, sizeHolder);
				result = resultHolder[0];
				outputSize = sizeHolder[0];
				FFinalized = true;
				result = (byte[])(ArrayHelper.setLength(result, new byte[outputSize], false, true));
				
				if (FGZipped)
				{
					result = (byte[])(ArrayHelper.setLength(result, new byte[outputSize + 8], false, true));					
					// The CRC register was seeded with -1 and is inverted here to give the final
					// CRC-32. The trailer holds the CRC followed by the size, each 4 bytes
					// little-endian.
					FCRC32Res ^= 0xffffffff;
					
					SBUtils.sbMove(SBUtils.getByteArrayFromDWordLE(FCRC32Res), 0, result, outputSize, 4);
					SBUtils.sbMove(SBUtils.getByteArrayFromDWordLE(FSize), 0, result, outputSize + 4, 4);
				}
			}
			else
				if (FGZipped)
				{
					result = (byte[])(new byte[10]);
					result[0] = 31;
					result[1] = -117;
					result[2] = 8;					
					result[3] = 0;
					result[4] = 0;
					result[5] = 0;
					result[6] = 0;	
					result[7] = 0;	
					result[8] = 0;	
					result[9] = -1;
					FFirstCall = false;
				}
		byte[][] dataHolder = new byte[1][];
		ArrayHelper.initArray(dataHolder, 0);
		dataHolder[0] = Data;
		byte[][] releaseCompBufHolder = new byte[1][];
		ArrayHelper.initArray(releaseCompBufHolder, 0);
		releaseCompBufHolder[0] = CompBuf;
		SBUtils.releaseArrays(dataHolder, releaseCompBufHolder);

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "EncodeData", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "EncodeData", result, 0, (result != null ? result.length : 0));
		}
		return result;
	}
	
	
	public boolean getDeflated() { return FDeflated; }
	
	/**
	 * Any earlier session is reset first, and that also clears FGZipped and FDeflated. On an
	 * instance being reused, setGzipped must therefore be called after initialize, because
	 * decodeData and encodeData read that flag. The decoder opens inflate in raw-deflate mode
	 * (window bits -15). The encoder opens the compressor with the configured level and window
	 * bits 15 and seeds the gzip CRC and size.
	 */
	@Override
	public void initialize(boolean isEncoder)
	{
		if (FInitialized)
			reset();
		
		FIsEncoder = isEncoder;
		
		FGZHeaderSkipped = TGZHeaderSkipped.gzNone;
		FZLibBuffer = (byte[])(new byte[0]);
		FGZBuffer = (byte[])(new byte[0]);
		
		TZStreamRec[] streamHolder;
		
		if (!isEncoder)
		{
			streamHolder = new TZStreamRec[1];			
			FZLibStream = new TZStreamRec();
			streamHolder[0] = FZLibStream;
			SBZUncompressUnit.inflateInit2_(streamHolder, -15, SBZCommonUnit.zlibVersion(), 2 * 2);
			FZLibStream = streamHolder[0];
		}
		else
		{
			SBZlib.initializeCompressionEx(FCtx, FCompLevel, 15);
			FCRC32Res = -1;
			FSize = 0;
		}
		
		FInitialized = true;
		FFinalized = false;
		FFirstCall = true;
	}
	
	public int getCompressionLevel() { return FCompLevel; }
	
	public boolean getGzipped() { return FGZipped; }
	
	public void setCompressionLevel(int value)
	{
		FCompLevel = value;
	}
	
	/**
	 * FFinalized starts true, so reset and Destroy on an instance that was never initialized do
	 * not touch zlib.
	 */
	public TElHTTPCompressedProcessor()
	{
		
		super();
		FCtx = new TZlibContext();
		FInitialized = false;
		FFinalized = true;
	}

	public void setDeflated(boolean value)
	{
		FDeflated = value;
	}
	
	public void setGzipped(boolean value)
	{
		FGZipped = value;
	}
	
	/**
	 * Parses one gzip header stage from the start of input and returns the next stage. processed
	 * gives the bytes it consumed, and bytesToSkip gives the length of an FEXTRA payload. A stage
	 * that lacks enough bytes returns with processed 0, so the caller waits for more input. A bad
	 * magic, a method other than 8 or reserved flag bits (0xE0) raise EElHTTPSCompressionError.
	 */
	public final TGZHeaderSkipped skipGZHeader(byte[] input, int[] processed, int[] bytesToSkip, TGZHeaderSkipped lastStage)
	{
		int gsize = 0;
		TGZHeaderSkipped thrd = lastStage;
		
		gsize = (input != null ? input.length : 0);
		processed[0] = 0;
		bytesToSkip[0] = 0;		
		
		switch (lastStage.fpcOrdinal())
		{
			case 0:			
			{
				if (gsize > 1)
					if ((input[0] & 0xFF & 0xFF) == 31 && (input[1] & 0xFF & 0xFF) == 139)
					{
						thrd = TGZHeaderSkipped.gzMagic;
						processed[0] = 2;
					}
					else
					{
						throw new EElHTTPSCompressionError(100357, "Invalid GZIP header.");
					}							
				break;
			}
			case 1:			
			{
				if ((input[0] & 0xFF & 0xFF) != 8)
					throw new EElHTTPSCompressionError(100357, "Invalid GZIP header.");
				thrd = TGZHeaderSkipped.gzMethod;
				processed[0] = 1;					
				break;
			}
			case 2:			
			{
				FGZipFlags = (byte)((input[0] & 0xFF & 0xFF));
				if (((FGZipFlags & 0xE0 & 0xFF)) != 0)
					throw new EElHTTPSCompressionError(100357, "Invalid GZIP header.");
				thrd = TGZHeaderSkipped.gzFlags;					
				processed[0] = 1;
				break;
			}
			case 3:			
			{
				// Skips MTIME (4 bytes), XFL and OS in one step, but only when more than 6 bytes
				// are buffered.
				if (gsize > 6)
				{					
					thrd = TGZHeaderSkipped.gzTimeXFlagsOSCode;
					processed[0] = 6;
				}
				break;
			}
			case 4:			
			{				
				// Optional fields are taken in gzip order: FEXTRA (0x04), FNAME (0x08), FCOMMENT
				// (0x10), then FHCRC (0x02). Each bit is cleared once its field is done, so this
				// stage repeats until no bits remain and gzAll is returned.
				if (((FGZipFlags & 0xFF & 0xFF) & (short)(0x04)) == 0)
				{
					if (((FGZipFlags & 0xFF & 0xFF) & (short)(0x08)) == 0)
						{
							if (((FGZipFlags & 0xFF & 0xFF) & (short)(0x10)) == 0)
							{
								
								if (((FGZipFlags & 0xFF & 0xFF) & (short)(0x02)) != 0)
								{
									if (gsize >= 2)
									{
										processed[0] = 2;
										FGZipFlags = (byte)((FGZipFlags & 0xFF & 0xFF) & ((short)(~0x02)) & 0xFF);
									}
									else
										return lastStage;
								}
								thrd = TGZHeaderSkipped.gzAll;
								return thrd;
							}
							else
							{
								// When no zero terminator is found, the whole buffer is consumed
								// and the bit stays set, so the search goes on in the next chunk.
								int i = SBHTTPSCommon.findZero(input, 0);
								if (gsize == i)
								{
									processed[0] = gsize;
								}
								else
								{
									processed[0] = i + 1;
									FGZipFlags = (byte)((FGZipFlags & 0xFF & 0xFF) & ((short)(~0x10)) & 0xFF);
								}										
							}
						}
						else
						{
							int i = SBHTTPSCommon.findZero(input, 0);
							if (gsize == i)
								processed[0] = gsize;
							else
							{
								processed[0] = i + 1;
								FGZipFlags = (byte)((FGZipFlags & 0xFF & 0xFF) & ((short)(~0x08)) & 0xFF);
							}
						}				
					thrd = TGZHeaderSkipped.gzTimeXFlagsOSCode;					
				}
				else
					if (gsize >= 2)
					{
						// The FEXTRA length is 2 bytes little-endian; for example, bytes 0x05 0x01
						// give 261 bytes to skip.
						bytesToSkip[0] = ((input[1] & 0xFF & 0xFF) << 8) + (input[0] & 0xFF & 0xFF);
						processed[0] = 2;
						thrd = TGZHeaderSkipped.gzTimeXFlagsOSCode;
						FGZipFlags = (byte)((FGZipFlags & 0xFF & 0xFF) & ((short)(~0x04)) & 0xFF);
					}						
				break;
			}
		}
		return thrd;
	}
	
	/**
	 * Feeds aBuf[0] through the header stage machine until the stage with ordinal 9 is reached or
	 * no progress can be made. It first drops any pending FEXTRA bytes. The unused remainder of
	 * the input, the last bsize bytes, is left in aBuf[0]. Returns true once the header is
	 * complete.
	 */
	public final boolean skipHeader(byte[][] aBuf)
	{
		
		int p = 0;
		boolean result = false;
		TGZHeaderSkipped stage;
		int bsize = (aBuf[0] != null ? aBuf[0].length : 0);
		int currentOffs = 0;
		
		while (FGZHeaderSkipped.fpcOrdinal() != 9)
		{
			if (FGZSkipBytes > 0)
				if (FGZSkipBytes > bsize)
				{                                                                          
					FGZSkipBytes = FGZSkipBytes - bsize;                                                           
					bsize = 0;
					currentOffs = 0;                                                             
					break;
				}
				else
				{
					currentOffs = currentOffs + FGZSkipBytes;
					bsize = bsize - FGZSkipBytes;
					FGZSkipBytes = 0;
				}								
			
			if (FGZSkipBytes == 0)
			{
				// New input is appended to FGZBuffer only on the first pass (p == 0). Later passes
				// keep parsing what is already buffered.
				if (p == 0)   
				{
					int oldSize = (FGZBuffer != null ? FGZBuffer.length : 0);
					FGZBuffer = (byte[])(ArrayHelper.setLength(FGZBuffer, new byte[oldSize + bsize], false, true));
					SBUtils.sbMove(aBuf[0], currentOffs, FGZBuffer, oldSize, bsize);
				}
				
				if ((FGZBuffer != null ? FGZBuffer.length : 0) > 0)
				{
					int[] processedHolder = new int[] {p};
					int[] skipBytesHolder = new int[] {FGZSkipBytes};
					stage = skipGZHeader(FGZBuffer, processedHolder, skipBytesHolder, FGZHeaderSkipped);
					p = processedHolder[0];
					FGZSkipBytes = skipBytesHolder[0];
					FGZHeaderSkipped = stage;   
				}
				else
					p = 0;
				
				if (p != 0 || FGZHeaderSkipped.fpcOrdinal() == 9)
				{                                                                
					int outputSize = (FGZBuffer != null ? FGZBuffer.length : 0);
					// Counts how many of the processed bytes came from this call's input rather
					// than earlier buffered bytes. For example, 1 byte buffered plus 5 new
					// (outputSize 6, bsize 5) with p = 2 gives consumed = 2 - 1 = 1.
					int consumed = p - (outputSize - bsize);
					
					SBUtils.sbMove(FGZBuffer, p, FGZBuffer, 0, outputSize - p);                    
					FGZBuffer = (byte[])(ArrayHelper.setLength(FGZBuffer, new byte[outputSize - p], false, true));
					
					if (consumed > 0)
					{                        
						bsize = bsize - consumed;                           
						currentOffs = currentOffs + consumed;                    
					}                
				}
				else
				{
					// No progress: the remaining input is treated as taken into FGZBuffer, so
					// nothing is returned for inflation.
					p = 0;                                                                 
					bsize = 0;                    
					currentOffs = 0;
				}
				
			}
			
			if (p == 0)
				break;
		}
		
		result = FGZHeaderSkipped.fpcOrdinal() == 9;
		
		SBUtils.sbMove(aBuf[0], (aBuf[0] != null ? aBuf[0].length : 0) - bsize, aBuf[0], 0, bsize);
		
		aBuf[0] = (byte[])(ArrayHelper.setLength(aBuf[0], new byte[bsize], false, true));
		
		return result;		
	}
	
	/**
	 * Reopens inflate with window bits 15, so the stream is parsed with a zlib header and checksum
	 * instead of as raw deflate.
	 */
	public final void reinitializeDecompression()
	{
		TZStreamRec[] streamHolder = new TZStreamRec[1];
		streamHolder[0] = FZLibStream;
		SBZUncompressUnit.inflateInit2_(streamHolder, 15, SBZCommonUnit.zlibVersion(), 2 * 2);
		FZLibStream = streamHolder[0];
	}
	
	/**
	 * Clears all per-stream state, including the gzip and deflate flags. If a session is active
	 * and not yet finalized, it ends the zlib stream by direction: inflateEnd for a decoder, or a
	 * final flush into a discarded 65535-byte buffer for an encoder.
	 */
	public final void reset()
	{
		byte[] s = new byte[0];
		int n = 0;
		TZStreamRec[] streamHolder;		
		byte[][] bufHolder;
		
		FGZBuffer = (byte[])(new byte[0]);
		FZLibBuffer = (byte[])(new byte[0]);		
		FHeader = (byte[])(new byte[0]);		
		FGZipped = false;
		FDeflated = false;
		FGZHeaderSkipped = TGZHeaderSkipped.gzNone;
		FGZSkipBytes = 0;
		FFirstCall = true;		
		FCRC32Res = -1;
		FSize = 0;

		if (FInitialized)
		{
			FInitialized = false;
			if (!FFinalized)
			{
				if (!FIsEncoder)
				{
					streamHolder = new TZStreamRec[1];
					streamHolder[0] = FZLibStream;
					SBZUncompressUnit.inflateEnd(streamHolder);
					FZLibStream = streamHolder[0];							
				}
				else
				{					
					n = 65535;					
					s = (byte[])(ArrayHelper.setLength(s, new byte[n], false, true));
					bufHolder = new byte[1][];
					ArrayHelper.initArray(bufHolder, 0);
					bufHolder[0] = s;
					SBZlib.finalizeCompressionEx(FCtx, bufHolder, new int[]{n});	
				}
				FFinalized = true;
			}
		}
	}	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
}
