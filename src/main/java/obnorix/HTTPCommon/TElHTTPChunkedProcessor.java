/*
 * Encodes and decodes the HTTP chunked transfer coding. encodeData wraps one buffer as a single
 * chunk (hex length, CRLF, data, CRLF) and adds the payload size to FBytesEncoded. encodeLastData
 * adds the zero-length chunk after that. decodeData is a resumable state machine: FChunkState,
 * FChunkLength and FChunkRead persist between calls, so one chunk may span several input buffers.
 * initialize sets the starting state, so it has to run before the first decodeData call.
 */
package obnorix.HTTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;

public class TElHTTPChunkedProcessor extends TElHTTPEncodingProcessor
{
	/**
	 * Set to an empty array by initialize and released by Destroy; the encode and decode methods
	 * here never read it.
	 */
	protected byte[] FChunkBuffer;
	/**
	 * Declared size of the current chunk, or -1 while no size line has been parsed.
	 */
	protected int FChunkLength;
	/**
	 * Count of data bytes of the current chunk already copied out; the chunk is finished when this
	 * equals FChunkLength.
	 */
	protected int FChunkRead;
	/**
	 * Current decoding step, kept across calls; initialize starts it at chSize.
	 */
	protected TSBHTTPChunkState FChunkState;
	
	public TElHTTPChunkedProcessor()
	{
		super();
	}
	
	@Override
	public void Destroy()
	{
		// releaseArray takes its argument through a one-element array, so the field is read back
		// from that array after the call.
		byte[][] bufferRef = new byte[][] { FChunkBuffer };
		SBUtils.releaseArray(bufferRef);
		FChunkBuffer = bufferRef[0];
		super.Destroy();
	}
	
