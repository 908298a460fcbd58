/*
 * Streams SAML payloads through deflate in either direction, with optional gzip framing. After the
 * switches are set, initialize picks a side. On the decoder side, decodeData passes each chunk to
 * skipHeader while gzip is on. skipHeader holds bytes in FGZBuffer and drives the skipGZHeader
 * state machine until the header is passed, and decodeData then inflates what remains, carrying
 * unused input in FZLibBuffer. On the encoder side, encodeData compresses each chunk through the
 * shared FCtx context; with gzip on it adds a header once and a CRC/length trailer on the closing
 * zero-size call. reset and Destroy close whichever zlib state is still open.
 */
package obnorix.SAMLCommon;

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
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TZStreamRec;
import obnorix.Base.TZlibContext;

public class TElSAMLCompressedProcessor extends TSBBaseObject
{
	/**
	 * Inflate stream record, created only by initialize(false); decodeData points its input at
	 * FZLibBuffer and its output at a fresh 32 KiB block on each call.
	 */
	protected TZStreamRec FZLibStream;
	protected boolean FInitialized = false;
	/**
	 * Compressed input that inflate has not consumed yet; leftovers from one decodeData call stay
	 * here and new chunks are appended after them.
	 */
	protected byte[] FZLibBuffer;
	/**
	 * Header bytes received but not yet matched by skipGZHeader, kept across calls so a header
	 * split over several chunks can still be parsed.
	 */
	protected byte[] FGZBuffer;
	protected boolean FGZipped;
	protected boolean FDeflated;
	protected int FCompLevel;
	/**
	 * Current step of the header parser; skipHeader keeps feeding it until its ordinal is 9.
	 */
	protected TSAMLGZHeaderSkipped FGZHeaderSkipped;
	protected boolean FIsEncoder;
	/**
	 * Flag byte read from the gzip header; each optional-field bit is cleared once that field has
	 * been skipped, so the next pass through case 4 moves on to the next field.
	 */
	protected byte FGZipFlags;
	/**
	 * Bytes still to be dropped from incoming chunks before header parsing resumes.
	 */
	protected int FGZSkipBytes;
	/**
	 * Starts true so that reset on a never-initialized object does not try to end or finalize zlib
	 * state; initialize sets it false.
	 */
	protected boolean FFinalized = true;
	protected long FBytesEncoded;
	/**
	 * Running count of uncompressed bytes given to encodeData; it becomes the length field of the
	 * gzip trailer.
	 */
	protected int FSize;
	/**
	 * Running CRC-32 of the same bytes, seeded with -1 (all bits set) and inverted when the
	 * trailer is written.
	 */
	protected int FCRC32Res;
	/**
	 * True until the first encodeData call finishes, so the gzip header goes out exactly once.
	 */
	protected boolean FFirstCall;
	protected TZlibContext FCtx = new TZlibContext();
	
	/**
	 * Example: 16384 gives 16384 + 4 + 1 + 11 = 16400; for 100 both shifts are 0, giving 111.
	 */
	public static final int outputEstimation($SBXMLSAMLBind$$_fpc_nestedvars$125 nestedVars, int inLength)
	{
		// Upper bound of the deflated size for the given input length
	  	return (inLength + (inLength >>> 12) + (inLength >>> 14) + 11);
	}
	
