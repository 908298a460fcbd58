/*
 * Streams data through zlib for SAML bindings, compressing in the encoder role and inflating raw
 * deflate data in the decoder role, with optional gzip framing. Callers set the gzip flag and
 * compression level, call initialize to pick a role, then feed chunks to encodeData or decodeData.
 * An encodeData call with a zero count finishes the compressed stream and appends the gzip footer.
 * When decoding, skipHeader drives the skipGZHeader state machine across calls and holds partial
 * header bytes in FGZBuffer, while deflate input that inflate has not yet consumed is carried
 * between calls in FZLibBuffer. reset and Destroy end the zlib state when one is still open.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.NestedVars;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZCommonUnit;
import obnorix.Base.SBZUncompressUnit;
import obnorix.Base.SBZlib;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TZStreamRec;
import obnorix.Base.TZlibContext;

/**
 * One instance handles one stream in one role at a time; encoder and decoder fields sit side by
 * side, and FIsEncoder decides which zlib state reset tears down.
 */
public class TElSAMLCompressedProcessor extends TSBBaseObject {
	protected long FBytesEncoded; // As Int64
	/**
	 * Read only by initialize(true), which passes it to initializeCompressionEx.
	 */
	protected int FCompLevel;
	/**
	 * Running count of uncompressed bytes for the gzip footer; as an int it wraps past 2^31, but
	 * its low 32 bits are what the footer stores.
	 */
	protected int FSize;
	/**
	 * Running CRC32 of uncompressed input, starting at -1 (all bits set) and inverted when the
	 * footer is written.
	 */
	protected int FCRC32Res;
	/**
	 * True until the first encodeData call returns; it decides whether a header is written and
	 * whether an empty call finalizes.
	 */
	protected boolean FFirstCall;
	protected boolean FIsEncoder;
	/**
	 * Decoder bytes held while the gzip header is still incomplete.
	 */
	protected byte[] FGZBuffer;
	/**
	 * Deflate input not yet consumed by inflate, carried into the next decodeData call.
	 */
	protected byte[] FZLibBuffer;
	protected boolean FGZipped;
	protected boolean FDeflated;
	protected TZStreamRec FZLibStream;
	protected TZlibContext FCtx = new TZlibContext();
	/**
	 * Starting as finalized and uninitialized makes reset on a fresh object skip every zlib call.
	 */
	protected boolean FFinalized = true;
	protected boolean FInitialized = false;
	/**
	 * Header parser state, advanced by skipGZHeader until it reaches gzAll.
	 */
	protected TSAMLGZHeaderSkipped FGZHeaderSkipped;
	/**
	 * The header's flag byte; optional-field bits are cleared as each field is consumed.
	 */
	protected byte FGZipFlags;
	/**
	 * Count of incoming bytes to drop before header parsing resumes.
	 */
	protected int FGZSkipBytes;

	/**
	 * Sizes the compress output buffer as the input plus about 1/4096 and 1/16384 of it plus 11
	 * bytes. Example: an input of 16384 gives 16384 + 4 + 1 + 11 = 16400.
	 */
	public static final int outputEstimation(NestedVars v, int AInputSize) {
		return (int)(AInputSize + (AInputSize >>> 12) + (AInputSize >>> 14) + 11);
	}

