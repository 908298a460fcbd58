package obnorix.PDF;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import app.crypto.support.AnsiString;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPDFFile extends DestructibleObject {
	/**
	 * Set by this parser whenever it accepts input outside the standard layout: a BOM, no line end
	 * after "obj", "enbobj", or a missing endobj.
	 */
	protected boolean FPromptReassemble;
	/**
	 * Written after "obj" when the original bytes there do not start with a line end.
	 */
	protected String FNewLine;

    /**
     * Reads one token or object starting at the source's current position. It returns null when
     * the position is at or past the end or when only whitespace is left. On return, FFile,
     * FOrigOffset and FSize are set, and the stream rests on the first byte not consumed.
     */
    public final TElPDFObject read1Obj(final TElStream source)
    {
        try {
            PdfReadState state = new PdfReadState();
            state.hiddenBuffer = new byte[0];
            byte[] token = new byte[0];
            byte[] buffer = new byte[0];
            state.hiddenEof = false;
            state.owner = this;
            state.input = source;
            state.eof = false;
            long streamSize = SBStreams.streamSize(source);
            long position = state.input.getPosition();
            TElPDFObject obj = null;
            if (streamSize > position) {
                // state.current always holds exactly one byte: the lookahead character.
                state.current = (byte[]) ArrayHelper.resize(state.current, new byte[1], false, true);
                try {
                    if (!readNextChar(state)) {
                        return null;
                    }

                    // check for BOM
                    int ch = state.current[0] & 0xFF;
                    // These are the first bytes of the UTF-8 (EF) and UTF-16 (FE/FF) byte order
                    // marks. The BOM is consumed and the file is flagged.
                    if (ch == 0xEF || ch == 0xFE || ch == 0xFF) {
                        readBOM(state, (byte) ch);
                        state.owner.FPromptReassemble = true;
                        if (!readNextChar(state)) {
                            return null;
                        }
                    }

                    // read whitespaces
                    readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), false, null);
                    if (state.eof) {
                        return null;
                    }

                    // Minus one because the first non-space character has already been read into
                    // state.current.
                    long objOffset = state.input.getPosition() - 1;
                    // There are 128 bytes of spare capacity; len, not buffer.length, is the used
                    // size.
                    buffer = (byte[]) ArrayHelper.resize(buffer, new byte[128], false, true);
                    token = new byte[0];
                    ch = state.current[0] & 0xFF;

                    switch (ch) {
                        case '/': {
                            // The one-element holder lets addB replace buffer when it grows. addB
                            // returns the new used length.
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            int len = SBPDFCore.addB(holder, 0, (byte) (state.current[0] & 0xFF));
                            buffer = holder[0];
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            len = SBPDFCore.addB(holder, len,
                                    readWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null));
                            buffer = holder[0];
                            TElPDFName name = new TElPDFName(state.owner);
                            obj = name;
                            obj.setAfter(readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                            // The clone keeps only the len bytes in use.
                            name.setData(SBBufferUtils.cloneArray(buffer, 0, len));
                            break;
                        }
                        case '%': {
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            int len = SBPDFCore.addB(holder, 0, (byte) (state.current[0] & 0xFF));
                            buffer = holder[0];
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            len = SBPDFCore.addB(holder, len,
                                    readWhile(state, new fcnd(SBPDFCore.class, "cndNeol", new Class[] {byte.class}), true, null));
                            buffer = holder[0];
                            // keep the line end of the comment
                            int eolChar = state.current[0] & 0xFF;
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            len = SBPDFCore.addB(holder, len, (byte) eolChar);
                            buffer = holder[0];
                            if (!state.eof) {
                                readNextChar(state);
                                // A CR LF pair is kept together as the comment's line end. A lone
                                // CR or LF is kept by itself.
                                if (eolChar == '\r' && !state.eof && (state.current[0] & 0xFF) == '\n') {
                                    holder = new byte[1][];
                                    ArrayHelper.initElement(holder, 0);
                                    holder[0] = buffer;
                                    len = SBPDFCore.addB(holder, len, (byte) (state.current[0] & 0xFF));
                                    buffer = holder[0];
                                    if (!state.eof) {
                                        readNextChar(state);
                                    }
                                }
                            }
                            TElPDFComment comment = new TElPDFComment(state.owner);
                            obj = comment;
                            obj.setAfter(readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                            comment.setData(SBBufferUtils.cloneArray(buffer, 0, len));
                            break;
                        }
                        // Any token that starts with a sign, a dot or a digit becomes TElPDFReal,
                        // integers included, with its raw text as data.
                        case '+':
                        case '-':
                        case '.':
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9': {
                            TElPDFReal real = new TElPDFReal(state.owner);
                            obj = real;
                            real.setData(readWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null));
                            obj.setAfter(readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                            break;
                        }
                        case '(': {
                            TElPDFString string = new TElPDFString(state.owner);
                            obj = string;
                            string.setData(getString(state));
                            obj.setAfter(readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                            break;
                        }
                        case '<': {
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            if ((state.current[0] & 0xFF) == '<') {
                                // dictionary
                                if (state.eof) {
                                    throw new EElPDFParseError(720911, "Unexpected EOF");
                                }
                                readNextChar(state);
                                token = readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                                if (!state.eof) {
                                    // Steps back so that readDict starts on the first byte after
                                    // the whitespace.
                                    state.input.setPosition(state.input.getPosition() - 1);
                                }
                                obj = readDict(state, token);
                                break;
                            }
                            // hex string
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            // Re-adds the opening '<' that was already consumed, so the hex string
                            // data keeps both delimiters.
                            int len = SBPDFCore.addB(holder, 0, (byte) 60);
                            buffer = holder[0];
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            len = SBPDFCore.addB(holder, len,
                                    readWhile(state, new fcnd(SBPDFCore.class, "cndNaBr", new Class[] {byte.class}), true,
                                            new fcnd(SBPDFCore.class, "fltHex", new Class[] {byte.class})));
                            buffer = holder[0];
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = buffer;
                            len = SBPDFCore.addB(holder, len, (byte) (state.current[0] & 0xFF));
                            buffer = holder[0];
                            // Trims the spare capacity down to the len bytes in use.
                            buffer = (byte[]) ArrayHelper.resize(buffer, new byte[len], false, true);
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            token = readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                            TElPDFString string = new TElPDFString(state.owner);
                            obj = string;
                            string.setData(buffer);
                            obj.setAfter(token);
                            break;
                        }
                        case '[':
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            token = readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                            if (!state.eof) {
                                // Steps back so that readArray starts on the first byte after the
                                // whitespace.
                                state.input.setPosition(state.input.getPosition() - 1);
                            }
                            obj = readArray(state, token);
                            break;
                        case ']':
                            if (!state.eof) {
                                readNextChar(state);
                            }
                            // A marker object is returned for a closing bracket.
                            obj = new TPDFEndA(state.owner);
                            break;
                        case '>':
                            if (state.eof) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            readNextChar(state);
                            // A single '>' outside a hex string is rejected.
                            if ((state.current[0] & 0xFF) != '>') {
                                throw new EElPDFParseError(720909, "Bad object");
                            }
                            if (!state.eof) {
                                readNextChar(state);
                            }
                            obj = new TPDFEndD(state.owner);
                            break;
                        default: {
                            token = readWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null);
                            byte[][] holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = token;
                            SBPDFUtils.trimArray(holder);
                            token = holder[0];

                            // A bare word other than "obj" must be one of the keywords below; any
                            // other word raises a parse error at the current position.
                            if (!SBBufferUtils.compareMem(token, SBUtils.bytesOfString("obj"))) {
                                if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString(AnsiString.intern("R")))) {
                                    obj = new TElPDFRef(state.owner);
                                    obj.setAfter(readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                                    obj.setData(token);
                                } else if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("null"))) {
                                    obj = new TElPDFNull(state.owner);
                                    obj.setAfter(readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                                    obj.setData(token);
                                } else if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("true"))
                                        || SBBufferUtils.compareMem(token, SBUtils.bytesOfString("false"))) {
                                    obj = new TElPDFBoolean(state.owner);
                                    obj.setAfter(readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null));
                                    obj.setData(token);
                                } else if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("xref"))) {
                                    // The same reader is used for "xref" (true) and "trailer"
                                    // (false).
                                    obj = readXref(state, true);
                                } else if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("trailer"))) {
                                    obj = readXref(state, false);
                                } else if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("endobj"))) {
                                    obj = new TPDFEndObj(state.owner);
                                } else {
                                    throw new EElPDFParseError(720912, (int) state.input.getPosition(), "Unexpected character");
                                }
                                break;
                            }

                            // indirect object: whitespaces after "obj" become the "before" part
                            buffer = readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                            // When the bytes after "obj" are missing or do not start with CR or
                            // LF, they are replaced by FNewLine and the file is flagged, so the
                            // stored "before" part always starts with a line end.
                            if (buffer == null || buffer.length == 0
                                    || ((buffer[0] & 0xFF) != '\n' && (buffer[0] & 0xFF) != '\r')) {
                                buffer = SBUtils.bytesOfString(state.owner.FNewLine);
                                state.owner.FPromptReassemble = true;
                            }

                            if (!state.eof) {
                                state.input.setPosition(state.input.getPosition() - 1);
                            }
                            TElPDFObject inner = state.owner.read1Obj(state.input);
                            // The recursive call stepped back one byte, so the lookahead is
                            // reloaded here. EOF is an error because an indirect object still
                            // needs its terminator.
                            if (!readNextChar(state)) {
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                            }
                            // skip comments before the object value
                            while (inner instanceof TElPDFComment) {
                                // Comments between "obj" and the value are dropped. "before"
                                // becomes the whitespace after the last comment.
                                buffer = readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                                if (!state.eof) {
                                    state.input.setPosition(state.input.getPosition() - 1);
                                }
                                inner = state.owner.read1Obj(state.input);
                                if (!readNextChar(state)) {
                                    throw new EElPDFParseError(720911, "Unexpected EOF");
                                }
                            }
                            // an empty object body is read as null
                            if (inner instanceof TPDFEndObj) {
                                // "n g obj endobj" with no body is read as a null value. The
                                // stream is rewound to the endobj keyword so that it is still read
                                // as the terminator below.
                                state.input.setPosition(inner.getOrigOffset());
                                inner = new TElPDFNull(state.owner);
                                if (!readNextChar(state)) {
                                    throw new EElPDFParseError(720911, "Unexpected EOF");
                                }
                            }

                            // This is the end of the value and is used to rewind when endobj is
                            // missing. After a stream it moves past the stream data.
                            long DictEndPos = state.input.getPosition();
                            token = readWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null);
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = token;
                            SBPDFUtils.trimArray(holder);
                            token = holder[0];

                            if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("stream"))) {
                                // Only a dictionary may precede the "stream" keyword.
                                if (!(inner instanceof TElPDFDictionary)) {
                                    throw new EElPDFParseError(720914, "Illegal stream dictionary");
                                }
                                TElPDFStream stream = readStream(state, (TElPDFDictionary) inner);
                                DictEndPos = state.input.getPosition();
                                token = readWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null);
                                inner = stream;
                            }
                            holder = new byte[1][];
                            ArrayHelper.initElement(holder, 0);
                            holder[0] = token;
                            SBPDFUtils.trimArray(holder);
                            token = holder[0];

                            // "endobj" glued to the following data: step back behind the keyword
                            if (token != null && token.length > 6
                                    && SBBufferUtils.compareMem(token, 0, SBUtils.bytesOfString("endobj"), 0, 6)) {
                                // For a token such as "endobj12" that starts at offset S, this
                                // moves the position to S + 6, so the next read makes the
                                // character right after "endobj" current. The token is then cut to
                                // six bytes so the check below matches.
                                state.input.setPosition(state.input.getPosition() - token.length + 5);
                                readNextChar(state);
                                token = (byte[]) ArrayHelper.resize(token, new byte[6], false, true);
                            }

                            if (!SBBufferUtils.compareMem(token, SBUtils.bytesOfString("endobj"))) {
                                // The misspelling "enbobj" is accepted as the terminator, but the
                                // file is flagged.
                                if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("enbobj"))) {
                                    state.owner.FPromptReassemble = true;
                                } else {
                                    // no "endobj": check what follows to accept the object anyway
                                    state.input.setPosition(DictEndPos - 1);
                                    TElPDFObject next;
                                    boolean ValidObjectEnd;
                                    try {
                                        next = state.owner.read1Obj(state.input);
                                        while (next instanceof TElPDFComment) {
                                            buffer = readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                                            if (!state.eof) {
                                                state.input.setPosition(state.input.getPosition() - 1);
                                            }
                                            next = state.owner.read1Obj(state.input);
                                            if (!readNextChar(state)) {
                                                throw new EElPDFParseError(720911, "Unexpected EOF");
                                            }
                                        }
                                        // After a successful lookahead parse, only the type checks
                                        // below can mark the end as valid.
                                        ValidObjectEnd = false;
                                    } catch (final Exception e1) {
                                        // The exception is passed on when the handler returns
                                        // true. Otherwise a failed parse is accepted only if the
                                        // word found in place of endobj equals
                                        // PDF_CONST_ARR_STARTXREF.
                                        if (SBBaseClasses.defaultExceptionHandler(e1, "")) {
                                            throw e1;
                                        }
                                        ValidObjectEnd = SBBufferUtils.compareMem(token, SBPDFCore.PDF_CONST_ARR_STARTXREF);
                                        next = null;
                                    }

                                    // When endobj comes after comments, the position is left on
                                    // that keyword and FPromptReassemble is not set.
                                    if (next instanceof TPDFEndObj) {
                                        state.input.setPosition(next.getOrigOffset());
                                        if (!readNextChar(state)) {
                                            throw new EElPDFParseError(720911, "Unexpected EOF");
                                        }
                                    } else {
                                        if (next instanceof TElPDFReal) {
                                            // next object header "n g obj"
                                            if (state.owner.read1Obj(state.input) instanceof TElPDFReal
                                                    && state.owner.read1Obj(state.input) instanceof TElPDFIndirect) {
                                                ValidObjectEnd = true;
                                            }
                                        } else if (next instanceof TElPDFXRef) {
                                            ValidObjectEnd = true;
                                        } else if (next instanceof TPDFEndD) {
                                            readNextChar(state);
                                            readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                                            token = readWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[] {byte.class}), true, null);
                                            if (SBBufferUtils.compareMem(token, SBUtils.bytesOfString("endobj"))) {
                                                // An extra ">>" followed by endobj is accepted, and
                                                // the end moves past the keyword. The +1 offsets the
                                                // -1 in the rewind below.
                                                DictEndPos = state.input.getPosition() + 1;
                                                ValidObjectEnd = true;
                                            }
                                        }
                                        // This runs for every accepted or rejected case; the
                                        // exception is raised only after the stream is rewound.
                                        state.input.setPosition(DictEndPos - 1);
                                        if (!ValidObjectEnd) {
                                            throw new EElPDFParseError(720909, "Bad object");
                                        }
                                        // The object is accepted without a proper endobj, and the
                                        // file is flagged.
                                        state.owner.FPromptReassemble = true;
                                    }
                                }
                            }

                            token = readWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[] {byte.class}), true, null);
                            TElPDFIndirect indirect = new TElPDFIndirect(state.owner);
                            indirect.setAfter(token);
                            indirect.setBefore(buffer);
                            indirect.setObj(inner);
                            obj = indirect;
                            break;
                        }
                    }

                    // The character in state.current has already been consumed from the stream.
                    // Stepping back one leaves the stream at the first byte this call did not use,
                    // so the next call reads it again. At EOF there is nothing to step back over.
                    if (!state.eof) {
                        state.input.setPosition(state.input.getPosition() - 1);
                    }
                    if (obj != null) {
                        obj.FFile = state.owner;
                        obj.FOrigOffset = objOffset;
                        long size;
                        if (obj instanceof TElPDFStream && !((TElPDFStream) obj).FStreamLoaded) {
                            long endLength = ((TElPDFStream) obj).FEndData != null ? ((TElPDFStream) obj).FEndData.length : 0;
                            TElPDFStream stream = (TElPDFStream) obj;
                            // An unloaded stream counts its header, its body and its end data. For
                            // example, with 40 + 1000 + 9, the size is 1049.
                            size = (obj.FData != null ? obj.FData.length : 0) + stream.FStreamSize + endLength;
                        } else {
                            size = obj.FData != null ? obj.FData.length : 0;
                        }
                        obj.FSize = size;
                    }
                } finally {
                    // This runs on every exit, including the null returns and exceptions.
                    byte[][] holder = new byte[1][];
                    ArrayHelper.initElement(holder, 0);
                    holder[0] = token;
                    SBUtils.releaseArray(holder);
                    holder = new byte[1][];
                    ArrayHelper.initElement(holder, 0);
                    holder[0] = buffer;
                    SBUtils.releaseArray(holder);
                    holder = new byte[1][];
                    ArrayHelper.initElement(holder, 0);
                    holder[0] = state.current;
                    SBUtils.releaseArray(holder);
                    state.current = holder[0];
                }
            }
            return obj;
        } catch (Throwable ex) {
            // Every Throwable, checked ones included, leaves through rethrow.
            throw rethrow(ex);
        }
    }

}