	/**
	 * Advances the gzip header parser by one step at the start of Buffer. GZSkipped is the current
	 * state; the method returns the next state and sets Processed[0] to the number of leading
	 * bytes matched, while ToSkip[0] is always set to 0. With too few bytes it returns the same
	 * state and Processed 0, so the caller waits for more data. Malformed fields raise
	 * EElSAMLError. Cases 1 and 2 read Buffer[0] without a length check, so callers must pass a
	 * non-empty buffer.
	 */
	public final TSAMLGZHeaderSkipped skipGZHeader(byte[] Buffer, int[] Processed, int[] ToSkip, TSAMLGZHeaderSkipped GZSkipped)
	{
		TSAMLGZHeaderSkipped result;
	
	  	int BufSize;
	
		BufSize = (Buffer != null ? Buffer.length : 0);
		Processed[0] = 0;
		ToSkip[0] = 0;
	
		{
			TElDumper StaticDumper = (TElDumper)(SBDumper.Dumper);
			if (StaticDumper != null) {
				if (StaticDumper.getLevel().fpcOrdinal() != 0) {
				
					StaticDumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", "Buffer:");
					StaticDumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", Buffer, 0, BufSize);
					StaticDumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", "GZSkipped: " + SBStrUtils.intToStr(GZSkipped.fpcOrdinal()));
				}
			}
		}
	
		result = GZSkipped;
		// Each case matches one header part and returns the state for the next call; an ordinal
		// outside 0..4 returns GZSkipped unchanged with nothing processed.
		switch (GZSkipped.fpcOrdinal())
		{ 
			case 0: 
				// Magic
				if (BufSize > 1)
				{
					if (!(((Buffer[0] & 0xFF) == 31) && ((Buffer[1] & 0xFF) == 139)))
						throw new EElSAMLError("Invalid GZIP header.");
					result = TSAMLGZHeaderSkipped.gzMagic;
					Processed[0] = 2;
				}
			
			
				break;
			case 1: 
				// Method
				if (!((Buffer[0] & 0xFF) == 8))
					throw new EElSAMLError("Invalid GZIP header.");
			
				result = TSAMLGZHeaderSkipped.gzMethod;
				Processed[0] = 1;
			
				break;
			case 2: 
				// Flags
				FGZipFlags = (byte) (Buffer[0] & 0xFF);
			
				// The top three flag bits are reserved in the gzip format and must be zero.
				if (!(((FGZipFlags & 0xFF) & 224) == 0))
					throw new EElSAMLError("Invalid GZIP header.");
			
				result = TSAMLGZHeaderSkipped.gzFlags;
				Processed[0] = 1;
			
				break;
			case 3: 
				// Time, XFlags, OSCode
				if (BufSize > 6)
				{
					// Nothing interesting here
					result = TSAMLGZHeaderSkipped.gzTimeXFlagsOSCode;
					Processed[0] = 6;
				}
			
				break;
			case 4: 
				// Optional fields selected by the flags
				if (((FGZipFlags & 0xFF) & 4) == 0) {
					if (((FGZipFlags & 0xFF) & 8) == 0)
					{
						if (((FGZipFlags & 0xFF) & 16) == 0) {
					
							if (((FGZipFlags & 0xFF) & 2) == 0) {
						
								// No optional fields remain, so the header is complete and nothing
								// more is consumed.
								result = TSAMLGZHeaderSkipped.gzAll;
							} else {
								// Check whether we got HCRC
								if (BufSize < 2) {
									result = GZSkipped;
								} else {
									Processed[0] = 2;
									result = TSAMLGZHeaderSkipped.gzAll;
									FGZipFlags = (byte)((FGZipFlags & 0xFF) & ~2);
								}
							}
						} else {
							// Skipping comment
							int CommentEnd = SBXMLSAMLBind.findZero(Buffer, 0);
							if (BufSize == CommentEnd){
								Processed[0] = BufSize;
							}
							else {
								Processed[0] = CommentEnd + 1;
								FGZipFlags = (byte)((FGZipFlags & 0xFF) & ~16);
							}
							result = TSAMLGZHeaderSkipped.gzTimeXFlagsOSCode;
						}
					} else {
						// Skipping file name
						int NameEnd = SBXMLSAMLBind.findZero(Buffer, 0);
						if (BufSize == NameEnd) {
							Processed[0] = BufSize;
						} else {
							Processed[0] = NameEnd + 1;
							FGZipFlags = (byte)((FGZipFlags & 0xFF) & ~8);
						}
						result = TSAMLGZHeaderSkipped.gzTimeXFlagsOSCode;
					}
				} else if (BufSize < 2) {
					result = GZSkipped;
				} else if (BufSize < 2 + ((Buffer[1] & 0xFF) << 8) + (Buffer[0] & 0xFF)) {
					result = GZSkipped;
				} else {
					// Extra field length and data
					Processed[0] = 2 + ((Buffer[1] & 0xFF) << 8) + (Buffer[0] & 0xFF);
					result = TSAMLGZHeaderSkipped.gzTimeXFlagsOSCode;
					FGZipFlags = (byte)((FGZipFlags & 0xFF) & ~4);
				}
			
				break;
		}

		{
			TElDumper StaticDumper = (TElDumper)(SBDumper.Dumper);
			if (StaticDumper != null) {
				if (StaticDumper.getLevel().fpcOrdinal() != 0) {
				
					StaticDumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", "Processed: " + SBStrUtils.intToStr(Processed[0]));
					StaticDumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", "ToSkip: " + SBStrUtils.intToStr(ToSkip[0]));
					StaticDumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", "Result: " + SBStrUtils.intToStr(result.fpcOrdinal()));
				}
			}
		}
	
		return result;
	}
	
