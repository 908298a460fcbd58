package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

/** Character set converter class.
 *
 * Use this class to convert between different character sets and to validate texts against a specific character set.
 *
 * Flag bits accepted by the convert functions:
 * 1 - keep the state of the charsets from the previous call,
 * 2 - do not write the default character for characters that can't be converted,
 * 4 - throw EPlConvError on characters that can't be converted,
 * 8 - write the file header of the destination charset,
 * 0x10 - write a line beginning before the text,
 * 0x20 - write a line ending after the text.
 *
 * \sa IPlCharset \endsa
 */
public class TPlConverter extends TSBBaseObject
{

	static {
        fpc_init_typed_consts_helper();
        // Runs once when the class loads, so charset objects exist before any constructor asks for
        // one.
        SBChSConv.initializeCharsetObjects();
	}

	/** Source charset object. */
    IPlCharset fSrc;
	/** Destination charset object. */
    IPlCharset fDst;
    
    /** Current line states of the destination text. */
    EnumSet<TPlConverterLineState> fLineStates;

	/** Buffer associated with source conversion. */
    IPlConvBuffer fInBuffer;
	/** Buffer associated with destination conversion. */
    IPlConvBuffer fOutBuffer;
    
    /** Creates a converter that uses the system default charset as both source and destination. */
    public TPlConverter()
	{
		this(SBChSConv.getSystemDefaultCharsetName(), SBChSConv.getSystemDefaultCharsetName());
	}

	/** Converter object, that will convert character set 'input' to 'output'.
	 *
	 * @throw EPlConvError
	 */
	public TPlConverter(String input, String output)
	{
		// Java evaluates arguments left to right, so the input charset's helper runs initCharsets
		// before the output charset is created. Swapping the two calls would create the output
		// charset first.
		this(createCharsetAfterInit(input), SBChSConv.createCharset(output));
	}

	/** Converter object, that will convert character set 'srcCharset' to 'dstCharset'.
	 *
	 * @see TPlMixedCharset
	 * @throw EPlConvError
	 */
	public TPlConverter(IPlCharset srcCharset, IPlCharset dstCharset)
	{
		super();
        fLineStates = EnumSet.noneOf(TPlConverterLineState.class);
        // Each charset gets its own buffer. The source reads through fInBuffer; the destination
        // writes into fOutBuffer, which convert flushes to the destination stream.
        fInBuffer = new TPlConvBuffer();
        fOutBuffer = new TPlConvBuffer();
        fSrc = srcCharset;
        srcCharset.setBuffer(fInBuffer);
        fDst = dstCharset;
        dstCharset.setBuffer(fOutBuffer);
        ArrayHelper.assign(EnumSet.noneOf(TPlConverterLineState.class), fLineStates);
    }

    private static IPlCharset createCharsetAfterInit(String charsetName) {
        // must init charsets before creating instances
        SBChSConv.initCharsets();
        return SBChSConv.createCharset(charsetName);
    }

    public static void fpc_init_typed_consts_helper() {
    }

