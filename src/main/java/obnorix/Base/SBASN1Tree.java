package obnorix.Base;

import app.crypto.support.ArrayHelper;

/**
 * Static helpers that turn Java values into ASN.1 tag content and back, map tag numbers to display
 * names and back, and hand out one shared tag-info factory.
 */
public final class SBASN1Tree {
    public static final byte SB_ASN1_BOOLEAN = 1;
    public static final byte SB_ASN1_INTEGER = 2;
    public static final byte SB_ASN1_BITSTRING = 3;
    public static final byte SB_ASN1_OCTETSTRING = 4;
    public static final byte SB_ASN1_NULL = 5;
    public static final byte SB_ASN1_OBJECT = 6;
    public static final byte SB_ASN1_REAL = 9;
    public static final byte SB_ASN1_ENUMERATED = 10;
    public static final byte SB_ASN1_UTF8STRING = 12;
    public static final byte SB_ASN1_NUMERICSTR = 18;
    public static final byte SB_ASN1_PRINTABLESTRING = 19;
    public static final byte SB_ASN1_T61STRING = 20;
    public static final byte SB_ASN1_VIDEOTEXSTRING = 21;
    public static final byte SB_ASN1_IA5STRING = 22;
    public static final byte SB_ASN1_UTCTIME = 23;
    public static final byte SB_ASN1_GENERALIZEDTIME = 24;
    public static final byte SB_ASN1_GRAPHICSTRING = 25;
    public static final byte SB_ASN1_VISIBLESTRING = 26;
    public static final byte SB_ASN1_GENERALSTRING = 27;
    public static final byte SB_ASN1_UNIVERSALSTRING = 28;
    public static final byte SB_ASN1_BMPSTRING = 30;
    /**
     * SEQUENCE and SET carry the constructed bit 0x20, so 48 is 0x10 | 0x20 and 49 is 0x11 | 0x20.
     */
    public static final byte SB_ASN1_SEQUENCE = 48;
    public static final byte SB_ASN1_SET = 49;
    /**
     * Has the same value as T61STRING, so getTagDisplayName names a tag of 20 "T61STRING"
     * whichever constant produced it.
     */
    public static final byte SB_ASN1_TELETEXSTRING = 20;
    /**
     * 0x20 is the constructed bit; OR-ing it onto a context tag turns the primitive form into the
     * constructed one, e.g. 0x80 | 0x20 = 0xA0.
     */
    public static final byte SB_ASN1_CONSTRAINED_FLAG = 32;
    /**
     * Context-specific primitive tags 0x80 to 0x89. Java bytes are signed, so 0x80 is stored as
     * -128 and must be masked with 0xFF before it is compared with an unsigned int.
     */
    public static final byte SB_ASN1_A0_PRIMITIVE = -128;
    public static final byte SB_ASN1_A1_PRIMITIVE = -127;
    public static final byte SB_ASN1_A2_PRIMITIVE = -126;
    public static final byte SB_ASN1_A3_PRIMITIVE = -125;
    public static final byte SB_ASN1_A4_PRIMITIVE = -124;
    public static final byte SB_ASN1_A5_PRIMITIVE = -123;
    public static final byte SB_ASN1_A6_PRIMITIVE = -122;
    public static final byte SB_ASN1_A7_PRIMITIVE = -121;
    public static final byte SB_ASN1_A8_PRIMITIVE = -120;
    public static final byte SB_ASN1_A9_PRIMITIVE = -119;
    /**
     * Context-specific constructed tags 0xA0 to 0xA9 (-96 to -87 as signed bytes);
     * getTagByDisplayName returns these masked to 160 to 169 for "cont [ n ]".
     */
    public static final byte SB_ASN1_A0 = -96;
    public static final byte SB_ASN1_A1 = -95;
    public static final byte SB_ASN1_A2 = -94;
    public static final byte SB_ASN1_A3 = -93;
    public static final byte SB_ASN1_A4 = -92;
    public static final byte SB_ASN1_A5 = -91;
    public static final byte SB_ASN1_A6 = -90;
    public static final byte SB_ASN1_A7 = -89;
    public static final byte SB_ASN1_A8 = -88;
    public static final byte SB_ASN1_A9 = -87;
    static long SB_ASN1_MAXINT64 = Long.MAX_VALUE;
    /**
     * Stays null until the first call to asn1TagInfoFactory creates it; later calls share that
     * instance.
     */
    static TElASN1TagInfoFactory G_ASN1TagInfoFactory = null;
    public static boolean G_ASN1CopyBuffers = false;
    public static boolean G_ASN1UseGlobalTagCache = true;
    static final String SCantModifyReadOnlyTag = "Cannot modify a read-only tag";
    static final String SUnknownPath = "Unknown/disallowed ASN.1 path";
    static final String SUnsupportedPathFormat = "Unsupported path format";
    static final String SInvalidASN1SimpleTagExpected = "Invalid ASN.1 record: simple tag expected, constrained found";
    static final String SInvalidASN1ConstrainedTagExpected = "Invalid ASN.1 record: constrained tag expected, simple found";
    static final String SCantReturnAsyncDataInOnePassMode = "Cannot return data asynchronously in one-pass mode";
    static final String SMaxTreeDepthExceeded = "Max ASN.1 tree depth exceeded";
    static final String SMaxBufferLengthExceeded = "Max ASN.1 buffer length exceeded";
    static final String SUnsupportedOperationRead = "Unsupported operation: read";
    public static int G_MaxASN1TreeDepth = 256;
    /**
     * 33554432 is 32 * 1024 * 1024.
     */
    public static int G_MaxASN1BufferLength = 33554432;
    static final String SStackIsEmpty = "Undefined length tag stack is empty";
    static final String SInvalidASN1InconsistentStructure = "Inconsistent ASN.1 structure";
    static final String SProcessingTerminated = "Processing terminated";
    static final String SEndOfStream = "End of stream reached";
    static int SB_ASN1SP_TMP_BUFFER_LENGTH = 16384;