	/**
	 * Feeds one chunk (Buffer[0]) to the header parser and replaces Buffer[0] with the part that
	 * follows the header. Returns true once the header is passed; while it is false, the chunk's
	 * bytes wait in FGZBuffer and Buffer[0] comes back empty. Example: a 20-byte first chunk with
	 * flags 0 is buffered, then magic (2), method (1), flags (1) and the six fixed bytes are cut
	 * off in turn, leaving 10 bytes for inflate.
	 */
	public final boolean skipHeader(byte[][] Buffer)
	{
		boolean result;
		int BufSize;
		int ReadIndex;
		int ToRead;
		int ToSkip;
		int Consumed;
	
		{
			TElDumper StaticDumper = (TElDumper)(SBDumper.Dumper);
			if (StaticDumper != null) {
				if (StaticDumper.getLevel().fpcOrdinal() != 0) {
				
					StaticDumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipHeader", "Buffer:");
					StaticDumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipHeader", Buffer[0], 0, (Buffer[0] != null ? Buffer[0].length : 0));
				}
			}
		}
	
		BufSize = (Buffer[0] != null ? Buffer[0].length : 0);
		ReadIndex = 0;
		ToRead = BufSize;
		ToSkip = 0;
		// Each pass parses one header part; the loop also stops as soon as a pass matches nothing.
		while (!(FGZHeaderSkipped.fpcOrdinal() == 9))
		{
			// Processing skipping
			if (FGZSkipBytes > 0) {
				// Pending skip bytes are taken from the chunk first; if there are more than the
				// chunk holds, the whole chunk is dropped and the rest carried forward.
				if (FGZSkipBytes > ToRead)
				{
					// The whole chunk lies within the area to skip
					FGZSkipBytes -= ToRead;
					ToRead = 0;
					ReadIndex = 0;
				} else {
					ReadIndex += FGZSkipBytes;
					ToRead -= FGZSkipBytes;
					FGZSkipBytes = 0;
				}
			}
	    
			if (FGZSkipBytes == 0)
			{
				// The unread chunk is appended only on the first pass; after a successful pass
				// FGZBuffer already holds what remains of it.
				if (ToSkip == 0)
				{
					// Buffer more data if we have not identified skippable data yet
					FGZBuffer = (byte[])ArrayHelper.resize(FGZBuffer, new byte[(FGZBuffer != null ? FGZBuffer.length : 0) + ToRead], false, true);
					SBUtils.sbMove(Buffer[0], ReadIndex, FGZBuffer, (FGZBuffer != null ? FGZBuffer.length : 0) - ToRead, ToRead);
				}

		  		// Processing header data
		  		if ((FGZBuffer != null ? FGZBuffer.length : 0) > 0)
		  		{
		  			int[] ProcessedRef = new int[1];
		  			ProcessedRef[0] = ToSkip;
		  			int[] SkipBytesRef = new int[1];
		  			SkipBytesRef[0] = FGZSkipBytes;
		  			TSAMLGZHeaderSkipped NewState = skipGZHeader(FGZBuffer, ProcessedRef, SkipBytesRef, FGZHeaderSkipped);
		  			ToSkip = ProcessedRef[0];
		  			FGZSkipBytes = SkipBytesRef[0];
		  			FGZHeaderSkipped = NewState;
		  		} else {
		  			ToSkip = 0;
		  		}
	    
	    		// If anything skipped, clearing buffer and passing the rest
	    		if ((ToSkip != 0) || (FGZHeaderSkipped.fpcOrdinal() == 9)) {
	      			// Consumed counts the matched bytes that came from this chunk rather than from
	      			// bytes held over from earlier calls (FGZBuffer.length - ToRead of them).
	      			// Example: 1 byte held plus a 5-byte chunk with the magic matched gives 2 - (6
	      			// - 5) = 1, so ToRead drops to 4.
	      			Consumed = ToSkip - ((FGZBuffer != null ? FGZBuffer.length : 0) - ToRead);
					SBUtils.sbMove(FGZBuffer, ToSkip, FGZBuffer, 0, (FGZBuffer != null ? FGZBuffer.length : 0) - ToSkip);
					FGZBuffer = (byte[])ArrayHelper.resize(FGZBuffer, new byte[(FGZBuffer != null ? FGZBuffer.length : 0) - ToSkip], false, true);
					if (Consumed > 0) {
						ToRead -= Consumed;
						ReadIndex += Consumed;
					}
				} else {
					// Nothing matched: the chunk is already kept in FGZBuffer, so none of it is
					// passed on.
					ReadIndex = 0;
					ToRead = 0;
				}
			}
	
	    	if (ToSkip == 0)
	      		break;
		}
	
		result = FGZHeaderSkipped.fpcOrdinal() == 9;
	
		// Moves back remaining part of buffer
	  	SBUtils.sbMove(Buffer[0], (Buffer[0] != null ? Buffer[0].length : 0) - ToRead, Buffer[0], 0, ToRead);
		Buffer[0] = (byte[])ArrayHelper.resize(Buffer[0], new byte[ToRead], false, true);
	
		{
			TElDumper StaticDumper = (TElDumper)(SBDumper.Dumper);
			if (StaticDumper != null) {
				if (StaticDumper.getLevel().fpcOrdinal() != 0) {
				
					StaticDumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipHeader", "Result: " + SBUtils.sbBoolToStr(result));
					StaticDumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipHeader", "Buffer:");
					StaticDumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipHeader", Buffer[0], 0, (Buffer[0] != null ? Buffer[0].length : 0));
				}
			}
		}
	
		return result;
	}
	
