/*
 * Encodes an ASN.1 tag whose content comes from a TElASN1DataSource, either into a caller's byte
 * array or into a stream. getEncodedLen and saveToBuffer use the same length rules: a tag byte,
 * then a single length byte for up to 127 content bytes, or 0x80 plus big-endian length bytes
 * above that. When FUndefSize is set, saveToBufferUndefSize instead writes a 0x80 marker and a
 * trailing 0x00 0x00. saveToStream makes a single pass when the size is known and no fragment size
 * is set. Otherwise it streams the content, either adding a header to each fragment or filling in
 * a four-byte length afterwards. Both load methods return false without reading input.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElASN1SimpleTag extends TElASN1CustomTag {

    static {
        TElASN1SimpleTag.fpc_init_typed_consts_helper();
    }

    public static TElASN1SimpleTag createInstance() {
        TElASN1SimpleTag result = new TElASN1SimpleTag();
        return result;
    }
    /**
     * Callbacks fired just before and just after the content bytes in saveToStream; each is
     * invoked only when its method reference is non-null.
     */
    protected TNotifyEvent FOnContentWriteBegin = new TNotifyEvent();
    protected TNotifyEvent FOnContentWriteEnd = new TNotifyEvent();
    /**
     * Zero or negative means no fragmenting; a positive value sets the read buffer size in
     * saveToStream, so each non-empty read becomes its own fragment with its own header.
     */
    protected int FFragmentSize = 0;
    /**
     * Holds the content; content size, reads and unknownSize all go through it.
     */
    protected TElASN1DataSource FDataSource = new TElASN1DataSource();
    /**
     * Buffer size for streaming when FFragmentSize is not positive.
     */
    static int CHUNK_SIZE = 32768; // 32 kb

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // The field is passed in a one-element array so freeAndNil can hand back the cleared
        // reference, which is stored back before the base class is destroyed.
        Object[] o = new Object[] {FDataSource};
        SBUtils.freeAndNil(o);
        FDataSource = (TElASN1DataSource) o[0];
        super.Destroy();
    }

    @Override
    public boolean getConstrained() {
        return false;
    }

    public final byte[] getContent() {
        return FDataSource.toBuffer();
    }

    public TElASN1DataSource getDataSource() {
        return FDataSource;
    }

    @Override
    public long getEncodedLen() {
        // Adds header bytes to the content size in the same way saveToBuffer writes them. For 300
        // content bytes, len counts 1 for the length-form byte plus 2 for 0x01 0x2C, giving 303,
        // and the tag byte makes 304; for 100 bytes the result is 100 + 1 + 1 = 102.
        long result;
        result = FDataSource.getSize();
        if (FWriteHeader) {
            if (!FUndefSize) {
                if (result > 127) {
                    long len;
                    len = 1;
                    long l = result;
                    while (l > 0) {
                        len++;
                        l = l >>> 8;
                    }
                    result = result + len;
                } else {
                    result++;
                }
                result++;
            } else {
                // Tag, 0x80 marker and the two-byte 0x00 0x00 terminator.
                result = result + 4;
            }
        }
        return result;
    }

    public int getFragmentSize() {
        return FFragmentSize;
    }

    public TNotifyEvent getOnContentWriteBegin() {
        // Returns a copy, so changing the result does not alter the stored handler; the setters
        // likewise copy into the existing fields.
        TNotifyEvent result = new TNotifyEvent();
        FOnContentWriteBegin.fpcDeepCopy(result);
        return result;
    }

    public TNotifyEvent getOnContentWriteEnd() {
        TNotifyEvent result = new TNotifyEvent();
        FOnContentWriteEnd.fpcDeepCopy(result);
        return result;
    }

    @Override
    public boolean loadFromBuffer(byte[] buffer, boolean autoDetect) {
        // Reports failure without reading the buffer.
        return false;
    }

    @Override
    public boolean loadFromStream(TElStream source, boolean autoDetect, long dataLen) {
        return false;
    }

    // Format is:
    // TAG_ID
    // 0x80
    // all data
    // 0x00, 0x00
    //
    public final boolean saveToBufferUndefSize(byte[][] buffer, int bufOffset, int[] size) {
        boolean result;
        byte[] FContent = new byte[0];

        int len;
        // With a known size the length comes from the data source; otherwise the content is
        // fetched to learn it.
        if (!unknownSize()) {
            len = (int) FDataSource.getSize();
        } else {
            FContent = getContent();
            if (FContent != null) {
                len = FContent.length;
            } else {
                len = 0;
            }
        }
        long headerLen = 4;
        try {
            // On a short buffer nothing is written and size[0] returns the bytes needed, so the
            // caller can retry with a larger array.
            if (headerLen + len <= size[0]) {
                FContent = getContent();
                buffer[0][bufOffset] = (byte) (((int) FTagId) & 0xFF);
                buffer[0][bufOffset + 1] = (byte) (0x80 & 0xFF);
                int l;
                if (FContent != null) {
                    l = FContent.length;
                } else {
                    l = 0;
                }
                SBBufferUtils.sbMove(FContent, 0, buffer[0], bufOffset + 2, (int) SBUtils.min(len, l));
                // Layout for 5 content bytes: tag at offset 0, 0x80 at 1, content at 2 to 6, zeros
                // at 7 and 8, for a size of 9.
                buffer[0][bufOffset + 2 + len] = (byte) 0x00;
                buffer[0][bufOffset + 3 + len] = (byte) 0x00;
                size[0] = (int) (SBUtils.min(len, l) + headerLen);
                result = true;
            } else {
                size[0] = (int) (len + headerLen);
                result = false;
            }
        } finally {
            // Hands the local content array to SBUtils.releaseArray through a one-element holder
            // on every exit path.
            byte[][] tmpArrayFContent = new byte[1][];
            ArrayHelper.initElements(tmpArrayFContent, 0);
            tmpArrayFContent[0] = FContent;
            SBUtils.releaseArray(tmpArrayFContent);
        }
        return result;
    }

    @Override
    public boolean saveToBuffer(byte[] buffer, int bufOffset, TSBInteger size) {
        // Adapts the TSBInteger size to the int[] in/out form and copies the updated size back.
        int[] size_int = new int[] { size.value };
        boolean result;
        result = saveToBuffer(new byte[][] {buffer}, bufOffset, size_int);
        size.value = size_int[0];
        return result;
    }

    @Override
    public boolean saveToBuffer(byte[][] buffer, int bufOffset, int[] size) {
        boolean result;
        byte[] content = new byte[0];

        int contentLen;
        if (!unknownSize()) {
            contentLen = (int) FDataSource.getSize();
        } else {
            content = getContent();
            if (content != null) {
                contentLen = content.length;
            } else {
                contentLen = 0;
            }
        }
        try {

            // Without a header the content is copied raw; size[0] is the capacity on entry and the
            // number of bytes written on return.
            if (!FWriteHeader) {
                if (size[0] < contentLen) {
                    size[0] = contentLen;
                    result = false;
                    return result;
                }
                // When the size came from the data source, content is fetched only here, so the
                // early return for a short buffer avoids reading it.
                if (content == null || content.length == 0) content = getContent();
                int len = (content != null ? content.length : 0);
                len = (int) SBUtils.min(len, size[0]);
                size[0] = len;
                if (len > 0) {
                    SBBufferUtils.sbMove(content, 0, buffer[0], bufOffset, len);
                }
            } else {
                if (FUndefSize) {
                    result = saveToBufferUndefSize(buffer, bufOffset, size);
                    return result;
                }
                // headerLen counts the length bytes: 1 for the short form, or 1 plus the fewest
                // big-endian bytes that hold contentLen.
                int headerLen = 1;
                if (contentLen > 127) {
                    int l = contentLen;
                    while (l > 0) {
                        headerLen++;
                        l = l >>> 8;
                    }
                }
                // The extra 1 is the tag byte.
                if (headerLen + 1 + contentLen > size[0]) {
                    size[0] = headerLen + 1 + contentLen;
                    result = false;
                    return result;
                }
                if (content == null || content.length == 0) content = getContent();
                int len = (content != null ? content.length : 0);
                len = (int) SBUtils.min(contentLen, len);
                size[0] = len + headerLen + 1;
                buffer[0][bufOffset] = (byte) (((int) FTagId) & 0xFF);
                bufOffset++;
                if (headerLen != 1) {
                    // 0x7F + headerLen equals 0x80 plus the number of length bytes that follow,
                    // e.g. 0x82 when headerLen is 3.
                    buffer[0][bufOffset] = (byte) ((0x7F + headerLen) & 0xFF);
                    if (headerLen >= 2) {
                        // Writes the length bytes most significant first; for contentLen 300 and
                        // headerLen 3 it writes 0x01 with shift 8, then 0x2C with shift 0.
                        int j = 1;
                        for (; ; ) {
                            j++;
                            bufOffset++;
                            buffer[0][bufOffset] = (byte) ((contentLen >>> (8 * (headerLen - j))) & 0xFF);
                            if (!(headerLen > j)) break;
                        }
                    }
                } else {
                    buffer[0][bufOffset] = (byte) ((contentLen) & 0xFF);
                }
                // bufOffset now points at the last length byte, so content starts just after it.
                if (len > 0) {
                    SBBufferUtils.sbMove(content, 0, buffer[0], bufOffset + 1, len);
                }
            }
            result = true;
        } finally {
            byte[][] tmpArrayContent = new byte[1][];
            ArrayHelper.initElements(tmpArrayContent, 0);
            tmpArrayContent[0] = content;
            SBUtils.releaseArray(tmpArrayContent);
        }
        return result;
    }

    @Override
    public void saveToStream(TElStream dest) {
        byte[] header = new byte[0];

        byte[] buffer = new byte[0];
        try {
            long len;
            if (!unknownSize()) {
                // Single-pass path: the size is known and fragmenting is off, so the header can be
                // written before the content.
                if (getFragmentSize() <= 0) {
                    len = FDataSource.getSize();
                    if (FWriteHeader) {
                        if (!FUndefSize) {
                            header = composeHeader(len);
                        } else {
                            header = (byte[]) ArrayHelper.setLength(header, new byte[2], false, true);
                            header[0] = (byte) (getTagId() & 0xFF);
                            header[1] = (byte) 0x80;
                        }
                        SBStreams.streamWrite(dest, header, 0, (int) (header != null ? header.length : 0));
                    }
                    if (FOnContentWriteBegin.method.method != null) {
                        FOnContentWriteBegin.invoke(this);
                    }
                    // Content bytes are left out only when the source type ordinal is 2 and the
                    // source is set to skip virtual data; headers and events are still written.
                    if (FDataSource.getSourceType().fpcOrdinal() != 2 || !FDataSource.getSkipVirtualData()) {
                        buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[CHUNK_SIZE], false, true);
                        long totalCount = 0;
                        while (len > totalCount) {
                            // Each read asks for at most CHUNK_SIZE bytes at offset totalCount and
                            // advances by the count the source returned.
                            long count = TSBInteger.assign_2(FDataSource.read(buffer, 0, (int) SBUtils.min(CHUNK_SIZE, len - totalCount), totalCount));
                            SBStreams.streamWrite(dest, buffer, 0, (int) count);
                            totalCount += count;
                        }
                    }
                    if (FOnContentWriteEnd.method.method != null) {
                        FOnContentWriteEnd.invoke(this);
                    }
                    // Closes the indefinite-length form opened by the 0x80 header.
                    if (FWriteHeader) {
                        if (FUndefSize) {
                            header = (byte[]) ArrayHelper.setLength(header, new byte[2], false, true);
                            header[0] = (byte) 0x00;
                            header[1] = (byte) 0x00;
                            SBStreams.streamWrite(dest, header, 0, (int) 2);
                        }
                    }
                    return;
                }
            }

            // Remembered so the placeholder length can be overwritten once the content has been
            // streamed.
            long pos = dest.getPosition();
            if (FFragmentSize > 0) {
                // Each read fills at most FFragmentSize bytes, which becomes the size of one
                // fragment.
                buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[FFragmentSize], false, true);
                // a constructed tag gets an indefinite-length outer header
                if ((short) ((short) (FTagId & 0xFF) & 0x20) != 0) {
                    header = (byte[]) ArrayHelper.setLength(header, new byte[2], false, true);
                    header[0] = (byte) (FTagId & 0xFF);
                    header[1] = (byte) 0x80;
                    SBStreams.streamWrite(dest, header, 0, (int) header.length);
                }
            } else {
                buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[CHUNK_SIZE], false, true);

                // four length bytes are patched in once the content has been written
                header = (byte[]) ArrayHelper.setLength(header, new byte[6], false, true);
                header[0] = (byte) (getTagId() & 0xFF);
                // 0x84 selects the long form with four length bytes.
                header[1] = (byte) 0x84;
                SBStreams.streamWrite(dest, header, 0, (int) header.length);
            }

            if (FOnContentWriteBegin.method.method != null) {
                FOnContentWriteBegin.invoke(this);
            }
            long count;
            long totalCount = 0;
            // Reads at the running offset totalCount until the source returns 0 bytes.
            do {
                count = TSBInteger.assign_2(FDataSource.read(buffer, 0, (buffer != null ? buffer.length : 0), totalCount));
                totalCount += count;
                if (count > 0) {
                    if (FFragmentSize > 0) {
                        // For a constructed tag, bit 0x20 is cleared while each fragment header is
                        // composed, so fragments are headed as primitive. The bit is then restored
                        // for the next pass and for the closing check.
                        if ((short) ((short) (FTagId & 0xFF) & 0x20) == 0) {
                            header = composeHeader(count);
                        } else {
                            FTagId = (byte) (FTagId & 0xDF);
                            header = composeHeader(count);
                            FTagId = (byte) ((FTagId & 0xFF) | 0x20);
                        }
                        SBStreams.streamWrite(dest, header, 0, (int) (header != null ? header.length : 0));
                    }
                    SBStreams.streamWrite(dest, buffer, 0, (int) count);
                }
            }
            while (count != 0);
            if (FOnContentWriteEnd.method.method != null) {
                FOnContentWriteEnd.invoke(this);
            }

            // The constructed form ends with a 0x00 0x00 end-of-contents pair; a fragmented tag
            // without bit 0x20 is written as consecutive fragments only.
            if (FFragmentSize > 0) {
                if ((short) ((short) (FTagId & 0xFF) & 0x20) != 0) {
                    header = (byte[]) ArrayHelper.setLength(header, new byte[2], false, true);
                    header[0] = (byte) 0x00;
                    header[1] = (byte) 0x00;
                    SBStreams.streamWrite(dest, header, 0, (int) 2);
                }
            } else {
                // Rewinds to the header, writes totalCount big-endian into bytes 2 to 5, then
                // seeks past the content; this needs a stream that can be repositioned. For 70000
                // bytes the header becomes the tag, 0x84, 0x00, 0x01, 0x11, 0x70.
                SBStreams.streamSetPosition(dest, pos);
                SBBufferUtils.writeDWordToByteArrayBE((int) totalCount, header, 2);
                SBStreams.streamWrite(dest, header, 0, (int) (header != null ? header.length : 0));
                SBStreams.streamSetPosition(dest, pos + 6 /* header size */ + totalCount);
            }
        } finally {
            // Both working arrays are handed to SBUtils.releaseArray on every exit, including the
            // early return from the single-pass path.
            byte[][] tmpArrayHeader = new byte[1][];
            ArrayHelper.initElements(tmpArrayHeader, 0);
            tmpArrayHeader[0] = header;
            SBUtils.releaseArray(tmpArrayHeader);

            byte[][] tmpArrayBuffer = new byte[1][];
            ArrayHelper.initElements(tmpArrayBuffer, 0);
            tmpArrayBuffer[0] = buffer;
            SBUtils.releaseArray(tmpArrayBuffer);
        }
    }

    public final void setContent(byte[] Value) {
        // Checks the read-only state before the data source is re-initialised with Value.
        checkNotReadOnly();
        FDataSource.init(Value);
    }

    public void setFragmentSize(int Value) {
        FFragmentSize = Value;
    }

    public void setOnContentWriteBegin(TNotifyEvent Value) {
        // Copies Value's contents into the existing field rather than replacing the field's
        // reference.
        Value.fpcDeepCopy(FOnContentWriteBegin);
    }

    public void setOnContentWriteEnd(TNotifyEvent Value) {
        Value.fpcDeepCopy(FOnContentWriteEnd);
    }

    @Override
    public boolean unknownSize() {
        return FDataSource.getUnknownSize();
    }

}

//-- TElASN1SimpleTag --