    /**
     * Returns true only for content of exactly one byte equal to 0xFF; a single 0x01 byte, empty
     * content or null content all give false. The content array is handed to releaseArray once it
     * has been read.
     */
    public static final boolean asn1ReadBoolean(TElASN1SimpleTag tag) 
    {
        boolean ret;
        byte[] locBuf;
        ret = false;
        locBuf = tag.getContent();
        if (locBuf != null && locBuf.length == 1) 
        {
            ret = (((int)locBuf[0] & 0xFF)==255) ? true : false;
        }
        { byte[][] releaseBuf= new byte[1][]; ArrayHelper.initArrays(releaseBuf, 0); releaseBuf[0] = locBuf; SBUtils.releaseArray(releaseBuf);  };
        return ret;
    }

    /**
     * Builds an unsigned big-endian number by walking the content from its last byte backwards and
     * shifting byte i by 8*i. Example: content {0x01, 0x02} takes 0x02 at shift 0, then 0x01 at
     * shift 8, giving 0x0102 = 258. There is no sign extension, so {0xFF} yields 255, not -1. Null
     * or empty content yields 0.
     */
    public static final int asn1ReadInteger(TElASN1SimpleTag tag)
    {
        int ret;
        byte[] locBuf;
        int i;
        int cnt;
        int loopStart;
        int loopEnd;
        int loopStep;
        i = 0;
        ret = 0;
        // Starts as an empty array so the finally block still has an array to release if
        // getContent throws.
        locBuf = new byte[]{};
        try
        {
            locBuf = tag.getContent();
            cnt = (locBuf!= null) ? locBuf.length : 0;
            loopStart = 0;
            loopEnd = 4;
            loopStep = 1;
            for (i = 0, loopEnd = (loopEnd - loopStart) / loopStep, i = 0; i <= loopEnd; i += 1)
            {
                // Stops once every content byte has been used, so short content fills only the
                // low-order bytes.
                if (cnt <= 0)
                    break;
                --cnt;
                ret |= (((int)locBuf[cnt] & 0xFF) << (8 * i));
            }
        }
        finally
        {
            { byte[][] releaseBuf= new byte[1][]; ArrayHelper.initArrays(releaseBuf, 0); releaseBuf[0] = locBuf; SBUtils.releaseArray(releaseBuf);  };
        }

        return ret;
    }