	/**
	 * Inflates Buffer[Offset, Offset+Size) and returns the plain bytes produced by this call. If
	 * gzip is on and the header is still incomplete, it returns an empty array with Processed[0]
	 * 0. Processed[0] is set from the stream's total_out counter, not from the length of the
	 * returned array. Inflate errors raise EElSAMLError.
	 */
	public final byte[] decodeData(byte[] Buffer, int Offset, int Size, int[] Processed, TSBBoolean EndReached)
	{
		byte[] result;
	
		int BufSize;
		int Res;
		byte[] OutBuf;
		
		result = SBUtils.emptyArray();

		{
			TElDumper StaticDumper = (TElDumper)(SBDumper.Dumper);
			if (StaticDumper != null) {
				if (StaticDumper.getLevel().fpcOrdinal() != 0) {
				
					StaticDumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", "Buffer:");
					StaticDumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", Buffer, Offset, Size);
				}
			}
		}
	
		// EndReached is written only when it currently reads false, so a true value passed in is
		// never cleared.
		if (TSBBoolean.not(EndReached))
			TSBBoolean.assign(false).fpcDeepCopy(EndReached);
		Processed[0] = 0;

		// Working copy of the requested range
		byte[] tmp = SBStrUtils.sbCopy(Buffer, Offset, Size);
		Buffer = tmp;
		
		byte[][] bb = new byte[][]{ Buffer };
		
		// Skipping header
		if (FGZipped)
			if (!skipHeader(bb)) return result;
	
		Buffer = bb[0];
			
		BufSize = (Buffer != null ? Buffer.length : 0);
		if (BufSize != 0) {
	  		result = SBUtils.emptyArray();

			// We copy the whole data to local buffer and decompress
			// as much as possible
			FZLibBuffer = (byte[])ArrayHelper.resize(FZLibBuffer, new byte[(FZLibBuffer != null ? FZLibBuffer.length : 0) + (Buffer != null ? Buffer.length : 0)], false, true);
			SBUtils.sbMove(Buffer, 0, FZLibBuffer, (FZLibBuffer != null ? FZLibBuffer.length : 0) - (Buffer != null ? Buffer.length : 0), (Buffer != null ? Buffer.length : 0));
		
			OutBuf = SBUtils.emptyArray();

			OutBuf = (byte[])ArrayHelper.resize(OutBuf, new byte[0x8000], false, true);
			FZLibStream.next_in = FZLibBuffer;
			FZLibStream.next_in_index = 0;
			FZLibStream.avail_in = (FZLibBuffer != null ? FZLibBuffer.length : 0);
			FZLibStream.next_out = OutBuf;
			FZLibStream.next_out_index = 0;
			FZLibStream.avail_out = 0x8000;
			do
			{
				TZStreamRec[] StreamRef = new TZStreamRec[1];
				StreamRef[0] = FZLibStream;
				// 2 = Z_SYNC_FLUSH
				Res = SBZUncompressUnit.inflate(StreamRef, 2);
				FZLibStream = StreamRef[0];
				// 0 = Z_OK, 1 = Z_STREAM_END
				if ((Res == 0) || (Res == 1)) {
					// The bytes produced are the block size minus avail_out, and they are appended
					// before the block is reused; avail_out 0x7000 means 0x1000 new bytes.
					if ((OutBuf != null ? OutBuf.length : 0) > FZLibStream.avail_out) {
						result = (byte[])ArrayHelper.resize(result, new byte[(result != null ? result.length : 0) + (OutBuf != null ? OutBuf.length : 0) - FZLibStream.avail_out], false, true);
						SBUtils.sbMove(OutBuf, 0, result, (result != null ? result.length : 0) - ((OutBuf != null ? OutBuf.length : 0) - FZLibStream.avail_out), (OutBuf != null ? OutBuf.length : 0) - FZLibStream.avail_out);
					}
				}
			
			
				// The unconsumed input is the last avail_in bytes of FZLibBuffer; it is moved to
				// the front so the next pass or call starts from index 0.
				if (FZLibStream.avail_in <= 0) {
					FZLibBuffer = SBUtils.emptyArray();
				} else {
					SBUtils.sbMove(FZLibBuffer, (FZLibBuffer != null ? FZLibBuffer.length : 0) - FZLibStream.avail_in, FZLibBuffer, 0, FZLibStream.avail_in);
		  			FZLibBuffer = (byte[])ArrayHelper.resize(FZLibBuffer, new byte[FZLibStream.avail_in], false, true);
				}

				// After Z_OK with input left, both pointers are reset so the next pass writes a
				// fresh 32 KiB block from the compacted buffer.
				if (Res == 0) {
					if (FZLibStream.avail_in <= 0) {
						FZLibBuffer = SBUtils.emptyArray();
					} else {
						FZLibStream.next_out = OutBuf;
						FZLibStream.avail_out = 0x8000;
						FZLibStream.next_out_index = 0;
						FZLibStream.next_in = FZLibBuffer;
						FZLibStream.next_in_index = 0;
					}
				}
			} while ((Res == 0) && (FZLibStream.avail_in != 0));
			byte[][] OutBufRef = new byte[][]{ OutBuf };
			SBUtils.releaseArray(OutBufRef);
		
			byte[][] BufferRef = new byte[][]{ Buffer };
			SBUtils.releaseArray(BufferRef);
			// Any code other than Z_OK or Z_STREAM_END, including a negative one that ended the
			// loop, is reported as an inflate failure.
			if (!((Res == 0) || (Res == 1)))
				throw new EElSAMLError("Cannot inflate compressed data.");
			if (TSBBoolean.not(EndReached))
				TSBBoolean.assign(Res == 1).fpcDeepCopy(EndReached);
			Processed[0] = FZLibStream.total_out;

			{
				TElDumper StaticDumper = (TElDumper)(SBDumper.Dumper);
				if (StaticDumper != null) {
					if (StaticDumper.getLevel().fpcOrdinal() != 0) {
					
						StaticDumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", "Processed: " + SBStrUtils.intToStr(Processed[0]));
						StaticDumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", "EndReached: " + SBUtils.sbBoolToStr(TSBBoolean.assign(EndReached)));
						StaticDumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", "Result:");
						StaticDumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", result, 0, (result != null ? result.length : 0));
					}
				}
			}
		}
	
		return result;
	}
	