	/** Destructor. */
	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/** Converts file or stream 'sourceStream' to destination charset and writes it to \b destStream.
	 *
	 * @see TPlMixedCharset
	 * @throw EPlConvError
	 * @param sourceStream input stream for conversion, read from its current position
	 * @param destStream destination stream
	 * @param flags conversion flags
	 * @param nMax the number of characters to convert, 0 for all
	 */
	public final void convert(TElStream sourceStream, TElStream destStream, short flags, int nMax) {
	    int lastCode, size, count;
        IPlCharset dst;
        TSBBoolean gotByte = new TSBBoolean();

        // Null streams, an empty source or a source already at its end return before any header,
        // line begin or line end is written, whatever the flags.
        if ((sourceStream == null) || (destStream == null) || (sourceStream.getLength() == 0) || (sourceStream.getLength() - sourceStream.getPosition() == 0)) return; // Nothing to convert!

        // 0 means no limit. The loop below is a do-while, so at least one element is converted
        // whatever nMax is.
        if (nMax == 0) nMax = Integer.MAX_VALUE;
        // Without flag 1 both charsets start fresh. With it they keep their state and only the
        // input buffer restarts. fLineStates is kept across calls either way.
        if ((flags & 1) == 0) {
            fSrc.reset();
            fDst.reset();
        }
        else {
            fInBuffer.restart();
        }
        // A file stream at position 0 gets the header even without flag 8, so a new file always
        // starts with one.
        if (((flags & 8) != 0) || ((destStream instanceof TElFileStream) && (destStream.getPosition() == 0))) {
            fDst.writeFileHeader();
        }
        if ((flags & 0x10) != 0) {
            dst = fDst;
            dst.writeLineBegin();
            // Marking the line as started keeps the first ordinary character from writing a second
            // line begin.
            ArrayHelper.assign(EnumSet.of(TPlConverterLineState.lsStarted), fLineStates);
        }
        count = 0;
        do {
            // try to convert 1 elem
            int[] lastCodeOut = new int[1];
            size = fSrc.convertToUCS(sourceStream, lastCodeOut);
            lastCode = lastCodeOut[0];
            // Size 0 with U+FFFD means the source decoded nothing. Taking one raw byte makes sure
            // the loop moves forward.
            if ((size == 0) && (lastCode == 65533)) {
                // can't find full elem.: take a single byte at least
                TSBBoolean.assign(false).fpcDeepCopy(gotByte);
                lastCode = fInBuffer.getByte(sourceStream, gotByte) & 0xFF;
                // The break still reaches the flag 0x20 line end below.
                if (TSBBoolean.not(gotByte)) break; // stream is not empty, but can't get byte
                if ((flags & 4) != 0) {
                    if (lastCode != 65533) {
                        throw new EPlConvError(true, fDst, "Illegal character");
                    }
                    else {
                        throw new EPlConvError(false, fSrc, "Illegal character");
                    }
                }
                else {
                    // The default char counts as one element and skips the line-state handling.
                    // With flag 2 set, the raw byte value (0 to 255) goes on below as the
                    // character code.
                    if ((flags & 2) == 0) { // write default char
                        fDst.writeDefaultChar();
                        fInBuffer.clear(true);
                        fOutBuffer.flush(destStream);
                        count++;
                        if (nMax <= count) break;
                        continue;
                    }
                }
            }
            // now place line elements on stream in exact order
            if ((lastCode == 13) || (lastCode == 10)) {
                if (!fLineStates.contains(TPlConverterLineState.lsFinished)) {
                    dst = fDst;
                    dst.writeLineEnd();
                    ArrayHelper.assign(EnumSet.of(TPlConverterLineState.lsFinished), fLineStates);
                }
            }
            else {
                if (!fLineStates.contains(TPlConverterLineState.lsStarted)) {
                    dst = fDst;
                    dst.writeLineBegin();
                    ArrayHelper.assign(EnumSet.of(TPlConverterLineState.lsStarted), fLineStates);
                }
            }
            // Code 65535 is never passed to convertFromUCS but still counts as an element. A
            // negative result means the destination can't encode the code.
            if ((lastCode == 65533) || ((lastCode != 65535) && (fDst.convertFromUCS(lastCode) < 0))) {
                if ((flags & 4) != 0) {
                    if (lastCode != 65533) { // dst can't encode the character
                        throw new EPlConvError(true, fDst, "Illegal character");
                    }
                    else { // src can't decode the character
                        throw new EPlConvError(false, fSrc, "Illegal character");
                    }
                }
                else {
                    if ((flags & 2) == 0) {
                        fDst.writeDefaultChar();
                    }
                }
            }
            // Consumed input is dropped and the encoded bytes reach destStream after every
            // element, so output written before an exception stays in destStream.
            fInBuffer.clear(true);
            fOutBuffer.flush(destStream);
            count++;
        }
        while (!(nMax <= count));
        // Flag 0x20 writes a line end even if a newline already finished the last line.
        if ((flags & 0x20) == 0) return; // nothing to finish
        fDst.writeLineEnd();
        ArrayHelper.assign(EnumSet.of(TPlConverterLineState.lsFinished), fLineStates);
        fOutBuffer.flush(destStream);
    }

	/** Converts file or stream 'sourceStream'. Function does not throw EPlConvError.
	 *
	 * @return true if no EPlConvError occurred
	 * @param sourceStream input stream for conversion, read from its current position
	 * @param destStream destination stream
	 * @param flags conversion flags
	 * @param nMax the number of characters to convert, 0 for all
	 */
	public final boolean isConvert(TElStream sourceStream, TElStream destStream, short flags, int nMax) {
        // Forcing flag 4 turns every unconvertible character into EPlConvError, reported as false.
        // Other exceptions propagate, and output written before the error stays in destStream.
        short strictFlags = (short) (flags | 4);
        boolean result = false;
		try {
			convert(sourceStream, destStream, strictFlags, nMax);
			result = true;
		}
		catch (EPlConvError e) {
			// do nothing
		}
		return result;
	}