	/**
	 * Calls reset first, which ends any open inflate or compression state, then releases both byte
	 * buffers and hands over to the base Destroy. An exception inside the try block goes to
	 * defaultExceptionHandler and is rethrown only when that returns true.
	 */
	@Override
	public void Destroy() {
		byte[] buf = new byte[0];
		reset();
		try {
			// finalize compressors
			if (FInitialized) {
				FInitialized = false;

				if (!(FFinalized)) {
					if (!(FIsEncoder)) {
						TZStreamRec[] refZlibStream = new TZStreamRec[] { FZLibStream };
						SBZUncompressUnit.inflateEnd(refZlibStream);
						FZLibStream = refZlibStream[0];
					} else {

						buf = (byte[]) (ArrayHelper.resize(buf, new byte[65535], false, true));
						byte[][] refBuf = new byte[][] { buf };
						int[] refBuf2 = new int[] { buf.length };
						SBZlib.finalizeCompressionEx(FCtx, refBuf, refBuf2);
						buf = refBuf[0];
					}
				}
			}
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
		byte[][] refFGZBuffer = new byte[][] { FGZBuffer };
		SBUtils.releaseArray(refFGZBuffer);
		FGZBuffer = refFGZBuffer[0];
		byte[][] refFZLibBuffer = new byte[][] { FZLibBuffer };
		SBUtils.releaseArray(refFZLibBuffer);
		FZLibBuffer = refFZLibBuffer[0];
		super.Destroy();
	}

	/**
	 * Inflates one chunk and returns the bytes it yields, possibly none. With gzip set the chunk
	 * first passes through skipHeader, and nothing is inflated until the whole header has been
	 * seen. initialize(false) must run first, since it creates FZLibStream.
	 */
	public final byte[] decodeData(byte[] AData, int AOffset, int ACount, int[] ARead, TSBBoolean EndReached) {
		int R;
		byte[] data;
		byte[] res = new byte[0];
		byte[] buf = new byte[0];
		TSBBoolean Eof;
		int resIndex;
		int oldLen;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "DecodeData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "DecodeData", AData, AOffset, ACount);
		}
		if (TSBBoolean.not(EndReached)) {
			TSBBoolean.assign(false).fpcDeepCopy(EndReached);
		}
		// ARead starts at 0 so the early returns below report nothing read.
		ARead[0] = 0;
		data = SBStrUtils.sbCopy(AData, AOffset, ACount);

		// A false result means the header is still incomplete; its bytes wait in FGZBuffer and
		// this call returns an empty array.
		if (FGZipped) {
			byte[][] refData = new byte[][] { data };
			R = (skipHeader(refData) ? 1 : 0);
			data = refData[0];
			if (R == 0) {
				return res;
			}
		}
		// Also reached when the header ended exactly at the end of the chunk, leaving no deflate
		// bytes.
		if ((data == null) || (data.length == 0)) {
			return res;
		}

		// Decompressing plain data
		res = buf;

		// Appends the chunk after bytes left over from earlier calls, so inflate always resumes at
		// the oldest unconsumed byte.
		oldLen = (FZLibBuffer != null ? FZLibBuffer.length : 0);
		FZLibBuffer = (byte[]) (ArrayHelper.resize(FZLibBuffer, new byte[(oldLen
				+ (data != null ? data.length : 0))], false, true));
		SBBufferUtils.sbMove(data, 0, FZLibBuffer, oldLen,
				(data != null ? data.length : 0));
		// Each inflate pass writes at most 32768 bytes, which are then appended to res.
		buf = (byte[]) (ArrayHelper.resize(buf, new byte[32768], false, true));
		FZLibStream.next_in = FZLibBuffer;
		FZLibStream.next_in_index = 0;
		FZLibStream.avail_in = (FZLibBuffer != null ? FZLibBuffer.length : 0);
		FZLibStream.next_out = buf;
		FZLibStream.next_out_index = 0;
		FZLibStream.avail_out = (buf != null ? buf.length : 0);
		// Repeats while inflate returns Z_OK and input remains; Z_STREAM_END, an error or
		// exhausted input ends the loop, and bytes past the end of the stream stay in FZLibBuffer.
		do {
			TZStreamRec[] refFZLibStream = new TZStreamRec[] { FZLibStream };
			R = SBZUncompressUnit.inflate(refFZLibStream, SBZCommonUnit.Z_SYNC_FLUSH);
			FZLibStream = refFZLibStream[0];
			if ((R == SBZCommonUnit.Z_OK) || (R == SBZCommonUnit.Z_STREAM_END)) {
				// Appends only what this pass wrote, buf.length minus avail_out. Example:
				// avail_out of 32000 after the call means 768 new bytes.
				if ((buf != null ? buf.length : 0) > +FZLibStream.avail_out) {
					resIndex = (res != null ? res.length : 0);
					res = (byte[]) (ArrayHelper.resize(res,
							new byte[(resIndex
									+ ((buf != null ? buf.length : 0) - FZLibStream.avail_out))],
							false, true));
					SBBufferUtils.sbMove(buf, 0, res, resIndex,
							(buf != null ? buf.length : 0) - FZLibStream.avail_out);
				}
			}
			// Removing proccessed data from buffer
			if (FZLibStream.avail_in <= 0) {
				FZLibBuffer = new byte[0];
			} else {
				// Consumed input is always a prefix, so the last avail_in bytes are shifted to the
				// front and the buffer is cut to that length.
				SBBufferUtils.sbMove(FZLibBuffer,
						(FZLibBuffer != null ? FZLibBuffer.length : 0) - FZLibStream.avail_in, FZLibBuffer, 0,
						+FZLibStream.avail_in);
				FZLibBuffer = (byte[]) (ArrayHelper.resize(FZLibBuffer, new byte[FZLibStream.avail_in], false, true));
			}
			if (R == SBZCommonUnit.Z_OK) {
				if (FZLibStream.avail_in <= 0) {
					FZLibBuffer = new byte[0];
				} else {
					// Before the next pass the output window is rewound to the start of buf and
					// input is pointed at the compacted buffer; avail_in already equals its
					// length.
					FZLibStream.next_out = buf;
					FZLibStream.avail_out = (buf != null ? buf.length : 0);
					FZLibStream.next_out_index = 0;

					FZLibStream.next_in = FZLibBuffer;
					FZLibStream.next_in_index = 0;
				}
			}
		} while (!((R != SBZCommonUnit.Z_OK) || (FZLibStream.avail_in == 0)));

		byte[][] refBuf = new byte[][] { buf };
		SBUtils.releaseArray(refBuf);
		buf = refBuf[0];
		byte[][] refData = new byte[][] { data };
		SBUtils.releaseArray(refData);
		data = refData[0];
		// Calculating and returning value of EndReached variable
		if (!((R == SBZCommonUnit.Z_OK) || (R == SBZCommonUnit.Z_STREAM_END))) {
			// Any other result from the last pass raises, and the output gathered so far is lost.
			throw new EElSAMLError("Cannot inflate compressed data.");
		}
		// EndReached becomes true only when the last pass reported Z_STREAM_END, and it is written
		// only when TSBBoolean.not(EndReached) holds.
		Eof = TSBBoolean.assign(R == SBZCommonUnit.Z_STREAM_END);
		if (TSBBoolean.not(EndReached)) {
			Eof.fpcDeepCopy(EndReached);
		}
		// Reports the stream's total_out counter, not the length of res.
		ARead[0] = FZLibStream.total_out;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "DecodeData",
					"Processed: " + SBStrUtils.intToStr(ARead[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "DecodeData",
					"EndReached: " + SBUtils.sbBoolToStr(TSBBoolean.assign(EndReached)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "DecodeData", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "DecodeData", res, 0, (res != null ? res.length : 0));
		}
		return res;
	}

	/**
	 * Compresses one chunk per call and returns the bytes to send. A non-zero ACount compresses
	 * that chunk, preceded on the first call by the gzip header when gzip is set. A zero ACount
	 * ends the stream, returning the compressor's final bytes plus a CRC and length footer under
	 * gzip. A zero ACount on the very first call returns only the header, or nothing, and does not
	 * finalize.
	 */
	public final byte[] encodeData(byte[] AData, int AOffset, int ACount) {
		byte[] data;
		byte[] buf = new byte[0];
		byte[] res = new byte[0];
		byte[] b = new byte[0];
		int bufSize;
		byte[] tmp;

		data = SBUtils.emptyArray();
		b = SBUtils.emptyArray();
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (ACount != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon",
						"SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", "Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon",
						"SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", AData, AOffset, ACount);
			} else {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
						"TElSAMLCompressedProcessor", "EncodeData", "Size: 0");
			}
		}
		try {

			if (ACount != 0) {
				data = SBStrUtils.sbCopy(AData, AOffset, ACount);
				// Returning here still runs the finally block, which clears FFirstCall.
				if ((data == null) || (data.length == 0)) {
					return b;
				}
				b = new byte[0];

				if (FGZipped) { // Calculating CRC32
					// The CRC and size cover uncompressed bytes only and carry over between calls.
					FCRC32Res = SBCRC.crc32(data, 0, (data != null ? data.length : 0), FCRC32Res);
					FSize += (data != null ? data.length : 0);
					if (FFirstCall) { // Adding GZIP Header
						// Ten-byte header: two magic bytes, the method byte, a zero flag byte so
						// no optional fields follow, four zero time bytes, a zero extra-flags byte
						// and the OS byte.
						b = (byte[]) (ArrayHelper.resize(b, new byte[10],
								false, true));
						b[0] = (byte) 31;
						b[1] = (byte) 139;
						b[2] = (byte) SBZCommonUnit.Z_DEFLATED;
						b[3] = 0;
						b[4] = 0;
						b[5] = 0;
						b[6] = 0;
						b[7] = (byte) 0;
						b[8] = 0;
						b[9] = (byte) 255;
					}
				}

				// Compressing plain data
				bufSize = outputEstimation(new NestedVars(), (data != null ? data.length : 0));

				// compress reports through refBuf2 how many bytes it wrote into the estimated
				// buffer, and only that many are appended.
				tmp = res;
				tmp = (byte[]) (ArrayHelper.resize(tmp, new byte[bufSize], false, true));
				res = tmp;
				buf = res;
				byte[][] refBuf = new byte[][] { buf };
				int[] refBuf2 = new int[] { (bufSize) };
				SBZlib.compress(FCtx, data, (data != null ? data.length : 0), refBuf, refBuf2);

				buf = refBuf[0];
				bufSize = refBuf2[0];

				tmp = b;
				tmp = (byte[]) (ArrayHelper.resize(tmp, new byte[((tmp != null ? tmp.length : 0) + bufSize)], false, true));
				b = tmp;
				// Copies into the last bufSize bytes of b, right after any header. Example: a
				// 10-byte header plus 50 compressed bytes makes b 60 long, filled from offset 10.
				SBBufferUtils.sbMove(buf, 0, b, (b != null ? b.length : 0) - bufSize, bufSize);
			} else {
				// An empty call after data has been sent finishes the deflate stream into a
				// 65535-byte scratch buffer, trimmed to the length finalizeCompressionEx reports.
				if (!FFirstCall) {

					tmp = (byte[]) (ArrayHelper.resize(b, new byte[65535], false, true));
					byte[][] refBuf = new byte[][] { tmp };
					int[] refBuf2 = new int[] { tmp.length };
					SBZlib.finalizeCompressionEx(FCtx, refBuf, refBuf2);
					tmp = refBuf[0];
					bufSize = refBuf2[0];

					// Marks the compressor finished so reset and Destroy do not finalize it again.
					FFinalized = true;
					b = (byte[]) (ArrayHelper.resize(tmp, new byte[bufSize], false, true));
					if (FGZipped) { // Adding CRC32 and uncompressed
									// data size to footer
						b = (byte[]) (ArrayHelper.resize(b,
								new byte[((b != null ? b.length : 0) + 8)], false, true));
						// The footer is eight little-endian bytes: the CRC with every bit
						// inverted, then the byte count. The inverted value is also stored back
						// into FCRC32Res.
						SBBufferUtils.sbMove(
								SBBufferUtils.getByteArrayFromDWordLE(FCRC32Res = (int) (FCRC32Res ^ 0xFFFFFFFF)), 0,
								b, (b != null ? b.length : 0) - 8, 4);
						SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromDWordLE(FSize), 0, b,
								(b != null ? b.length : 0) - 4, 4);
					}
				} else if (FGZipped) { // Adding GZIP header
					// First call with no data: only the header is returned, with no deflate bytes
					// and no footer.
					b = (byte[]) (ArrayHelper.resize(b, new byte[10],
							false, true));
					b[0] = (byte) 31;
					b[1] = (byte) 139;
					b[2] = (byte) SBZCommonUnit.Z_DEFLATED;
					b[3] = 0;
					b[4] = 0;
					b[5] = 0;
					b[6] = 0;
					b[7] = (byte) 0;
					b[8] = 0;
					b[9] = (byte) 255;
				}
			}
		} finally {

			byte[][] refData = new byte[][] { data };
			byte[][] refBuf = new byte[][] { buf };
			SBUtils.releaseArrays(refData, refBuf);
			data = refData[0];
			buf = refBuf[0];
			// Cleared after every call, including an empty one or one that threw, so the next
			// empty call finalizes.
			if (FFirstCall) {
				FFirstCall = false;
			}
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "EncodeData", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "EncodeData", b, 0, (b != null ? b.length : 0));
		}
		return b;
	}

	public long getBytesEncoded() {
		return FBytesEncoded;
	}

	public int getCompressionLevel() {
		return FCompLevel;
	}

	public boolean getDeflated() {
		return FDeflated;
	}

	public boolean getGzipped() {
		return FGZipped;
	}

	/**
	 * Prepares one role. Re-initializing a live processor first calls reset, which also clears the
	 * gzip and deflated flags, so setGzipped must follow initialize in that case. The decoder gets
	 * a fresh stream with negative window bits, which in zlib means raw deflate without a wrapper;
	 * the encoder context takes FCompLevel and MAX_WBITS.
	 */
	public final void initialize(boolean encoder) {
		if (FInitialized) {
			reset();
		}
		FIsEncoder = encoder;
		FGZHeaderSkipped = TSAMLGZHeaderSkipped.gzNone;
		FZLibBuffer = new byte[0];
		FGZBuffer = new byte[0];
		if (!(encoder)) {
			FZLibStream = new TZStreamRec();
			TZStreamRec[] refFZLibStream = new TZStreamRec[] { FZLibStream };
			SBZUncompressUnit.inflateInit2_(refFZLibStream,
					-SBZCommonUnit.MAX_WBITS, SBZCommonUnit.zlibVersion());
			FZLibStream = refFZLibStream[0];
		} else {
			SBZlib.initializeCompressionEx(FCtx, FCompLevel, SBZCommonUnit.MAX_WBITS);
			FFirstCall = true;
			FCRC32Res = -1;
			FSize = 0;
		}
		FInitialized = true;
		// Clearing FFinalized lets reset and Destroy end this zlib state.
		FFinalized = false;
	}

	/**
	 * Returns every buffer and stream flag, FGZipped and FDeflated included, to its starting value
	 * and rewinds the header parser. An open decoder stream is closed with inflateEnd; an open
	 * encoder is finalized into a 65535-byte scratch buffer whose output is dropped.
	 */
	public final void reset() {
		byte[] buf = new byte[0];
		FGZBuffer = new byte[0];
		FZLibBuffer = new byte[0];
		FGZipped = false;
		FDeflated = false;
		FGZHeaderSkipped = TSAMLGZHeaderSkipped.gzNone;
		FGZSkipBytes = 0;
		FFirstCall = true;
		FCRC32Res = -1;
		FSize = 0;
		if (FInitialized) {
			FInitialized = false;
			if (!(FFinalized)) {
				if (!(FIsEncoder)) {
					TZStreamRec[] refFZLibStream = new TZStreamRec[] { FZLibStream };
					SBZUncompressUnit.inflateEnd(refFZLibStream);
					FZLibStream = refFZLibStream[0];
				} else {
					buf = (byte[]) (ArrayHelper.resize(buf, new byte[65535], false, true));
					byte[][] refBuf = new byte[][] { buf };
					int[] refBuf2 = new int[] { buf.length };
					SBZlib.finalizeCompressionEx(FCtx, refBuf, refBuf2);
					buf = refBuf[0];
				}
				FFinalized = true;
			}
		}
	}

	/**
	 * Takes effect at the next initialize(true).
	 */
	public void setCompressionLevel(int value) {
		FCompLevel = value;
	}

	public void setDeflated(boolean value) {
		FDeflated = value;
	}

	/**
	 * Read by encodeData and decodeData on every call; reset and a repeated initialize set it back
	 * to false.
	 */
	public void setGzipped(boolean value) {
		FGZipped = value;
	}

	/**
	 * Advances the gzip header state machine one step over the buffered bytes. Skipped returns how
	 * many bytes this step consumed, 0 when more data is needed; ToSkip returns a length still
	 * to drop after this step.
	 */
	public final TSAMLGZHeaderSkipped skipGZHeader(byte[] AData, int[] Skipped, int[] ToSkip, TSAMLGZHeaderSkipped PrevSkipped) {
		TSAMLGZHeaderSkipped Result
		= TSAMLGZHeaderSkipped.gzNone;
		int offset;
		int L;

		// Every state reads from index 0, since skipHeader removes consumed bytes from the front
		// of the buffer after each step.
		L = (AData != null ? AData.length : 0);
		offset = 0;
		Skipped[0] = 0;
		ToSkip[0] = 0;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "SkipGZHeader", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "SkipGZHeader", AData, offset, L);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "SkipGZHeader",
					"GZSkipped: " + SBStrUtils.intToStr(PrevSkipped.fpcOrdinal()));
		}
		// Unless a case advances it, the state is kept and Skipped stays 0, meaning wait for more
		// bytes.
		Result = PrevSkipped;
		switch (PrevSkipped.fpcOrdinal()) {
			case 0: // gzNone
			// The magic needs two buffered bytes; with only one, nothing is consumed.
			if (L > 1) {
				if (!(((AData[0] & 0xFF) == 31) && ((AData[1] & 0xFF) == 139))) {
					throw new EElSAMLError("Invalid GZIP header.");
				}
				Result = TSAMLGZHeaderSkipped.gzMagic;
				Skipped[0] = 2;
			}
			break;
			case 1: // gzMagic
			// This state and the next read AData[0] without a length test; skipHeader only calls
			// with a non-empty buffer. The method byte must be 8.
			if ((AData[0] & 0xFF) != 8) {
				throw new EElSAMLError("Invalid GZIP header.");
			}
			Result = TSAMLGZHeaderSkipped.gzMethod;
			Skipped[0] = 1;
			break;
			case 2: // gzMethod
			// Any of the top three flag bits set is rejected.
			FGZipFlags = (byte) (AData[0] & (byte) 0xFF);
			if ((FGZipFlags & 0xE0) != 0) {
				throw new EElSAMLError("Invalid GZIP header.");
			}
			Result = TSAMLGZHeaderSkipped.gzFlags;
			Skipped[0] = 1;
			break;
			case 3: // gzFlags
			// Waits until more than six bytes are buffered, then drops the six bytes of time,
			// extra flags and OS. Example: exactly six buffered bytes consume nothing yet.
			if (L > 6) {
				Result = TSAMLGZHeaderSkipped.gzTimeXFlagsOSCode;
				Skipped[0] = 6;
			}
			break;
			case 4: // gzTimeXFlagsOSCode
			// Optional fields go one per call in the order extra, name, comment, header CRC; masks
			// 251, 247, 239 and 253 clear bits 4, 8, 0x10 and 2 once a field is fully consumed.
			if ((FGZipFlags & (byte) 4) != 0) {
				// flEXTRA
				if (L < 2) {
					break;
				}
				// Little-endian two-byte extra length; the field is dropped here once it is wholly
				// buffered. Example: bytes 16 0 give 16.
				int extraLen = ((AData[1] & 0xFF) << 8) + (AData[0] & 0xFF);
				// The extra field is taken whole or not at all: a length of 16 needs 18 buffered
				// bytes.
				if (L < 2 + extraLen) {
					break;
				}
				Skipped[0] = 2 + extraLen;
				Result = TSAMLGZHeaderSkipped.gzTimeXFlagsOSCode;
				FGZipFlags = (byte) (FGZipFlags & 251);
			} else if ((FGZipFlags & (byte) 8) != 0) {
				// скипаем оригинальное имя файла
				Skipped[0] = SBXMLSAMLBind.findZero(AData, 0);
				// When findZero's result equals L, the whole buffer counts as name bytes and the
				// flag stays set so the next call keeps scanning; otherwise one more byte takes
				// the terminator. Example: a result of 3 in a 10-byte buffer consumes 4.
				if (L != Skipped[0]) {
					Skipped[0] += 1;
					FGZipFlags = (byte) (FGZipFlags & 247);
				}
				Result = TSAMLGZHeaderSkipped.gzTimeXFlagsOSCode;
			} else if ((FGZipFlags & (byte) 0x10) != 0) {
				// скипаем коммент к файлу
				Skipped[0] = SBXMLSAMLBind.findZero(AData, 0);
				// Same scan as for the name, applied to the comment field.
				if (L != Skipped[0]) {
					Skipped[0] += 1;
					FGZipFlags = (byte) (FGZipFlags & 239);
				}
				Result = TSAMLGZHeaderSkipped.gzTimeXFlagsOSCode;
			} else if ((FGZipFlags & (byte) 2) != 0) {
				// скипаем хедер CRC16
				if (L < 2) {
					break;
				}
				// Drops the two header CRC bytes, which completes the header.
				Skipped[0] = 2;
				Result = TSAMLGZHeaderSkipped.gzAll;
				FGZipFlags = (byte) (FGZipFlags & 253);
			} else {
				// No optional fields remain, so the header is complete and nothing more is
				// consumed.
				Result = TSAMLGZHeaderSkipped.gzAll;
			}
			break;
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "SkipGZHeader",
					"Processed: " + SBStrUtils.intToStr(Skipped[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "SkipGZHeader", "ToSkip: " + SBStrUtils.intToStr(ToSkip[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "SkipGZHeader",
					"Result: " + SBStrUtils.intToStr(Result.fpcOrdinal()));
		}
		return Result;
	}

	/**
	 * Strips the gzip header from the front of Data[0] across calls. Each call appends its bytes
	 * to FGZBuffer, then steps skipGZHeader until a step consumes nothing or the header is done.
	 * On return Data[0] holds only this call's bytes left after the header, and is empty while the
	 * header is open; once it is done, later calls return Data[0] with the same content.
	 */
	public final boolean skipHeader(byte[][] Data) {
		boolean Result = false;
		int L, Skipped, SizeAfter, Offset;
		TSAMLGZHeaderSkipped TmpGZHdrSkipped;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "SkipHeader", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "SkipHeader", Data[0], 0, (Data[0] != null ? Data[0].length : 0));
		}
		// L counts this call's bytes not yet consumed; they always sit at the tail of both Data[0]
		// and FGZBuffer.
		L = (Data[0] != null ? Data[0].length : 0);
		Offset = 0;
		Skipped = 0;
		while (!(FGZHeaderSkipped == TSAMLGZHeaderSkipped.gzAll)) {
			// A pending skip count drops incoming bytes first, carrying over to later calls when
			// the data is shorter.
			if (FGZSkipBytes > 0) {
				if (FGZSkipBytes <= +L) {
					Offset += FGZSkipBytes;
					L -= FGZSkipBytes;
					FGZSkipBytes = 0;
				} else {
					FGZSkipBytes -= L;
					Offset = 0;
					L = 0;
				}
			}
			if (FGZSkipBytes == 0) {
				// Skipped is 0 only on the first pass, so the incoming bytes are appended to
				// FGZBuffer once per call.
				if (Skipped == 0) {
					SizeAfter = (FGZBuffer != null ? FGZBuffer.length : 0) + L;
					FGZBuffer = (byte[]) (ArrayHelper.resize(FGZBuffer, new byte[SizeAfter], false, true));
					SBBufferUtils.sbMove(Data[0], Offset, FGZBuffer, SizeAfter - L, L);
				}
				if ((FGZBuffer != null ? FGZBuffer.length : 0) > 0) {
					TmpGZHdrSkipped = FGZHeaderSkipped;
					{
						int[] refSkipped = new int[] { Skipped };
						int[] refToSkip = new int[] { FGZSkipBytes };
						TSAMLGZHeaderSkipped newSkipped = skipGZHeader(FGZBuffer, refSkipped, refToSkip, TmpGZHdrSkipped);
						Skipped = refSkipped[0];
						FGZSkipBytes = refToSkip[0];
						FGZHeaderSkipped = newSkipped;
					}
				} else {
					Skipped = 0;
				}
				// Consumed bytes are cut from the front of FGZBuffer. SizeAfter is how much of the
				// step fell inside this call's bytes. Example: 1 older byte plus L of 10, and a
				// 2-byte magic step, gives 2 - 1 = 1, so L becomes 9.
				if ((Skipped != 0) || (FGZHeaderSkipped == TSAMLGZHeaderSkipped.gzAll)) {
					// Eating skipped part of GZipped Header
					SizeAfter = Skipped - ((FGZBuffer != null ? FGZBuffer.length : 0) - L);
					SBBufferUtils.sbMove(FGZBuffer, Skipped, FGZBuffer, 0, (FGZBuffer != null ? FGZBuffer.length : 0)
							- Skipped);
					FGZBuffer = (byte[]) (ArrayHelper.resize(FGZBuffer, new byte[(FGZBuffer != null ? FGZBuffer.length
							: 0) - Skipped],
							false, true));
					if (SizeAfter > 0) {
						L -= SizeAfter;
						Offset += SizeAfter;
					}
				} else {
					// No progress: this call's bytes stay only in FGZBuffer, to be parsed again
					// with the next call.
					Offset = 0;
					L = 0;
				}
			}
			// A step that consumed nothing ends the loop, so a call waiting for more bytes returns
			// false.
			if (Skipped == 0) {
				break;
			}
		}
		Result = (FGZHeaderSkipped == TSAMLGZHeaderSkipped.gzAll);
		// Moves this call's unconsumed tail to the front and trims Data[0] to it; with L of 0 the
		// array becomes empty.
		SBBufferUtils.sbMove(Data[0], (Data[0] != null ? Data[0].length : 0) - L, Data[0], 0, L);
		Data[0] = (byte[]) (ArrayHelper.resize(Data[0], new byte[L], false, true));
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "SkipHeader",
					"Result: " + SBUtils.sbBoolToStr(Result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "SkipHeader", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind",
					"TElSAMLCompressedProcessor", "SkipHeader", Data[0], 0, (Data[0] != null ? Data[0].length : 0));
		}
		return Result;
	}

	/**
	 * Has no body, so the static initializer that calls it at class load does nothing else.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