	/**
	 * Compresses one chunk and returns the bytes to send. A non-zero Size compresses the range,
	 * prefixed by the gzip header on the first call. Size 0 after earlier calls finalizes the
	 * compressor and, with gzip on, appends the trailer. Size 0 on the first call returns only the
	 * header, or an empty array without gzip. FFirstCall is cleared in finally, so the header is
	 * never repeated even if compression throws.
	 */
	public final byte[] encodeData(byte[] Buffer, int Offset, int Size)
	{
		byte[] result;
		$SBXMLSAMLBind$$_fpc_nestedvars$125 nestedVars = new $SBXMLSAMLBind$$_fpc_nestedvars$125();
	
		int DestSize;
		boolean Completed;
	
		byte[] CompBuf = new byte[0];

		{
			TElDumper StaticDumper = (TElDumper)(SBDumper.Dumper);
			if (StaticDumper != null) {
				if (StaticDumper.getLevel().fpcOrdinal() != 0) {
					if (Size != 0) {
						StaticDumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", "Buffer:");
						StaticDumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", Buffer, Offset, Size);
					} else {
						StaticDumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", "Size: 0");
					}
				}
			}
		}
	
		Completed = false;

		byte[] tmp = SBUtils.emptyArray();
		result = SBUtils.emptyArray();
		
		try
		{
			if (Size != 0) {
				tmp = SBStrUtils.sbCopy(Buffer, Offset, Size);
				if ((tmp != null ? tmp.length : 0) != 0) {
					// Writing gzip header if we have to
					byte[] HeaderBuffer = new byte[0];
					if (FGZipped) {
						
						// CRC
						FCRC32Res = SBCRC.crc32(tmp, 0, (tmp != null ? tmp.length : 0), FCRC32Res);
						FSize = FSize + (tmp != null ? tmp.length : 0);

						if (FFirstCall) {
					
							// Header not sent yet - do it now
							HeaderBuffer = (byte[])ArrayHelper.resize(HeaderBuffer, new byte[10], false, true);
							HeaderBuffer[0] = 31;
							HeaderBuffer[1] = (byte)139;
							HeaderBuffer[2] = 8;
							HeaderBuffer[3] = 0;
							HeaderBuffer[4] = 0;
							HeaderBuffer[5] = 0;
							HeaderBuffer[6] = 0;
							HeaderBuffer[7] = 0;
							HeaderBuffer[8] = 0;
							HeaderBuffer[9] = (byte)255;
						}
					}
				
					// Compressing data
					DestSize = outputEstimation(nestedVars, (tmp != null ? tmp.length : 0));
					CompBuf = (byte[])ArrayHelper.resize(CompBuf, new byte[DestSize], false, true);
					byte[][] CompBufRef = new byte[][]{ CompBuf };
					int[] DestSizeRef = new int[]{ DestSize };
					SBZlib.compress(FCtx, tmp, (tmp != null ? tmp.length : 0), CompBufRef, DestSizeRef);
					CompBuf = CompBufRef[0];
					int CompSize = DestSizeRef[0];
					int HeaderSize = HeaderBuffer.length;
					// The result is the header (empty unless gzip is on and this is the first
					// call) followed by the compressed bytes.
					result = (byte[])ArrayHelper.resize(HeaderBuffer, new byte[HeaderSize + CompSize], false, true);
					SBUtils.sbMove(CompBuf, 0, result, HeaderSize, CompSize);
					Completed = true;
				}
			} else if (!FFirstCall) {
				// finalizing compression, sending result
				byte[] OutBuf = (byte[])ArrayHelper.resize(result, new byte[65535], false, true);
				byte[][] OutBufRef = new byte[][]{ OutBuf };
				int[] SizeOfRef = new int[]{ 65535 };
				SBZlib.finalizeCompressionEx(FCtx, OutBufRef, SizeOfRef);
				int SizeOf = SizeOfRef[0];
				
	      		FFinalized = true;

	      		result = (byte[])ArrayHelper.resize(OutBufRef[0], new byte[SizeOf], false, true);
				// Appending CRC32 and size for gzip
				if (FGZipped) {
					result = (byte[])ArrayHelper.resize(result, new byte[SizeOf + 8], false, true);
		    		// Trailer: inverted CRC-32, then the input length, each as four little-endian
		    		// bytes; the XOR also stores the inverted value back into FCRC32Res.
		    		SBUtils.sbMove(SBUtils.getByteArrayFromDWordLE(FCRC32Res ^= 0xffffffff), 0, result, SizeOf, 4);
		    		SBUtils.sbMove(SBUtils.getByteArrayFromDWordLE(FSize), 0, result, SizeOf + 4, 4);
				}
				
				Completed = true;
			} else {
				// This is the header-only case; since FFirstCall is cleared afterwards, later data
				// chunks do not add a second header.
				if (FGZipped) {
		      		// Writing only header
		      		result = (byte[])ArrayHelper.resize(result, new byte[10], false, true);
					result[0] = 31;
					result[1] = (byte)139;
					result[2] = 8;
					result[3] = 0;
					result[4] = 0;
					result[5] = 0;
					result[6] = 0;
					result[7] = 0;
					result[8] = 0;
					result[9] = (byte)255;
				}
				Completed = true;
			}
		}
		finally
		{
			byte[][] bb = new byte[][]{ tmp };
			byte[][] cc = new byte[][]{ CompBuf };
			SBUtils.releaseArrays(bb, cc);
			
			if (FFirstCall)
				FFirstCall = false;
		}
	
		if (Completed) {
			TElDumper StaticDumper = (TElDumper)(SBDumper.Dumper);
			if (StaticDumper != null) {
				if (StaticDumper.getLevel().fpcOrdinal() != 0) {
				
					StaticDumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", "Result:");
					StaticDumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", result, 0, (result != null ? result.length : 0));
				}
			}
		}
	
		return result;
	}
	