    /**
     * Uses the same backward walk as asn1ReadInteger, but into a long over at most eight bytes (i
     * from 0 to 7, shifts up to 56). Nine-byte content therefore contributes only its last eight
     * bytes. There is no sign extension, so {0x80} gives 128.
     */
    public static final long asn1ReadInteger64(TElASN1SimpleTag tag) 
    {
        long ret;
        byte[] locBuf;
        int cnt;
        int i;
        int loopStart;
        int loopEnd;
        int loopStep;
        ret = 0;
        locBuf = tag.getContent();
        cnt = (locBuf!= null) ? locBuf.length : 0;
        loopStart = 0;
        loopEnd = 7;
        loopStep = 1;
        for (i = 0, loopEnd = (loopEnd - loopStart) / loopStep, i = 0; i <= loopEnd; i += 1)
        {
            if (cnt <= 0)
                break;
            --cnt;
            // The byte is widened to long before shifting, so shifts of 32 and more keep their
            // bits.
            ret |= ((long)((int)locBuf[cnt] & 0xFF)) << (8 * i);
        }
        { byte[][] releaseBuf= new byte[1][]; ArrayHelper.initArrays(releaseBuf, 0); releaseBuf[0] = locBuf; SBUtils.releaseArray(releaseBuf);  };
        return ret;
    }

    /**
     * Parses data as a list of tags and succeeds only when it holds exactly one simple
     * (non-constrained) tag. It then returns that tag's content and writes the tag byte, masked to
     * 0..255, into tagId[0]. Any other shape, including a failed load, returns an empty array with
     * tagId[0] at 0.
     */
    public static final byte[] asn1ReadSimpleValue(byte[] data, int[] tagId)
    {
        byte[] ret = null;
        // Set before parsing so every early return reports 0.
        tagId[0] = 0;
        ret = SBUtils.emptyArray();
        TElASN1ConstrainedTag constr = TElASN1ConstrainedTag.createInstance();
        try
        {
            boolean loaded = constr.loadFromBuffer(data, false);
            if (loaded == false || constr.getCount() != 1 || constr.getField(0).getIsConstrained())
                return ret;
            ret = ((TElASN1SimpleTag)(constr.getField(0))).getContent();
            tagId[0] = ((int)constr.getField(0).getTagId() & 0xFF);
        }
        finally
        {
            // freeAndNil takes the reference through a one-element array, and the local is read
            // back so it holds whatever the call left there.
            Object[] tagRef = new Object[]{constr};
            SBUtils.freeAndNil(tagRef);
            constr = (TElASN1ConstrainedTag)tagRef[0];

        }
        return ret;
    }

    /**
     * Decodes string content by tag: UTF8STRING as UTF-8, UNIVERSALSTRING as UTF-32, BMPSTRING as
     * UTF-16 with an optional byte-order mark, and every other tag through stringOfBytes. tagId is
     * compared as an int, so pass the unsigned tag value, as asn1ReadSimpleValue returns it.
     */
    public static final String asn1ReadString(byte[] data, int tagId) 
    {
        String ret;
        SBUtils.emptyArray();
        if (tagId == SB_ASN1_UTF8STRING)
            return SBUtils.getStringUTF8(data, 0,(( data!= null)? data.length : 0));
        else if (tagId == SB_ASN1_UNIVERSALSTRING)
        {
            // data without a little-endian BOM is treated as big-endian
            if (!(data != null && data.length >= 4 && (((int)data[0] & 0xFF)==255) && (((int)data[1] & 0xFF)==254) && (((int)data[2] & 0xFF)==0) && (((int)data[3] & 0xFF)==0)))
            {
                // Byte-swaps the big-endian 32-bit units into little-endian order, so one UTF-32LE
                // decoder serves both layouts. The swap runs on the array returned by cloneArray,
                // not on the data reference passed in.
                byte[][] swapBuf= new byte[1][]; ArrayHelper.initArrays(swapBuf, 0); swapBuf[0] = SBBufferUtils.cloneArray(data); SBUtils.swapBigEndianDWords(swapBuf); data = swapBuf[0];
            }
            ret = SBUtils.getStringUTF32LE(data, 0,(( data!= null)? data.length : 0));
            // A leading U+FEFF left after decoding is the byte-order mark itself, so it is dropped
            // from the result.
            if (ret != null && ret.length() > 0 && ret.charAt(0) == (char)0xFEFF)
                ret = SBStrUtils.stringRemove(ret, 1, 1);
            return ret;
        }
        else if (tagId == SB_ASN1_BMPSTRING)
        {
            // An FE FF prefix selects big-endian UTF-16 and FF FE selects little-endian; the two
            // mark bytes are skipped. Content with neither mark is decoded as big-endian from
            // offset 0.
            if (data != null && data.length >= 2 && (((int)data[0] & 0xFF)==254) && (((int)data[1] & 0xFF)==255))
                return SBUtils.getStringUTF16BE(data, 2, (data.length - 2));
            if (data != null && data.length >= 2 && (((int)data[0] & 0xFF)==255) && (((int)data[1] & 0xFF)==254))
                return SBUtils.getStringUTF16LE(data, 2, (data.length - 2));
            return SBUtils.getStringUTF16BE(data, 0,(( data!= null)? data.length : 0));
        }
        ret = SBUtils.stringOfBytes(data);
        return ret;
    }