    /** Converts one source custom charset string to another.
     *
     * @see TPlMixedCharset
     * @throw EPlConvError
     * @param src string to recode to dest charset
     * @param dst reference to place resulting recode string to
     * @param flags conversion flags
     */
    public final void convert(AnsiString src, AnsiString[] dst, short flags) {
        // dst starts as null, so a thrown EPlConvError leaves no partial result.
        dst[0] = null;
        // Null and empty input both give null, not an empty string.
        if ((src == null) || (src.length() == 0)) {
            dst[0] = null;
        }
        else if ((fDst == fSrc)) {
            AnsiString[] dstRef = new AnsiString[1];
            ArrayHelper.reserve((Object[]) dstRef, 0);
            dstRef[0] = dst[0];
            ArrayHelper.setLength(dstRef, (src == null ? 0 : src.length()));
            dst[0] = dstRef[0];
            AnsiString[] dstRef1 = new AnsiString[1];
            ArrayHelper.reserve((Object[]) dstRef1, 0);
            dstRef1[0] = dst[0];
            SBBufferUtils.sbMove(src, 0, dstRef1, 0, (src == null ? 0 : src.length()));
            dst[0] = dstRef1[0];
        }
        else {
            // Pooled streams go back to the pool in the finally block whether or not convert
            // throws. They are cleared only after a successful run.
            TPlAnsiStringStream streamSrc = SBChSConv.getAnsiStringStreamPool().acquireStream();
            streamSrc.setData(src);
            TPlAnsiStringStream streamDst = SBChSConv.getAnsiStringStreamPool().acquireStream();
            streamDst.clear();
            try {
                // nMax 0 converts the whole string.
                convert(streamSrc, streamDst, flags, 0);
                dst[0] = streamDst.getData();
                streamSrc.clear();
                streamDst.clear();
            }
            finally {
                SBChSConv.getAnsiStringStreamPool().releaseStream(streamDst);
                SBChSConv.getAnsiStringStreamPool().releaseStream(streamSrc);
            }
        }
    }

    /** Converts a unicode string to the destination charset.
     *
     * @see TPlMixedCharset
     * @throw EPlConvError
     * @param src unicode string
     * @param dst reference to place resulting recode string to
     * @param flags conversion flags
     */
    public final void convertFromUnicode(String src, AnsiString[] dst, short flags) {
        dst[0] = null;
        // Same pooled-stream pattern as convert: both streams are released in the finally block.
        TPlWideStringStream streamSrc = SBChSConv.getWideStringStreamPool().acquireStream();
        streamSrc.setData(src);
        TPlAnsiStringStream streamDst = SBChSConv.getAnsiStringStreamPool().acquireStream();
        streamDst.clear();
        try {
            convert(streamSrc, streamDst, flags, 0);
            dst[0] = streamDst.getData();
            streamSrc.clear();
            streamDst.clear();
        }
        finally {
            SBChSConv.getAnsiStringStreamPool().releaseStream(streamDst);
            SBChSConv.getWideStringStreamPool().releaseStream(streamSrc);
        }
    }

    /** Converts a string in the source charset to unicode.
     *
     * @see TPlMixedCharset
     * @throw EPlConvError
     * @param src string in the source charset
     * @param dst reference to place resulting unicode string to
     * @param flags conversion flags
     */
    public final void convertToUnicode(AnsiString src, String[] dst, short flags) {
        dst[0] = null;
        TPlAnsiStringStream streamSrc = SBChSConv.getAnsiStringStreamPool().acquireStream();
        streamSrc.setData(src);
        TPlWideStringStream streamDst = SBChSConv.getWideStringStreamPool().acquireStream();
        streamDst.clear();
        try {
            convert(streamSrc, streamDst, flags, 0);
            dst[0] = streamDst.getData();
            streamSrc.clear();
            streamDst.clear();
        }
        finally {
            SBChSConv.getAnsiStringStreamPool().releaseStream(streamSrc);
            SBChSConv.getWideStringStreamPool().releaseStream(streamDst);
        }
    }