	public long getBytesEncoded()
	{
		long result;
	
		result = FBytesEncoded;
		return result;
	}
	
	public int getCompressionLevel()
	{
		int result;
	
		result = FCompLevel;
		return result;
	}
	
	public boolean getDeflated()
	{
		boolean result;
	
		result = FDeflated;
		return result;
	}
	
	public boolean getGzipped()
	{
		boolean result;
	
		result = FGZipped;
		return result;
	}
	
	/**
	 * Prepares the object for one direction. A repeat call first runs reset, which also clears the
	 * gzip and deflate switches, so setGzipped and setDeflated must follow initialize; the
	 * compression level is kept. The decoder opens inflate with window bits -15, which zlib takes
	 * as raw deflate with no zlib wrapper; skipHeader handles the gzip framing.
	 */
	public final void initialize(boolean AIsEncoder)
	{
		if (FInitialized)
			reset();
		FIsEncoder = AIsEncoder;
		FGZHeaderSkipped = TSAMLGZHeaderSkipped.gzNone;
	
		FZLibBuffer = SBUtils.emptyArray();
		FGZBuffer = SBUtils.emptyArray();
	
		if (!AIsEncoder) {
			FZLibStream = new TZStreamRec();
			TZStreamRec[] StreamRef = new TZStreamRec[]{FZLibStream};
			SBZUncompressUnit.inflateInit2_(StreamRef, -15, SBZCommonUnit.zlibVersion(), 4);
			FZLibStream = StreamRef[0];
		} else {
			SBZlib.initializeCompressionEx(FCtx, FCompLevel, 15);
			FFirstCall = true;
			FCRC32Res = -1;
			FSize = 0;
		}
	FInitialized = true;
	FFinalized = false;
	}
	