    /**
     * Creates the shared factory lazily with double-checked locking. The unlocked test skips the
     * global lock once the field is set, and the second test under the lock keeps two racing
     * callers from both creating and registering an instance.
     */
    public static final TElASN1TagInfoFactory asn1TagInfoFactory() 
    {
        if (G_ASN1TagInfoFactory == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                if (G_ASN1TagInfoFactory == null)
                {
                    G_ASN1TagInfoFactory = new TElASN1TagInfoFactory();
                    // Registered with the global object registry under id 121. The lock is
                    // released in finally even if construction or registration throws.
                    SBUtils.registerGlobalObject(G_ASN1TagInfoFactory, 121,null);
                }
            }
            finally
            {
                SBUtils.releaseGlobalLock();
            }
        }
        return G_ASN1TagInfoFactory;
    }

    /**
     * Writes 0xFF for true and 0x00 for false; asn1ReadBoolean reads these back as true and false.
     */
    public static final void asn1WriteBoolean(TElASN1SimpleTag tag, boolean value)
    {
        byte[] s;
        s = new byte[]{};
        tag.setTagId(SB_ASN1_BOOLEAN);
        s = (!(value)) ? SBBufferUtils.getByteArrayFromByte((byte)0) : SBBufferUtils.getByteArrayFromByte((byte)255);
        tag.setContent(s);
        { byte[][] releaseBuf= new byte[1][]; ArrayHelper.initArrays(releaseBuf, 0); releaseBuf[0] = s; SBUtils.releaseArray(releaseBuf);  };
    }
    /**
     * Encodes value as the shortest big-endian content that keeps a clear high bit on its first
     * byte, with zero written as the single byte 0x00.
     */
    public static final void asn1WriteInteger(TElASN1SimpleTag tag, int value)
    {
        byte[] data;
        byte[] s;
        int len;
        int off;
        data = new byte[]{};
        s = new byte[]{};
        len = 0;
        off = 0;
        tag.setTagId(SB_ASN1_INTEGER);
        if (value == 0) 
        {
            s = (byte[])ArrayHelper.resizeArray(data,new byte[1],false,true);
            s[0] = 0;
        }
        else 
        {
            // negative values are written as unsigned, behind a leading zero byte
            if ( value > 0) 
                len = 4;
            else 
            {
                len = 5;
                off = 1;
            }

            s = (byte[])ArrayHelper.resizeArray(data,new byte[len],false,true);
            if (off == 1) 
                s[0] = 0;
            SBBufferUtils.writeDWordToByteArrayBE(value, s, off);
            // Skips leading zero bytes, then steps back one byte if the first kept byte has its
            // high bit set, so a 0x00 stays in front. Example: 200 is written as 00 00 00 C8; off
            // moves to 3, C8 is at least 0x80, so off returns to 2 and the content is 00 C8. The
            // value 1 ends at off 3, giving 01. For -1 the buffer is 00 FF FF FF FF; off steps
            // back to 0 and all five bytes are kept.
            while ((len> off) && (((int)s[off] & 0xFF)==0))            
            	off+=1;
            if (((int)s[off] & 0xFF)>=128)
                off-=1;
            // Copies out a trimmed array only when leading bytes were skipped; otherwise s is
            // stored whole.
            if (off > 0) 
            {
                data =  SBBufferUtils.cloneArray(s, off, len - off);
                { byte[][] releaseBuf= new byte[1][]; ArrayHelper.initArrays(releaseBuf, 0); releaseBuf[0] = s; SBUtils.releaseArray(releaseBuf);  };
                s = data;
            }

        }

        tag.setContent(s);
        { byte[][] releaseBuf= new byte[1][]; ArrayHelper.initArrays(releaseBuf, 0); releaseBuf[0] = s; SBUtils.releaseArray(releaseBuf);  };
    }
    /**
     * The 64-bit form of asn1WriteInteger. It uses eight bytes, or nine with a leading 0x00 when
     * the top byte of value exceeds 0x80, then trims leading zero bytes the same way.
     */
    public static final void asn1WriteInteger64(TElASN1SimpleTag tag, long value)
    {
        byte[] data;
        byte[] s;
        int len;
        int off;
        data = new byte[]{};
        s = new byte[]{};
        len = 0;
        off = 0;
        tag.setTagId(SB_ASN1_INTEGER);
        if (value == 0) 
        {
            s = (byte[])ArrayHelper.resizeArray(data,new byte[1],false,true);
            s[0] = 0;
        }
        else 
        {
            if ((value >>> 56 & 0xFF) <= 128) 
                len = 8;
            else 
            {
                len = 9;
                off = 1;
            }

            s = SBBufferUtils.newByteArray(len);
            if (off == 1) 
                s[0] = 0;
            SBBufferUtils.writeInt64ToByteArrayBE(value, s, off);
            // Example: 255 is written as 00 00 00 00 00 00 00 FF; off advances to 7, FF is at
            // least 0x80, so off returns to 6 and the content is 00 FF. 0x100 stops at off 6 on
            // 01, giving 01 00.
            while ((len> off) && (((int)s[off] & 0xFF)==0))            
            	off+=1;
            if (((int)s[off] & 0xFF) >= 128) 
                off-=1;
            if (off > 0) 
            {
                data = SBBufferUtils.cloneArray(s, off, len - off);
                { byte[][] releaseBuf= new byte[1][]; ArrayHelper.initArrays(releaseBuf, 0); releaseBuf[0] = s; SBUtils.releaseArray(releaseBuf); };
                s = data;
            }

        }

        tag.setContent(s);
        { byte[][] releaseBuf= new byte[1][]; ArrayHelper.initArrays(releaseBuf, 0); releaseBuf[0] = s; SBUtils.releaseArray(releaseBuf);  };
    }
    /**
     * Builds only the identifier and length header, not the content. Lengths up to 127 use the
     * one-byte short form. Longer lengths use 0x80 plus the count of length bytes, followed by the
     * length big-endian. Example: 300 (0x12C) needs two bytes, so lenBytes is 3 and the result is
     * tag, 0x82, 0x01, 0x2C.
     */
    public static final byte[] asn1WriteTagAndLength(int tagId, long length)
    {
        byte[] ret = new byte[]{};
        long l;
        int lenBytes;
        l = 0;
        lenBytes = 1;
        if (length > 127)         
        { 
            // lenBytes starts at 1 for the count byte and gains one for each significant byte of
            // length.
            for (l= length; l>0; l >>>= 8)
                lenBytes+=1;
        }
        ret = (byte[])ArrayHelper.resizeArray(ret,new byte[(lenBytes+1)],false,true);
        // Only the low eight bits of tagId are written, so only single-byte tags are produced.
        ret[0] = (byte)((tagId)& 0xFF);
        if (lenBytes != 1) 
        {
            // lenBytes + 127 equals 0x80 | (lenBytes - 1): the long-form marker with the number of
            // length bytes that follow.
            ret[1] = (byte)((lenBytes+127)& 0xFF);
            if (lenBytes >= 2)         
            {
                // Byte i takes the bits from 8*(lenBytes-1-i) upward, so the most significant
                // length byte comes first.
                for (int i = 1; i <= lenBytes-1; i++)
                ret[(1+i)] = (byte)(((length >>> (8*(lenBytes-1-i))))& 0xFF); 
            }
        }
        else 
        {
            ret[1] = (byte)((length)& 0xFF);
        }

        return ret;
    }

    /**
     * Stores data as an INTEGER whose first byte has a clear high bit. When data starts with a
     * byte of 0x80 or more, a 0x00 is prepended, e.g. 80 01 becomes 00 80 01; leading zeros
     * already present are kept. data must be non-null and non-empty because data[0] is read
     * unconditionally.
     */
    public static final void asymWriteInteger(TElASN1SimpleTag tag, byte[] data)
    {
        byte[] s = new byte[]{};
        try
        {
            if( ((int)data[0] & 0xFF) < 128)
            {
                s = SBBufferUtils.newByteArray((data.length));
                SBBufferUtils.sbMove(data, 0, s, 0,(data.length));
            }
            else
            {
                s = SBBufferUtils.newByteArray((data.length+1));
                s[0] = 0;
                SBBufferUtils.sbMove(data, 0, s, 1,(data.length));
            }
            tag.setTagId(SB_ASN1_INTEGER);
            tag.setContent(s);
        }
        finally
        {
            { byte[][] releaseBuf= new byte[1][]; ArrayHelper.initArrays(releaseBuf, 0); releaseBuf[0] = s; SBUtils.releaseArray(releaseBuf);  };
        }

    }
    /**
     * Returns the complete encoding (tag, length and content) of a simple tag with the given tag
     * number and content bytes. saveToBuffer is called twice. The first call gets an empty buffer
     * and length 0, which the code relies on to report the needed size in lenRef. The second fills
     * a buffer of that size, and the final resize trims to the length it reports.
     */
    public static final byte[] formatAttributeValue(int tagId, byte[] value)
    {
        byte[] ret = new byte[]{};
        TElASN1SimpleTag tmp = TElASN1SimpleTag.createInstance();
        try
        {
            int[] len = new int[1];
            // Only the low byte of tagId is used.
            tmp.setTagId((byte)(tagId & 0xFF));
            tmp.setContent(value);
            ret = (byte[])ArrayHelper.resizeArray(ret,new byte[0],false,true);
            { byte[][] bufRef= new byte[1][]; ArrayHelper.initArrays(bufRef, 0); bufRef[0] = ret; int [] lenRef = new int[1]; lenRef[0] = 0; tmp.saveToBuffer(bufRef,lenRef); ret = bufRef[0]; len[0] = lenRef[0]; };
            ret = (byte[])ArrayHelper.resizeArray(ret,new byte[len[0]],false,true);
            { byte[][] bufRef= new byte[1][]; ArrayHelper.initArrays(bufRef, 0); bufRef[0] = ret; int [] lenRef = new int[1]; lenRef[0] = len[0]; tmp.saveToBuffer(bufRef,lenRef); ret = bufRef[0]; len[0] = lenRef[0]; };
            ret = (byte[])ArrayHelper.resizeArray(ret,new byte[len[0]],false,true);
        }
        finally
        {
            Object[] tagRef = new Object[]{tmp};
            SBUtils.freeAndNil(tagRef);
            tmp = (TElASN1SimpleTag)tagRef[0];

        }
        return ret;
    }
    /**
     * Inverse of getTagDisplayName: returns the tag value for a display name, or -1 when no name
     * matches, so "*" and any unknown string both give -1. "cont [ n ]" always maps to the
     * constructed form 0xA0 + n (160 to 169), never the primitive 0x80 + n. Values are masked so
     * they come back as 0..255 rather than as negative bytes.
     */
    public static final int getTagByDisplayName(String tagId)
    {
        int res = -1;
        if (SBStrUtils.stringEquals( tagId,"BOOLEAN"))
        	res = SB_ASN1_BOOLEAN;
        else if (SBStrUtils.stringEquals( tagId,"INTEGER"))
        	res = SB_ASN1_INTEGER;
        else if (SBStrUtils.stringEquals( tagId,"BIT STRING"))
        	res = SB_ASN1_BITSTRING;
        else if (SBStrUtils.stringEquals( tagId,"OCTET STRING"))
        	res = SB_ASN1_OCTETSTRING;
        else if (SBStrUtils.stringEquals( tagId,"NULL"))
        	res = SB_ASN1_NULL;
        else if (SBStrUtils.stringEquals( tagId,"OBJECT"))
        	res = SB_ASN1_OBJECT;
        else if (SBStrUtils.stringEquals( tagId,"REAL"))
        	res = SB_ASN1_REAL;
        else if (SBStrUtils.stringEquals( tagId,"ENUMERATED"))
        	res = SB_ASN1_ENUMERATED;
        else if (SBStrUtils.stringEquals( tagId,"UTF8STRING"))
        	res = SB_ASN1_UTF8STRING;
        else if (SBStrUtils.stringEquals( tagId,"NUMERICSTRING"))
        	res = SB_ASN1_NUMERICSTR;
        else if (SBStrUtils.stringEquals( tagId,"PRINTABLESTRING"))
        	res = SB_ASN1_PRINTABLESTRING;
        else if (SBStrUtils.stringEquals( tagId,"T61STRING"))
        	res = SB_ASN1_T61STRING;
        else if (SBStrUtils.stringEquals( tagId,"VIDEOTEXSTRING"))
        	res = SB_ASN1_VIDEOTEXSTRING;
        else if (SBStrUtils.stringEquals( tagId,"IA5STRING"))
        	res = SB_ASN1_IA5STRING;
        else if (SBStrUtils.stringEquals( tagId,"UTCTIME"))
        	res = SB_ASN1_UTCTIME;
        else if (SBStrUtils.stringEquals( tagId,"GENERALIZEDTIME"))
        	res = SB_ASN1_GENERALIZEDTIME;
        else if (SBStrUtils.stringEquals( tagId,"GRAPHICSTRING"))
        	res = SB_ASN1_GRAPHICSTRING;
        else if (SBStrUtils.stringEquals( tagId,"VISIBLESTRING"))
        	res = SB_ASN1_VISIBLESTRING;
        else if (SBStrUtils.stringEquals( tagId,"GENERALSTRING"))
        	res = SB_ASN1_GENERALSTRING;
        else if (SBStrUtils.stringEquals( tagId,"UNIVERSALSTRING"))
        	res = SB_ASN1_UNIVERSALSTRING;
        else if (SBStrUtils.stringEquals( tagId,"BMPSTRING"))
        	res = SB_ASN1_BMPSTRING;
        else if (SBStrUtils.stringEquals( tagId,"SEQUENCE"))
        	res = SB_ASN1_SEQUENCE;
        else if (SBStrUtils.stringEquals( tagId,"SET"))
        	res = SB_ASN1_SET;
        else if (SBStrUtils.stringEquals( tagId,"cont [ 0 ]"))
        	res = SB_ASN1_A0 & 0xFF;
        else if (SBStrUtils.stringEquals( tagId,"cont [ 1 ]"))
        	res = SB_ASN1_A1 & 0xFF;
        else if (SBStrUtils.stringEquals( tagId,"cont [ 2 ]"))
        	res = SB_ASN1_A2 & 0xFF;
        else if (SBStrUtils.stringEquals( tagId,"cont [ 3 ]"))
        	res = SB_ASN1_A3 & 0xFF;
        else if (SBStrUtils.stringEquals( tagId,"cont [ 4 ]"))
        	res = SB_ASN1_A4 & 0xFF;
        else if (SBStrUtils.stringEquals( tagId,"cont [ 5 ]"))
        	res = SB_ASN1_A5 & 0xFF;
        else if (SBStrUtils.stringEquals( tagId,"cont [ 6 ]"))
        	res = SB_ASN1_A6 & 0xFF;
        else if (SBStrUtils.stringEquals( tagId,"cont [ 7 ]"))
        	res = SB_ASN1_A7 & 0xFF;
        else if (SBStrUtils.stringEquals( tagId,"cont [ 8 ]"))
        	res = SB_ASN1_A8 & 0xFF;
        else if (SBStrUtils.stringEquals( tagId,"cont [ 9 ]"))
        	res = SB_ASN1_A9 & 0xFF;
        return res;
    }

    /**
     * Names a tag value for display. It expects the unsigned value 0..255, or -1 (shown as "*"); a
     * signed byte such as SB_ASN1_A0 (-96) misses case 160 and falls to the default. Primitive
     * (128 to 137) and constructed (160 to 169) context tags share the name "cont [ n ]", so the
     * name alone does not tell them apart.
     */
    public static final String getTagDisplayName(int tagId)
    {
        String res = "";
        res = "";
        switch (tagId)
        {
            case -1:
                res = "*";
                break;
            case 1:
                res = "BOOLEAN";
                break;
            case 2:
                res = "INTEGER";
                break;
            case 3:
                res = "BIT STRING";
                break;
            case 4:
                res = "OCTET STRING";
                break;
            case 5:
                res = "NULL";
                break;
            case 6:
                res = "OBJECT";
                break;
            case 9:
                res = "REAL";
                break;
            case 10:
                res = "ENUMERATED";
                break;
            case 12:
                res = "UTF8STRING";
                break;
            case 18:
                res = "NUMERICSTRING";
                break;
            case 19:
                res = "PRINTABLESTRING";
                break;
            case 20:
                res = "T61STRING";
                break;
            case 21:
                res = "VIDEOTEXSTRING";
                break;
            case 22:
                res = "IA5STRING";
                break;
            case 23:
                res = "UTCTIME";
                break;
            case 24:
                res = "GENERALIZEDTIME";
                break;
            case 25:
                res = "GRAPHICSTRING";
                break;
            case 26:
                res = "VISIBLESTRING";
                break;
            case 27:
                res = "GENERALSTRING";
                break;
            case 28:
                res = "UNIVERSALSTRING";
                break;
            case 30:
                res = "BMPSTRING";
                break;
            case 48:
                res = "SEQUENCE";
                break;
            case 49:
                res = "SET";
                break;
            case 128:
            	res = "cont [ 0 ]";
                break;
            case 129:
            	res = "cont [ 1 ]";
                break;
            case 130:
            	res = "cont [ 2 ]";
            	break;
            case 131:
            	res = "cont [ 3 ]";
            	break;
            case 132:
            	res = "cont [ 4 ]";
            	break;
            case 133:
            	res = "cont [ 5 ]";
            	break;
            case 134:
            	res = "cont [ 6 ]";
            	break;
            case 135:
            	res = "cont [ 7 ]";
            	break;
            case 136:
            	res = "cont [ 8 ]";
            	break;
            case 137:
            	res = "cont [ 9 ]";
            	break;
            case 160:
            	res = "cont [ 0 ]";
                break;
            case 161:
            	res = "cont [ 1 ]";
                break;
            case 162:
            	res = "cont [ 2 ]";
            	break;
            case 163:
            	res = "cont [ 3 ]";
            	break;
            case 164:
            	res = "cont [ 4 ]";
            	break;
            case 165:
            	res = "cont [ 5 ]";
            	break;
            case 166:
            	res = "cont [ 6 ]";
            	break;
            case 167:
            	res = "cont [ 7 ]";
            	break;
            case 168:
            	res = "cont [ 8 ]";
            	break;
            case 169:
            	res = "cont [ 9 ]";
            	break;
            // Tags without a name are shown as "[", the intToHex text of tagId with width argument
            // 2, and "]".
            default:
            {
            	// The pieces go through holder arrays because concatStrings writes its joined
            	// output into resultRef[0].
            	String[] resultRef = new String[1]; ArrayHelper.initStrings(resultRef, 0); resultRef[0] = res; 
            	String[] parts = new String[3]; ArrayHelper.initStrings(parts, 0); 
            	parts[0] = "["; 
            	parts[1] = SBUtils.intToHex( tagId, 2); 
            	parts[2] = "]"; 
            	ArrayHelper.concatStrings(resultRef, parts); 
            	res = resultRef[0];
            	break;
            }
                
        }
        return res;
    }

    /**
     * Reverse of formatAttributeValue: parses value and returns the first parsed tag's encoding
     * without its tag and length header, with that tag byte (0..255) in tagId[0]. When value
     * cannot be parsed, or parses to no tags, a copy of the raw input is returned and tagId[0] is
     * 0. Tags after the first are ignored.
     */
    public static final byte[] unformatAttributeValue(byte[] value, int[] tagId)
    {
        byte[] ret = new byte[]{};
        tagId[0] = 0;
        TElASN1ConstrainedTag constr = TElASN1ConstrainedTag.createInstance();
        try
        {
            boolean useRaw = !(constr.loadFromBuffer(value, false));
            if (useRaw)
            { 
                ret =  SBBufferUtils.cloneArray(value);
                tagId[0] = 0;
            }
            else
            {
            	
                useRaw = !(constr.getCount()>0);
                if (useRaw) 
                {
                    ret =  SBBufferUtils.cloneArray(value);
                    tagId[0] = 0;
                }
                else
                {
                    // With the header turned off, saveToBuffer emits only the field's body. This
                    // changes the parsed field, which is discarded when constr is freed below.
                    constr.getField(0).setWriteHeader(false);
                    ret = (byte[])ArrayHelper.resizeArray(ret,new byte[0],false,true);
                    int[] len= new int[1];
                    { byte[][] bufRef= new byte[1][]; ArrayHelper.initArrays(bufRef, 0); bufRef[0] = ret; int [] lenRef= new int[1]; lenRef[0] = 0;TElASN1CustomTag field = constr.getField(0); field.saveToBuffer(bufRef,lenRef);ret = bufRef[0];len[0] = lenRef[0];};
                    // Same two-pass sizing as formatAttributeValue: the first save with length 0
                    // reports the size, this resize allocates it, and the second save fills it.
                    ret = (byte[])ArrayHelper.resizeArray(ret,new byte[len[0]],false,true);
                    { byte[][] bufRef= new byte[1][]; ArrayHelper.initArrays(bufRef, 0); bufRef[0] = ret; TElASN1CustomTag field = constr.getField(0); field.saveToBuffer(bufRef,len);ret = bufRef[0];};
                    // Trims to the length reported by the second save.
                    ret = (byte[])ArrayHelper.resizeArray(ret,new byte[len[0]],false,true);
                    tagId[0] = (int)constr.getField(0).getTagId() & 0xFF;
                }
            }

        }
        finally
        {
            Object[] tagRef = new Object[]{constr};
            SBUtils.freeAndNil(tagRef);
            constr = (TElASN1ConstrainedTag)tagRef[0];

        }
        return ret;
    }

}