    /** Converts one source custom charset string to another. Function does not throw EPlConvError.
     *
     * @return true if no EPlConvError occurred during conversion
     * @see TPlMixedCharset
     * @param src string to recode
     * @param dst reference to place resulting recode string to
     * @param flags conversion flags
     */
    public final boolean isConvert(AnsiString src, AnsiString[] dst, short flags) {
        boolean result = false;
        dst[0] = null;
		try {
			AnsiString[] dst1 = new AnsiString[1];
			ArrayHelper.reserve((Object[]) dst1, 0);
			convert(src, dst1, (short) (flags | 4));
			dst[0] = dst1[0];
			result = true;
		}
		catch (EPlConvError e) {
			// do nothing
		}
        return result;
    }

	/** Converts a unicode string to the destination charset.
	 *
	 * @return True if OK
	 */
	public final boolean isConvertFromUnicode(String src, AnsiString[] dst, short flags) {
		boolean result = false;
		dst[0] = null;
        // Any exception is caught, not only EPlConvError, and defaultExceptionHandler decides
        // whether it is rethrown. When it is not, dst stays null.
        try {
            AnsiString[] dstRef = new AnsiString[1];
            ArrayHelper.reserve((Object[]) dstRef, 0);
            convertFromUnicode(src, dstRef, (short) (flags | 4));
            dst[0] = dstRef[0];
            result = true;
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            } else {
                dst[0] = null;
            }
        }
        return result;
	}

	/** Converts a string in the source charset to unicode.
	 *
	 * @return True if the operation succeeded
	 */
	public final boolean isConvertToUnicode(AnsiString src, String[] dst, short flags) {
        boolean result = false;
        dst[0] = null;
		try {
			String[] dstRef = new String[1];
			ArrayHelper.reserveStrings(dstRef, 0);
			convertToUnicode(src, dstRef, (short) (flags | 4));
			dst[0] = dstRef[0];
			result = true;
		}
		catch (Exception e) {
            // On a handled failure dst becomes an empty string here, while isConvertFromUnicode
            // leaves null.
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            } else {
                dst[0] = "";
            }
		}
		return result;
	}

	/**
	 * @return the source charset object
	 */
	public IPlCharset getSrcCharset() {
        // Returns the live charset object used by convert.
        return fSrc;
	}
	

	/** 
	 * @deprecated Use getSrcName
	 */
	public final String getSrcCharsetName() {
        return getSrcName();
	}
	

	/** 
	 * @deprecated Use getDstName
	 */
	public final String getDstCharsetName() {
        return getDstName();
	}

	/**
	 * @return Charset name for source encoder
	 */
	public final String getSrcName() {
        return fSrc.getName();
	}

	/** Replaces the source charset with a new one of the given name.
	 *
	 * @param charsetName new value for source encoder name
	 */
	public final void setSrcName(String charsetName) {
        // The new charset is bound to the same input buffer before it replaces fSrc, so a failing
        // createCharset leaves the old charset in place. The old charset's conversion state is not
        // carried over.
        IPlCharset cs = SBChSConv.createCharset(charsetName);
        cs.setBuffer(fInBuffer);
        fSrc = cs;
	}
	

	/** 
	 * @deprecated Use setSrcName
	 * @param charsetName new value for source encoder name
	 */
	public final void setSrcCharsetName(String charsetName) {
		setSrcName(charsetName);
	}

	/** 
	 * @deprecated Use setDstName
	 * @param charsetName new value for destination encoder name
	 */
	public final void setDstCharsetName(String charsetName) {
		setDstName(charsetName);
	}

	/**
	 * @return Charset name for destination encoder
	 */
	public final String getDstName() {
        return fDst.getName();
	}

	/** Replaces the destination charset with a new one of the given name.
	 *
	 * @param charsetName new value for destination encoder name
	 */
	public final void setDstName(String charsetName) {
        // Same order as setSrcName: fDst changes only after the new charset is bound to
        // fOutBuffer.
        IPlCharset cs = SBChSConv.createCharset(charsetName);
        cs.setBuffer(fOutBuffer);
        fDst = cs;
	}

    /**
     * @return the destination charset object
     */
    public IPlCharset getDstCharset() {
        return fDst;
    }
}