	/**
	 * Returns parsing, CRC and switch state to defaults. If the object is initialized and not yet
	 * finalized, it also closes the live zlib state: inflateEnd for a decoder, or a final flush
	 * whose output is discarded for an encoder. Setting FFinalized and clearing FInitialized make
	 * sure this happens only once.
	 */
	public final void reset()
	{
		FGZBuffer = SBUtils.emptyArray();
		FZLibBuffer = SBUtils.emptyArray();
		FGZipped = false;
		FDeflated = false;
		FGZHeaderSkipped = TSAMLGZHeaderSkipped.gzNone;
		FGZSkipBytes = 0;
		FFirstCall = true;
		FCRC32Res = -1;
		FSize = 0;
	    
		if (FInitialized) {
			FInitialized = false;
			if (!FFinalized) {
				if (!FIsEncoder) {
					TZStreamRec[] StreamRef = new TZStreamRec[]{FZLibStream};
					SBZUncompressUnit.inflateEnd(StreamRef);
					FZLibStream = StreamRef[0];
				} else {
					byte[] OutBuf = SBUtils.emptyArray();
					int SizeOf = 65535;
	
					OutBuf = (byte[])ArrayHelper.resize(OutBuf, new byte[(OutBuf != null ? OutBuf.length : 0) + 65535], false, true);
					byte[][] OutBufA = new byte[][]{ OutBuf };
					SBZlib.finalizeCompressionEx(FCtx, OutBufA, new int[]{SizeOf});
				}
				FFinalized = true;
			}
		}
	}
	