	@Override
	public byte[] decodeData(byte[] aBuffer, int aOffset, int aLength, int[] aProcessed, TSBBoolean aEndReached)
	{
		byte[] result = new byte[0];
		int i = 0;
		int len = 0;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", aBuffer, aOffset, aLength);
		}
		// Both outputs are reset first. aEndReached is true only if this call parsed the zero-size
		// line, and aProcessed counts only this call's bytes.
		TSBBoolean.assign(false).fpcDeepCopy(aEndReached);
		aProcessed[0] = 0;
		SBUtils.emptyArray();
		result = new byte[0];
		// incomplete input returns early, without the final dump
		while (aProcessed[0] < aLength)
		{
			// Example: "5\r\nhello\r\n0\r\n\r\n" (15 bytes) goes chSize (3 bytes, length 5),
			// chData (5 bytes), chHeader (CRLF, 2), chSize (length 0, 3, end reached) and chHeader
			// (2). aProcessed ends at 15 and the result is "hello".
			switch (FChunkState.fpcOrdinal())
			{
				case 0: // chSize
					// A size line needs at least one digit plus CRLF. With fewer than 3 bytes left
					// the method returns, and the caller must pass the uncounted bytes again
					// later.
					if (aLength - aProcessed[0] < 3)
					{
						return result;
					}
					FChunkLength = -1;
					FChunkRead = 0;
					// The search starts at aOffset. A CRLF that ends beyond this call's remaining
					// input is treated as not found.
					i = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFByteArray), aBuffer, aOffset);
					if (i == -1 || i + 2 > aOffset + (aLength - aProcessed[0]))
					{
						return result;
					}
					len = i - aOffset;
					byte[] s = SBStrUtils.sbCopy(aBuffer, aOffset, len);
					// the chunk size is hexadecimal
					String temp = "$" + SBStrUtils.stringTrim(SBUtils.stringOfBytes(s));
					FChunkLength = SBStrUtils.strToIntDef(temp, -1);
					byte[][] sRef = new byte[][] { s };
					SBUtils.releaseArray(sRef);
					// strToIntDef returns -1 for text it cannot parse, so a malformed size line
					// stops decoding with an exception.
					if (FChunkLength < 0)
					{
						throw new IllegalStateException("Invalid chunk size");
					}
					aProcessed[0] += len + 2;
					aOffset = i + 2;
					TSBBoolean.assign(0 == FChunkLength).fpcDeepCopy(aEndReached);
					// A zero size marks the last chunk, which has no data, so the state skips
					// chData and goes to chHeader to consume the final CRLF or trailer.
					if (!TSBBoolean.not(aEndReached))
					{
						FChunkState = TSBHTTPChunkState.chHeader;
					}
					else
					{
						FChunkState = TSBHTTPChunkState.chData;
					}
					break;
				case 2: // chData
				{
					int len0 = result != null ? result.length : 0;
					// Copies the smaller of the remaining input and the rest of the chunk. A chunk
					// split across calls is finished on a later call, using the carried-over
					// FChunkRead.
					if (aLength - aProcessed[0] > FChunkLength - FChunkRead)
					{
						i = FChunkLength - FChunkRead;
					}
					else
					{
						i = aLength - aProcessed[0];
					}
					
					aProcessed[0] += i;
					result = (byte[])ArrayHelper.resizeArray(((byte[])result), new byte[len0 + i], false, true);
					SBUtils.sbMove(aBuffer, aOffset, result, len0, i);
					aOffset += i;
					FChunkRead += i;
					// Once all data is copied, chHeader must consume the CRLF that follows the
					// data before the next size line.
					if (FChunkLength == FChunkRead)
					{
						FChunkState = TSBHTTPChunkState.chHeader;
						FChunkRead = 0;
						FChunkLength = -1;
					}
				}
				break;
				case 3: // chHeader
					if (aLength - aProcessed[0] < 2)
					{
						return result;
					}
					i = 2;
					// A bare CRLF (13, 10) is consumed on its own. Otherwise everything up to and
					// including the next CRLFCRLF is skipped, which covers trailer lines ended by
					// an empty line.
					if (aBuffer[aOffset] != 13 || aBuffer[aOffset + 1] != 10)
					{
						i = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), aBuffer, aOffset);
						if (i == -1 || i + 4 > aOffset + (aLength - aProcessed[0]))
						{
							return result;
						}
						i = i - aOffset + 4;
					}
					aProcessed[0] += i;
					aOffset += i;
					FChunkState = TSBHTTPChunkState.chSize;
					FChunkRead = 0;
					FChunkLength = -1;
					break;
			}
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "Processed: " + SBStrUtils.intToStr(aProcessed[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "EndReached: " + SBUtils.sbBoolToStr(TSBBoolean.assign(aEndReached)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", result, 0, result != null ? result.length : 0);
		}
		return result;
	}
	
	@Override
	public byte[] encodeData(byte[] aBuffer, int aOffset, int aLength)
	{
		byte[] result = new byte[0];
		byte[] s = new byte[0];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", aBuffer, aOffset, aLength);
		}
		// Example: 5 bytes with a one-byte length text gives a 10-byte result. The length text is
		// at 0, CRLF at 1, data from 3, and CRLF at 8 (5 + 1 + 2).
		s = SBUtils.bytesOfString(SBUtils.intToHex(aLength, 0));
		result = (byte[])ArrayHelper.resizeArray(((byte[])result), new byte[(s != null ? s.length : 0) + (aLength + 2) + 2], false, true);
		SBUtils.sbMove(s, 0, result, 0, s != null ? s.length : 0);
		int __auto = s != null ? s.length : 0;
		result[__auto] = 13;
		result[__auto + 1] = 10;
		SBUtils.sbMove(aBuffer, aOffset, result, (s != null ? s.length : 0) + 2, aLength);
		__auto = aLength + (s != null ? s.length : 0) + 2;
		result[__auto] = 13;
		result[__auto + 1] = 10;
		try
		{
			// Only the payload is counted, not the length text or the CRLFs.
			FBytesEncoded = FBytesEncoded + aLength;
		}
		finally
		{
			byte[][] sRef = new byte[][] { s };
			SBUtils.releaseArray(sRef);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", result, 0, result.length);
		}
		return result;
	}
	
	public final byte[] encodeLastData(byte[] aBuffer, int aOffset, int aLength)
	{
		byte[] result = new byte[0];
		byte[] lastChunk = new byte[0];
		result = encodeData(aBuffer, aOffset, aLength);
		// The second call encodes no data, giving the final zero-length chunk; it adds 0 to
		// FBytesEncoded. It is then copied to the end of the enlarged result.
		lastChunk = encodeData(aBuffer, 0, 0);
		result = (byte[])ArrayHelper.resizeArray(((byte[])result), new byte[(result != null ? result.length : 0) + (lastChunk != null ? lastChunk.length : 0)], false, true);
		SBUtils.sbMove(lastChunk, 0, result, (result != null ? result.length : 0) - (lastChunk != null ? lastChunk.length : 0), lastChunk != null ? lastChunk.length : 0);
		return result;
	}
	
	@Override
	public void initialize(boolean aIsEncoder)
	{
		// Resets decoding to the start of a size line. Without this, FChunkState is null and
		// decodeData cannot read its ordinal.
		FChunkLength = -1;
		FChunkRead = 0;
		FChunkState = TSBHTTPChunkState.chSize;
		FChunkBuffer = new byte[0];
		FIsEncoder = aIsEncoder;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
