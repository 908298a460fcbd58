/*
 * Decodes ASCII-armored PGP text fed to the stream back into binary data. dataAvailable reads a
 * chunk of input and converts it to UTF-8 when the input encoding is not 2. It then passes the
 * chunk to processBlock, which runs a state machine kept in FState: 0 parses the begin line and
 * headers, 2 decodes the base64 body, 3 checks the checksum line, 4 collects the footer, and 255
 * means finished. Decoded bytes go to writeToOutput and feed a running CRC-24 that the checksum
 * line must match, while FProcessedLength counts consumed input scaled to the input encoding.
 * initialize must run before data arrives. In multi-part mode each completed footer calls
 * initialize again and parses the next header from the bytes that follow.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBBoolean;

public class TElPGPDearmoringStream extends TElPGPStream {
	
	/**
	 * Maximum number of bytes dataAvailable asks the input for next: 64 KiB while decoding, only
	 * the few bytes still missing while a footer is being matched, and 0 once finished.
	 */
	protected int FBytesNeeded;
	/**
	 * Running CRC-24 over all decoded bytes of the current part, compared with the checksum line
	 * in state 3.
	 */
	protected int FCRC;
	/**
	 * Armor label from the begin line with BEGIN_LINE and one following character removed;
	 * returned by getBoundary.
	 */
	protected String FHeader;
	/**
	 * Last input byte seen, kept across blocks so a '=' or '-' at the start of a block can be
	 * checked against the byte that ended the previous block.
	 */
	protected byte FLastChar;
	/**
	 * Footer bytes gathered from the first dash until the whole dash-delimited line is present.
	 */
	protected byte[] FSpool;
	/**
	 * Input bytes in a non-default encoding not yet converted to UTF-8, kept for the next read.
	 */
	protected byte[] FUnicodeSpool;
	/**
	 * Base64 decoder state; reset for each part and again before the checksum line.
	 */
	protected TSBBase64Context FContext;
	protected TNotifyEvent FOnInfo;
	protected TElStringList FHeaders;
	/**
	 * When true, a completed footer restarts parsing for another armored part, and end of data in
	 * state 0 is accepted.
	 */
	protected boolean FMultiPart;
	/**
	 * Encoding code of the raw input; 2 passes bytes through unconverted, and any other value is
	 * converted to UTF-8 before parsing.
	 */
	protected int FInputEncoding;
	/**
	 * Bytes per input character, used to scale FProcessedLength back to input positions; refreshed
	 * only by initialize.
	 */
	protected int FASCIICharSize;

	public TElPGPDearmoringStream() {
		super();
		FContext = new TSBBase64Context();
		FOnInfo = new TNotifyEvent();
		FHeaders = new TElStringList();
		FMultiPart = false;
		FInputEncoding = 2;
		FASCIICharSize = 1;
	}


	/**
	 * Each field is wrapped in a one-element array so the release helper can replace the
	 * reference, and the result is stored back; the base class is destroyed last.
	 */
	@Override
	public void Destroy() {
		Object[] tempVar = new Object[]{FHeaders};
		SBUtils.freeAndNil(tempVar);
		FHeaders = (TElStringList) tempVar[0];
		byte[][] tempVar2 = new byte[1][];
		ArrayHelper.initArray(tempVar2, 0);
		tempVar2[0] = FSpool;
		SBUtils.releaseArray(tempVar2);
		FSpool = tempVar2[0];
		byte[][] tempVar3 = new byte[1][];
		ArrayHelper.initArray(tempVar3, 0);
		tempVar3[0] = FUnicodeSpool;
		SBUtils.releaseArray(tempVar3);
		FUnicodeSpool = tempVar3[0];
		String[] tempVar4 = new String[1];
		ArrayHelper.initStringArray(tempVar4, 0);
		tempVar4[0] = FHeader;
		SBUtils.releaseString(tempVar4);
		FHeader = tempVar4[0];
		super.Destroy();
	}


	/**
	 * Resets per-part state but leaves FBuffer, FMultiPart and FInputEncoding alone, which lets
	 * the multi-part restart keep bytes already carried into FBuffer.
	 */
	@Override
	public void initialize() {
		FSpool = new byte[0];
		FUnicodeSpool = new byte[0];
		FCRC = 0xB704CE; /* Initial value for CRC */
		FState = 0;
		FHeader = "";
		FHeaders.clear();
		// A changed input encoding takes effect here, not in setInputEncoding.
		FASCIICharSize = SBPGPUtils.bytesInEncoding(FInputEncoding);
		FBytesNeeded = 64 * 1024;
		SBEncoding.b64InitializeDecoding(FContext);
	}


	@Override
	public void nFinalize() {
		// State 255 marks completion, and FBytesNeeded of 0 asks for no further input.
		FState = 255;
		FBytesNeeded = 0;
	}

	/**
	 * Appends size bytes to the end of FSpool; for example, a 7-byte spool and size 4 gives 11
	 * bytes, with the new ones at 7..10.
	 */
	public final void writeToSpoolBuffer(byte[] buffer, int offset, int size) {
		byte[] tempVar = FSpool;
		int startSpoolLen = (tempVar != null ? tempVar.length : 0);
		FSpool = (byte[]) ArrayHelper.setLength(tempVar, new byte[startSpoolLen + size], false, true);
		SBBufferUtils.sbMove(buffer, offset, FSpool, (FSpool != null ? FSpool.length : 0) - size, size);
	}

	/**
	 * Reads up to FBytesNeeded bytes, converts them when needed, feeds them to processBlock, and
	 * on end of input either finishes or fails depending on the state reached.
	 */
	@Override
	public void dataAvailable() {
		TSBBoolean eof = new TSBBoolean();
		int read = 0;
		int encodingBytesUsed = 0;

		byte[] buf = new byte[0];
		try {

			TSBBoolean.assign(false).fpcDeepCopy(eof);
			TSBBoolean.assign(false).fpcDeepCopy(eof);
			buf = (byte[]) ArrayHelper.setLength(buf, new byte[FBytesNeeded], false, true);
			byte[][] tempVar = new byte[1][];
			ArrayHelper.initArray(tempVar, 0);
			tempVar[0] = buf;
			read = readFromInput(tempVar, FBytesNeeded, eof);
			buf = tempVar[0];
			// Trims buf to the bytes actually read so that later lengths cover only real data.
			buf = (byte[]) ArrayHelper.setLength(buf, new byte[read], false, true);
			if (FInputEncoding != 2) {
				// New bytes are appended behind any partial characters left over from the previous
				// call.
				int spoolLen = (FUnicodeSpool != null ? FUnicodeSpool.length : 0);
				byte[] tempVar2 = FUnicodeSpool;
				FUnicodeSpool = (byte[]) ArrayHelper.setLength(tempVar2, new byte[spoolLen + read], false, true);
				SBBufferUtils.sbMove(buf, 0, FUnicodeSpool, spoolLen, read);
				int outputSize = (FUnicodeSpool != null ? FUnicodeSpool.length : 0);
				final int[] tempVar3 = new int[]{outputSize};
				final int[] tempVar4 = new int[]{0};
				// The first pass has zero output room and yields the needed UTF-8 length in
				// encodingBytesUsed; buf is resized and the conversion is repeated.
				SBPGPUtils.unicodeMessageToUtf8(FInputEncoding, FUnicodeSpool, 0, tempVar3, buf, 0, tempVar4);
				outputSize = tempVar3[0];
				encodingBytesUsed = tempVar4[0];
				buf = (byte[]) ArrayHelper.setLength(buf, new byte[encodingBytesUsed], false, true);
				final int[] tempVar5 = new int[]{outputSize};
				final int[] tempVar6 = new int[]{encodingBytesUsed};
				SBPGPUtils.unicodeMessageToUtf8(FInputEncoding, FUnicodeSpool, 0, tempVar5, buf, 0, tempVar6);
				outputSize = tempVar5[0];
				encodingBytesUsed = tempVar6[0];
				buf = (byte[]) ArrayHelper.setLength(buf, new byte[encodingBytesUsed], false, true);
				// outputSize now holds how many spool bytes were consumed; the unconsumed tail,
				// such as half of a two-byte character, is moved to the front and kept for the
				// next read.
				if ((FUnicodeSpool != null ? FUnicodeSpool.length : 0) > outputSize) {
					SBBufferUtils.sbMove(FUnicodeSpool, outputSize, FUnicodeSpool, 0, (FUnicodeSpool != null ? FUnicodeSpool.length : 0) - outputSize);
				}
				byte[] tempVar7 = FUnicodeSpool;
				FUnicodeSpool = (byte[]) ArrayHelper.setLength(tempVar7, new byte[(FUnicodeSpool != null ? FUnicodeSpool.length : 0) - outputSize], false, true);
				processBlock(buf, 0, encodingBytesUsed);
			} else processBlock(buf, 0, read);
			// End of input is acceptable only once the footer has finished the stream or, in
			// multi-part mode, between parts while waiting for a new header.
			if (TSBBoolean.assign(eof))
				if (!(FState == 255 || (FState == 0 && FMultiPart))) throw new EElPGPDearmoringStreamException("Unexpected end of data");
				else {
					nFinalize();
					if (FOnFinish.method.method != null) FOnFinish.invoke(this);
				}
		} finally {
			byte[][] tempVar8 = new byte[1][];
			ArrayHelper.initArray(tempVar8, 0);
			tempVar8[0] = buf;
			SBUtils.releaseArray(tempVar8);
		}
	}


	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}


	@Override
	public void processBlock(final byte[] buffer, final int offset, final int size) {
		DearmorVars ctx = new DearmorVars();
		ctx.self = this;

		switch (ctx.self.FState) {
		case 0: {
			{
				// Header bytes accumulate in FBuffer because a begin line and its headers may span
				// several reads.
				ctx.self.writeToInternalBuffer(buffer, offset, size);
				if (processHeaders(ctx)) {
					ctx.self.FState = 2;
					// Cleared so that no header byte counts as the character before the body.
					ctx.self.FLastChar = 0;
					byte[] headerBuffer = ctx.self.FBuffer;
					// Whatever followed the header lines in FBuffer is the start of the base64
					// body.
					processArmoredBlock(ctx, headerBuffer, 0, headerBuffer != null ? headerBuffer.length : 0);
				}
				break;
			}
		}
		case 2:
		case 3: {
			{
				processArmoredBlock(ctx, buffer, offset, size);
				break;
			}
		}
		case 4: {
			{
				// Footer bytes arriving in later reads are appended until processFooterBlock sees
				// the whole line.
				ctx.self.writeToSpoolBuffer(buffer, offset, size);
				if (processFooterBlock(ctx, ctx.self.FSpool)) {
					if (!ctx.self.FMultiPart) {
						ctx.self.nFinalize();
						if (ctx.self.FOnFinish.method.method != null) ctx.self.FOnFinish.invoke(ctx.self);
					} else {
						ctx.self.FBuffer = new byte[0];
						int footerLen = getFooterLength(ctx, ctx.self.FSpool);
						// Bytes after the footer move into FBuffer before initialize empties
						// FSpool; processBlock with no new data then parses the next header from
						// them.
						ctx.self.writeToInternalBuffer(ctx.self.FSpool, footerLen, (ctx.self.FSpool != null ? ctx.self.FSpool.length : 0) - footerLen);
						ctx.self.initialize();
						ctx.self.processBlock(null, 0, 0);
					}
				}
				break;
			}
		}
		}
	}


	/**
	 * Returns how many spool bytes the footer line takes: five dashes, the label up to the next
	 * dash, then five closing dashes. For '-----END PGP MESSAGE-----\r\n' it counts 5 + 15 + 5 =
	 * 25, so the carried-over bytes start at the line break.
	 */
	public static final int getFooterLength(final DearmorVars ctx, final byte[] spool) {
		int spoolLen = 0;
		int result = 5;
		if (spool != null) spoolLen = (int) spool.length;
		else spoolLen = 0;

		// A spool shorter than five bytes, or one not starting with five dashes, cannot be a
		// footer.
		if (spoolLen < 5) throw new EElPGPDearmoringStreamException("Unexpected character");
		if (!SBBufferUtils.compareMem(spool, 0, SBConstants.FiveDashesByteArray, 0, 5))
			throw new EElPGPDearmoringStreamException("Unexpected character");
		spoolLen -= 5;
		// Advances past the label, adding one to result per byte until the first closing dash.
		for (int i = 5; !(!(spoolLen > 0) || ((spool[i] & 255) == 45)); ++i, --spoolLen, ++result) ;
		// Running out of bytes before a closing dash, or having fewer than five bytes from it on,
		// throws here instead of waiting for more.
		if (spoolLen == 0) throw new EElPGPDearmoringStreamException("Unexpected character");
		if (spoolLen < 5) throw new EElPGPDearmoringStreamException("Unexpected character");
		if (!SBBufferUtils.compareMem(spool, 0, SBConstants.FiveDashesByteArray, 0, 5))
			throw new EElPGPDearmoringStreamException("Unexpected character");
		result += 5;
		return result;
	}


	/**
	 * Parses the begin line and header lines from FBuffer. It returns true once a blank line ends
	 * the header, false while more data is needed, and throws when the buffered text cannot be a
	 * header.
	 */
	public static final boolean processHeaders(final DearmorVars ctx) {
		byte[] line = new byte[0];
		byte[] headerLine = new byte[0];
		try {

			int bufLen = 0;
			int offset = 0;
			int sp = 0;
			int end = 0;
			int p = 0;
			// skip leading whitespace
			while ((ctx.self.FBuffer != null ? ctx.self.FBuffer.length : 0) > offset) {
				int c = ctx.self.FBuffer[offset] & 255;
				if (!(c == '\t' || c == '\n' || c == '\r' || c == ' ')) break;
				++offset;
			}
			// Skipped whitespace is dropped from FBuffer but still counted in FProcessedLength,
			// scaled to input-encoding bytes.
			if (offset > 0) {
				SBBufferUtils.sbMove(ctx.self.FBuffer, offset, ctx.self.FBuffer, 0, ((ctx.self.FBuffer != null ? ctx.self.FBuffer.length : 0) - offset));
				byte[] tempVar = ctx.self.FBuffer;
				ctx.self.FBuffer = (byte[]) ArrayHelper.setLength(tempVar, new byte[(tempVar != null ? tempVar.length : 0) - offset], false, true);
				ctx.self.FProcessedLength += offset * ctx.self.FASCIICharSize;
			}
			bufLen = (ctx.self.FBuffer != null ? ctx.self.FBuffer.length : 0);
			// Fewer than five bytes cannot yet hold the leading dashes.
			if (bufLen < 5) return false;

			// the header ends with an empty line; try CR CR LF, then CR LF / LF CR, then single CR or LF line breaks
			end = 0;
			// sp is set after a line break and cleared by any non-whitespace byte, so a second
			// break while sp is set marks a blank line; end keeps the position of the break that
			// closed the last text line.
			sp = 0;
			boolean foundHeader = false;
			boolean foundCrCrLf = false;
			// For 'A\r\r\n\r\r\nB' the CR CR LF at 1 sets end to 1, and the one at 4 finds sp
			// still set and stops.
			for (int j = 0; (bufLen - 2) > j; ++j) {
				int c = ctx.self.FBuffer[j] & 255;
				if (!(c == '\t' || c == '\n' || c == '\r' || c == ' ')) {
					sp = 0;
				}
				if (c == '\r' && (ctx.self.FBuffer[j + 1] & 255) == '\r' && (ctx.self.FBuffer[j + 2] & 255) == '\n') {
					if (sp != 0) {
						foundHeader = true;
						break;
					} else {
						end = j;
						j += 2;
						sp = 1;
						foundCrCrLf = true;
					}
				}
			}
			if (!foundHeader) {
				sp = 0;
				for (int j = 0; (bufLen - 1) > j; ++j) {
					int c = ctx.self.FBuffer[j] & 255;
					if (!(c == '\t' || c == '\n' || c == '\r' || c == ' ')) {
						sp = 0;
					}
					if (c == '\r' || c == '\n') {
						int next = ctx.self.FBuffer[j + 1] & 255;
						if ((next == '\r' || next == '\n') && c != next) {
							if (sp != 0) {
								foundHeader = true;
								break;
							} else {
								end = j;
								++j;
								sp = 1;
							}
						}
					}
				}
			}
			// Single-byte breaks are tried only when no CR CR LF was seen, and the second break
			// must equal the byte at end, so LF LF or CR CR makes a blank line.
			if (!foundHeader && !foundCrCrLf) {
				sp = 0;
				for (int j = 0; (bufLen) > j; ++j) {
					int c = ctx.self.FBuffer[j] & 255;
					if (!(c == '\t' || c == '\n' || c == '\r' || c == ' ')) {
						sp = 0;
					}
					if (c == '\r' || c == '\n') {
						if (sp != 0 && c == (ctx.self.FBuffer[end] & 255)) {
							foundHeader = true;
							break;
						}
						end = j;
						sp = 1;
					}
				}
			}
			if (foundHeader) {
				// The header text is FBuffer up to end; its first five bytes are the opening
				// dashes, and the next five dashes close the armor label.
				line = (byte[]) ArrayHelper.setLength(line, new byte[end], false, true);
				SBBufferUtils.sbMove(ctx.self.FBuffer, 0, line, 0, end);
				SBBufferUtils.sbMove(line, 5, line, 0, (line != null ? line.length : 0) - 5);
				line = (byte[]) ArrayHelper.setLength(line, new byte[(line != null ? line.length : 0) - 5], false, true);
				int p2 = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.FiveDashesByteArray), line, 0);
				if (p2 < 0) throw new EElPGPDearmoringStreamException("Invalid header line");
				ctx.self.FHeader = SBUtils.stringOfBytes(SBStrUtils.sbCopy(line, 0, p2));
				line = SBStrUtils.sbCopy(line, p2 + 5, line != null ? line.length : 0);
				if (!SBStrUtils.stringStartsWith(ctx.self.FHeader, SBUtils.stringOfBytes(TByteArrayConst.assign_2(SBPGPConstants.BEGIN_LINE))))
					throw new EElPGPDearmoringStreamException("Invalid header line");
				ctx.self.FHeader = SBStrUtils.stringSubstring(ctx.self.FHeader, SBUtils.constLength(SBPGPConstants.BEGIN_LINE) + 1);
				bufLen = line != null ? line.length : 0;
				p = 0;
				// Each pass skips line breaks, then collects one header line; if nothing follows
				// the begin line, a single empty string is added.
				while (true) {
					while (!(!(bufLen > 0) || (line[p] & 255) != '\n' && (line[p] & 255) != '\r')) {
						++p;
						--bufLen;
					}
					int lineEnd = p;
					while (!(!(bufLen > 0) || (line[lineEnd] & 255) == '\n' || (line[lineEnd] & 255) == '\r')) {
						++lineEnd;
						--bufLen;
					}
					headerLine = SBStrUtils.sbCopy(line, p, lineEnd - p);
					ctx.self.FHeaders.add(SBStrUtils.utf8ToStr(headerLine));
					if (bufLen <= 0) {
						// Only end bytes are removed from FBuffer, so the blank line stays for the
						// body scan; FOnInfo fires with FHeader and FHeaders filled.
						ctx.self.FProcessedLength += SBPGPUtils.sizeOfMessageInEncoding(ctx.self.FInputEncoding, ctx.self.FBuffer, 0, end);
						SBBufferUtils.sbMove(ctx.self.FBuffer, end, ctx.self.FBuffer, 0, (ctx.self.FBuffer != null ? ctx.self.FBuffer.length : 0) - end);
						byte[] tempVar2 = ctx.self.FBuffer;
						ctx.self.FBuffer = (byte[]) ArrayHelper.setLength(tempVar2, new byte[(tempVar2 != null ? tempVar2.length : 0) - end], false, true);
						if (ctx.self.FOnInfo.method.method != null) ctx.self.FOnInfo.invoke(ctx.self);
						return true;
					}
					p = lineEnd;
				}
			}
			// Without a blank line yet, more than five bytes not starting with dashes, or over
			// 4096 buffered bytes, cannot be a header; otherwise wait for more input.
			if (bufLen > 5 && !SBBufferUtils.compareMem(ctx.self.FBuffer, 0, TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), 0, 5) || bufLen > 1024 * 4) {
				throw new EElPGPDearmoringStreamException("Invalid header line");
			}
			return false;
		} finally {
			byte[][] tempVar3 = new byte[1][];
			ArrayHelper.initArray(tempVar3, 0);
			tempVar3[0] = line;
			SBUtils.releaseArray(tempVar3);
			byte[][] tempVar4 = new byte[1][];
			ArrayHelper.initArray(tempVar4, 0);
			tempVar4[0] = headerLine;
			SBUtils.releaseArray(tempVar4);
		}
	}


	/**
	 * Checks whether the spool holds a complete footer line. Until it does, FBytesNeeded is set to
	 * the bytes still required at least, so dataAvailable reads only that many, and false is
	 * returned.
	 */
	public static final boolean processFooterBlock(final DearmorVars ctx, final byte[] spool) {
		boolean result = false;
		int spLen = 0;
		int ptr = 0;
		if (spool != null) spLen = (int) spool.length;
		else spLen = 0;

		// For example, a 2-byte spool needs 3 more to reach the five leading dashes.
		if (!(spLen >= 5)) ctx.self.FBytesNeeded = 5 - spLen;
		else {
			if (!SBBufferUtils.compareMem(spool, 0, SBConstants.FiveDashesByteArray, 0, 5))
				throw new EElPGPDearmoringStreamException("Unexpected character");
			spLen -= 5;
			ptr = 5;
			while (!(!(spLen > 0) || ((spool[ptr] & 255) == 45))) {
				++ptr;
				--spLen;
			}
			// With no closing dash yet, five more bytes are requested; with a dash but fewer than
			// five bytes from it, the rest are requested.
			if (spLen == 0) ctx.self.FBytesNeeded = 5;
			else if (spLen < 5) ctx.self.FBytesNeeded = 5 - spLen;
			else {
				if (!SBBufferUtils.compareMem(spool, 0, SBConstants.FiveDashesByteArray, 0, 5))
					throw new EElPGPDearmoringStreamException("Unexpected character");
				// Counts the footer through its closing dashes; bytes after it are not counted
				// here.
				ctx.self.FProcessedLength += (ptr + 5) * ctx.self.FASCIICharSize;
				result = true;
			}
		}
		return result;
	}


	/**
	 * In state 2, decodes base64 body text up to a '=' or '-' that follows whitespace, writing the
	 * decoded bytes and updating the CRC. In state 3, checks the checksum line and then passes any
	 * dash on to the footer.
	 */
	public static final void processArmoredBlock(final DearmorVars ctx, final byte[] buffer, final int offset, final int size) {
		byte[] outBuffer = new byte[0];
		try {

			int j = 0;
			int len = 0;
			int p = 0;
			switch (ctx.self.FState) {
			case 2: {
				{
					// the data ends at '=' (checksum) or '-' (footer) following a line break or blank
					len = size;
					for (int i = offset; i <= offset + size - 1; ++i) {
						int c = buffer[i] & 255;
						// A '=' or '-' ends the body only when the byte before it is whitespace or
						// a line break; for a marker at the first byte, that byte comes from
						// FLastChar.
						if (c == '=' || c == '-') {
							if (i > 0) {
								ctx.self.FLastChar = (byte) (buffer[i - 1] & 255);
							}
							int lastChar = ctx.self.FLastChar & 255;
							if (lastChar == '\r' || lastChar == '\n' || lastChar == ' ' || lastChar == '\t') {
								// For '-' the length stops one byte earlier, so the recursion
								// below resumes at the dash and state 3 passes it straight to the
								// footer without a checksum.
								len = (c == '-') ? i - 1 : i;
								break;
							}
						}
					}
					if (len > 0) {
						ctx.self.FLastChar = (byte) (buffer[offset + len - 1] & 255);
					}
					final int[] tempVar = new int[]{0};
					byte[][] tempVar2 = new byte[1][];
					ArrayHelper.initArray(tempVar2, 0);
					tempVar2[0] = outBuffer;
					// Called first with no output room to learn how many bytes will come out, then
					// again into a buffer of that size; zero output is accepted unless the decoder
					// reports failure.
					boolean decoded = SBEncoding.b64Decode(ctx.self.FContext, buffer, offset, len, tempVar2, 0, tempVar);
					outBuffer = tempVar2[0];
					j = tempVar[0];
					if (j <= 0) {
						if (!decoded) throw new EElPGPDearmoringStreamException("Invalid armor");
					} else {
						outBuffer = (byte[]) ArrayHelper.setLength(outBuffer, new byte[j], false, true);
						final int[] tempVar3 = new int[]{j};
						byte[][] tempVar4 = new byte[1][];
						ArrayHelper.initArray(tempVar4, 0);
						tempVar4[0] = outBuffer;
						decoded = SBEncoding.b64Decode(ctx.self.FContext, buffer, offset, len, tempVar4, 0, tempVar3);
						outBuffer = tempVar4[0];
						j = tempVar3[0];
						if (!decoded) throw new EElPGPDearmoringStreamException("Invalid armor");
						ctx.self.writeToOutput(outBuffer, 0, j);
						int crc = SBPGPUtils.crc24(outBuffer, 0, j, ctx.self.FCRC);
						ctx.self.FCRC = crc;
					}
					ctx.self.FProcessedLength += ctx.self.FASCIICharSize * len;
					// A terminator was found, so the decoder's remaining bits are flushed, a fresh
					// decoder is started for the checksum, and the bytes after the terminator
					// continue, counting the marker as one character.
					if (size > len) {
						final int[] tempVar5 = new int[]{0};
						byte[][] tempVar6 = new byte[1][];
						ArrayHelper.initArray(tempVar6, 0);
						tempVar6[0] = outBuffer;
						boolean finalized = SBEncoding.b64FinalizeDecoding(ctx.self.FContext, tempVar6, 0, tempVar5);
						outBuffer = tempVar6[0];
						j = tempVar5[0];
						if (j <= 0) {
							if (!finalized) throw new EElPGPDearmoringStreamException("Invalid armor");
						} else {
							outBuffer = (byte[]) ArrayHelper.setLength(outBuffer, new byte[j], false, true);
							final int[] tempVar7 = new int[]{j};
							byte[][] tempVar8 = new byte[1][];
							ArrayHelper.initArray(tempVar8, 0);
							tempVar8[0] = outBuffer;
							finalized = SBEncoding.b64FinalizeDecoding(ctx.self.FContext, tempVar8, 0, tempVar7);
							outBuffer = tempVar8[0];
							j = tempVar7[0];
							if (!finalized) throw new EElPGPDearmoringStreamException("Invalid armor");
							ctx.self.writeToOutput(outBuffer, 0, j);
							int crc2 = SBPGPUtils.crc24(outBuffer, 0, j, ctx.self.FCRC);
							ctx.self.FCRC = crc2;
						}
						ctx.self.FState = 3;
						SBEncoding.b64InitializeDecoding(ctx.self.FContext);
						if (size - len > 1) {
							ctx.self.FProcessedLength += ctx.self.FASCIICharSize;
							processArmoredBlock(ctx, buffer, offset + len + 1, size - len - 1);
						}
					}
				}
				break;
			}
			case 3: {
				{
					len = size;
					// The checksum ends at the first whitespace or dash, and FLastChar follows
					// each scanned byte.
					for (int i = 0; i <= size - 1; ++i) {
						int c = (ctx.self.FLastChar = (byte) (buffer[offset + i] & 255)) & 255;
						if (c == '\r' || c == '\n' || c == ' ' || c == '\t' || c == '-') {
							len = i;
							break;
						}
					}
					if (len > 0) {
						final int[] tempVar9 = new int[]{0};
						byte[][] tempVar10 = new byte[1][];
						ArrayHelper.initArray(tempVar10, 0);
						tempVar10[0] = outBuffer;
						boolean decoded = SBEncoding.b64Decode(ctx.self.FContext, buffer, offset, len, tempVar10, 0, tempVar9);
						outBuffer = tempVar10[0];
						j = tempVar9[0];
						if (j <= 0) {
							if (!decoded) throw new EElPGPDearmoringStreamException("Invalid armor");
						} else {
							outBuffer = (byte[]) ArrayHelper.setLength(outBuffer, new byte[j], false, true);
							final int[] tempVar11 = new int[]{j};
							byte[][] tempVar12 = new byte[1][];
							ArrayHelper.initArray(tempVar12, 0);
							tempVar12[0] = outBuffer;
							decoded = SBEncoding.b64Decode(ctx.self.FContext, buffer, offset, len, tempVar12, 0, tempVar11);
							outBuffer = tempVar12[0];
							j = tempVar11[0];
							if (!decoded) throw new EElPGPDearmoringStreamException("Invalid armor");
							// The checksum must decode to at least three bytes before it can be
							// compared.
							if (j < 3 || outBuffer == null || outBuffer.length < 3) throw new EElPGPInvalidCRCException("Invalid CRC");
							// checksum line carries the 24-bit CRC, most significant byte first
							p = ((outBuffer[0] & 255) << 16) + ((outBuffer[1] & 255) << 8) + (outBuffer[2] & 255);
							if (ctx.self.FCRC != p) throw new EElPGPInvalidCRCException("Invalid CRC");
						}
						ctx.self.FProcessedLength += ctx.self.FASCIICharSize * len;
					}
					// Whitespace after the checksum is counted but skipped; the first dash starts
					// the footer, which goes to FSpool with the rest of the block and is handled
					// as in state 4.
					for (int i = len; i <= size - 1; ++i) {
						if (((ctx.self.FLastChar = (byte) (buffer[offset + i] & 255)) & 255) == '-') {
							ctx.self.FProcessedLength += (i - len) * ctx.self.FASCIICharSize;
							ctx.self.writeToSpoolBuffer(buffer, offset + i, size - i);
							ctx.self.FState = 4;
							if (processFooterBlock(ctx, ctx.self.FSpool)) {
								if (!ctx.self.FMultiPart) {
									ctx.self.nFinalize();
									if (ctx.self.FOnFinish.method.method != null) ctx.self.FOnFinish.invoke(ctx.self);
								} else {
									ctx.self.FBuffer = new byte[0];
									int footerLen = getFooterLength(ctx, ctx.self.FSpool);
									ctx.self.writeToInternalBuffer(ctx.self.FSpool, footerLen, (ctx.self.FSpool != null ? ctx.self.FSpool.length : 0) - footerLen);
									ctx.self.initialize();
									ctx.self.processBlock(null, 0, 0);
								}
							}
							break;
						}
					}
				}
				break;
			}
			}
		} finally {
			byte[][] tempVar13 = new byte[1][];
			ArrayHelper.initArray(tempVar13, 0);
			tempVar13[0] = outBuffer;
			SBUtils.releaseArray(tempVar13);
		}
	}


	/**
	 * Returns a deep copy of the handler rather than FOnInfo itself.
	 */
	public TNotifyEvent getOnInfo() {
		TNotifyEvent result = new TNotifyEvent();
		FOnInfo.fpcDeepCopy(result);
		return result;
	}


	public void setOnInfo(TNotifyEvent value) {
		value.fpcDeepCopy(FOnInfo);
	}


	/**
	 * Returns the label parsed by processHeaders; empty until a header has been read.
	 */
	public String getBoundary() {
		String result = "";
		result = FHeader;
		return result;
	}


	/**
	 * Returns the live list, which initialize clears at the start of every part.
	 */
	public TElStringList getHeaders() {
		TElStringList result;
		result = FHeaders;
		return result;
	}


	public boolean getMultiPart() {
		boolean result = false;
		result = FMultiPart;
		return result;
	}


	/**
	 * Read by the footer handling and the end-of-data check while decoding.
	 */
	public void setMultiPart(boolean value) {
		FMultiPart = value;
	}


	public int getInputEncoding() {
		int result = 0;
		result = FInputEncoding;
		return result;
	}


	/**
	 * Only stored here; FASCIICharSize follows on the next initialize.
	 */
	public void setInputEncoding(int value) {
		FInputEncoding = value;
	}

}