	public void setCompressionLevel(int Value)
	{
		FCompLevel = Value;
	}
	
	public void setDeflated(boolean Value)
	{
		FDeflated = Value;
	}
	
	public void setGzipped(boolean Value)
	{
		FGZipped = Value;
	}
	
	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Closes zlib state through reset, then releases both work buffers before the base-class
	 * teardown.
	 */
	@Override
	public void Destroy() {
		{
			byte[] OutBuf;
			OutBuf = new byte[0];
			this.reset();
			try {
				if (this.FInitialized) {
					this.FInitialized = false;
					if (!this.FFinalized) {
						if (!this.FIsEncoder) {
						
							{
								TZStreamRec[] StreamRef = new TZStreamRec[]{FZLibStream};
								SBZUncompressUnit.inflateEnd(StreamRef);
								FZLibStream = StreamRef[0];
							}
						} else {
					  		int SizeOf = 65535;
							OutBuf = (byte[])ArrayHelper.resize(OutBuf, new byte[(OutBuf != null ? OutBuf.length : 0) + 65535], false, true);
					
					  		{
					  			byte[][] OutBufRef = new byte[][]{OutBuf};
									SBZlib.finalizeCompressionEx(FCtx, OutBufRef, new int[]{SizeOf});
							}
						}
					}
				}
			}
			catch(java.lang.Exception e) {
				// Errors raised during teardown go to defaultExceptionHandler and are rethrown
				// only when it returns true.
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}

			{
				byte[][] GZBufferRef = new byte[][]{FGZBuffer};
				SBUtils.releaseArray(GZBufferRef);
				FGZBuffer=GZBufferRef[0];
			}

			{
				byte[][] ZLibBufferRef = new byte[][]{FZLibBuffer};
				SBUtils.releaseArray(ZLibBufferRef);
				FZLibBuffer=ZLibBufferRef[0];
			}
		}
		super.Destroy();
	}
}
