/*
 * Encodes KMIP node trees to the binary tag-type-length-value form and decodes them back. Decoding
 * puts the whole input into the FMessage field and checks the outer structure header. It then
 * walks the bytes with internalDecode, which recurses into nested structures and hands attribute
 * structures to decodeAttribute. The get*Value helpers read fixed-size fields out of that same
 * field, so they only work after a decode call has filled it. Encoding runs through
 * internalEncode, which builds each item's header and padded value and concatenates children
 * depth-first; both directions can also write trace and debug output through the global dumper.
 */
package obnorix.KMIPCommon;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * <p>The <b>TElKMIPTTLVEncoder</b> class serves for  KMIP messages encoding/decoding</p>
 */
public class TElKMIPTTLVEncoder extends TElKMIPEncoder {

    /**
     * Message being decoded, set by both decode overloads and read by every offset-based helper;
     * each position passed to those helpers indexes into this array. Encoding does not use it.
     */
    protected byte[] FMessage;

    /**
     * <p>Decodes message from a stream.</p>
     *
     * @param stream stream with input data
     * @param node   node for output data
     */
    @Override
    public void decode(TElStream stream, TElKMIPNode node) {
        // Tracing happens only when a dumper is installed with a nonzero level and, in this
        // overload, only when a stream was given.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && stream != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", stream);
        }
        // Everything after this step works on the bytes read into FMessage, not on the stream.
        FMessage = SBStreams.streamReadAll(stream);
        int messageLen = (FMessage != null ? FMessage.length : 0);
        // An item needs an 8-byte header (3-byte tag, 1 type byte, 4-byte length) plus content, so
        // input of 8 bytes or fewer is rejected; null or empty input gives length 0 and fails here
        // too.
        if (messageLen <= 8) {
            throw new EElKMIPError("Invalid TTLV Message");
        }
        node.setTagName(SBUtils.cloneArray(FMessage, 0, 3));
        // The root's type byte must be 1, the type that internalDecode treats as a container of
        // child items.
        if ((0xFF & (0xFF & FMessage[3])) != 1) {
            throw new EElKMIPError("Invalid TTLV Message");
        }
        node.setTagType(1);
        // The length field must count exactly the bytes after the header: a 24-byte message needs
        // the value 16, and any extra or missing bytes fail.
        int messageLength = getIntegerValue(4, 4);
        if (((FMessage != null ? FMessage.length : 0) - 8) != messageLength) {
            throw new EElKMIPError("Invalid TTLV Message");
        }
        internalDecode(8, ((FMessage != null ? FMessage.length : 0) - 8), node);
        // The decoded tree is logged at debug level only after every check has passed.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", "Result:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", node);
        }
    }

    /**
     * <p>Decodes attribute from message.</p>
     *
     * @param pos     start position in the message
     * @param msgLen  attribute data length
     * @param attrVal attribute
     */
    public final void decodeAttribute(int pos, int msgLen, TElKMIPNode attrVal) {
        // Walks the children of an attribute structure the same way internalDecode does, but
        // handles three tags specially. The name child's text is looked up as a tag value, and the
        // index child is read as a 4-byte integer. For the value child, only its header position,
        // child index and length are remembered. The value is decoded after the loop because an
        // enumeration needs the attribute name, which may come after it.
        int attrType;
        int attrDataLen;
        byte[] attrName;
        int advance;
        attrName = SBUtils.emptyArray();
        // -1 means no value child has been seen yet; the typed decode after the loop runs only
        // once this is nonnegative.
        int attrRawDataPos = -1;
        int attrRawTag = -1;
        int attrRawLen = 0;
        int end = msgLen + pos;
        do {
            // Unlike internalDecode, which accepts exactly 8 remaining bytes, each child here must
            // have more than 8 bytes left, so a zero-length item at the end of the attribute is
            // rejected.
            if (end - pos <= 8) {
                throw new EElKMIPError("Invalid TTLV Message");
            }
            int childNode;
            childNode = attrVal.addChildNode(null);
            attrVal.getChildNode(childNode).setTagName(SBUtils.cloneArray(FMessage, pos, 3));
            attrType = 0xFF & (0xFF & FMessage[pos + 3]);
            // Only type codes 1 through 10 are accepted; any other code aborts the whole decode.
            switch (attrType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10: {
                    break;
                }
                default: {
                    throw new EElKMIPError("Invalid TTLV Message");
                }
            }
            attrVal.getChildNode(childNode).setTagType(attrType);
            attrDataLen = getIntegerValue(pos + 4, 4);
            // A negative length or one running past the attribute's end is rejected; the padding
            // after the value is not checked.
            if (attrDataLen < 0 || end - (pos + 8) < attrDataLen) {
                throw new EElKMIPError("Invalid TTLV Message");
            }
            if (SBUtils.compareContent(attrVal.getChildNode(childNode).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))) {
                attrVal.getChildNode(childNode).setValueAsByteArray(SBUtils.cloneArray(FMessage, pos + 8, attrDataLen));
                try {
                    // A name that tagValueByName cannot resolve leaves attrName empty instead of
                    // failing; the check after the loop decides whether that matters.
                    attrName = SBKMIPEncodingCommon.tagValueByName(attrVal.getChildNode(childNode).getValueAsString(), false);
                } catch (Throwable ignored) {

                }
            } else if (SBUtils.compareContent(attrVal.getChildNode(childNode).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX))) {
                attrVal.getChildNode(childNode).setValueAsInteger(getIntegerValue(pos + 8, attrDataLen));
            } else if (SBUtils.compareContent(attrVal.getChildNode(childNode).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE))) {
                // The header position is stored, not the data position, so every later read adds
                // 8.
                attrRawDataPos = pos;
                attrRawTag = childNode;
                attrRawLen = attrDataLen;
            }
            // Values are padded to 8-byte boundaries: length 5 advances 8, 13 advances 16, 16
            // advances 16. The 8-byte header is skipped after that.
            if (attrDataLen % 8 == 0) {
                advance = attrDataLen;
            } else {
                advance = (int) (1 + (attrDataLen / 8)) << 3;
            }
            pos = pos + advance;
            pos = pos + 8;
        } while (end > pos);
        // Types 2 and 5 take their enum tag name from the attribute name, so when the name is
        // unresolved such a value rejects the message; other types decode without it.
        if ((attrName != null ? attrName.length : 0) == 0) {
            switch (attrVal.getChildNode(attrRawTag).getTagType()) {
                case 2:
                case 5: {
                    throw new EElKMIPError("Invalid TTLV Message");
                }
            }
        }
        if (attrRawDataPos >= 0) {
            switch (attrVal.getChildNode(attrRawTag).getTagType()) {
                case 1: {
                    // A structure value is decoded as ordinary nested children, not as another
                    // attribute.
                    internalDecode(attrRawDataPos + 8, attrRawLen, attrVal.getChildNode(attrRawTag));
                    break;
                }
                case 2:
                case 5: {
                    // Here the enum tag name comes from the attribute name rather than from the
                    // value's own tag, as internalDecode would use.
                    attrVal.getChildNode(attrRawTag).setEnumTagName(attrName);
                    attrVal.getChildNode(attrRawTag).setValueAsInteger(getIntegerValue(attrRawDataPos + 8, attrRawLen));
                    break;
                }
                case 3: {
                    attrVal.getChildNode(attrRawTag).setValueAsInt64(getInt64Value(attrRawDataPos + 8, attrRawLen));
                    break;
                }
                case 4:
                case 7:
                case 8: {
                    attrVal.getChildNode(attrRawTag).setValueAsByteArray(SBUtils.cloneArray(FMessage, attrRawDataPos + 8, attrRawLen));
                    break;
                }
                case 6: {
                    attrVal.getChildNode(attrRawTag).setValueAsBoolean(getBooleanValue(attrRawDataPos + 8, attrRawLen));
                    break;
                }
                case 9: {
                    attrVal.getChildNode(attrRawTag).setValueAsDateTime(getDateTimeValue(attrRawDataPos + 8, attrRawLen));
                    break;
                }
                case 10: {
                    attrVal.getChildNode(attrRawTag).setValueAsInteger(getIntegerValue(attrRawDataPos + 8, attrRawLen));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * <p>Decodes message from byte array.</p>
     *
     * @param input  input message as byte array
     * @param output receives root node
     */
    @Override
    public void decode(byte[] input, TElKMIPNode output) {
        // Same checks and steps as the stream overload; here tracing does not depend on the input
        // being non-null.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", input, 0, input != null ? input.length : 0);
        }
        FMessage = SBUtils.cloneArray(input);
        int messageLen = (FMessage != null ? FMessage.length : 0);
        if (messageLen <= 8) {
            throw new EElKMIPError("Invalid TTLV Message");
        }
        output.setTagName(SBUtils.cloneArray(FMessage, 0, 3));
        if ((0xFF & (0xFF & FMessage[3])) != 1) {
            throw new EElKMIPError("Invalid TTLV Message");
        }
        output.setTagType(1);
        int messageLength = getIntegerValue(4, 4);
        if (((FMessage != null ? FMessage.length : 0) - 8) != messageLength) {
            throw new EElKMIPError("Invalid TTLV Message");
        }
        internalDecode(8, ((FMessage != null ? FMessage.length : 0) - 8), output);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", "Result:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", output);
        }
    }

    /**
     * <p>Returns type of content.</p>
     *
     * @return content type
     */
    @Override
    public String getContentType() {
        // TTLV is a binary encoding, so the generic binary media type is reported.
        return "application/octet-stream";
    }

    /**
     * <p>Returns boolean value of tag from message.</p>
     *
     * @param pos    start position of boolean field in the message
     * @param msgLen boolean value length
     * @return boolean value from message
     */
    public final boolean getBooleanValue(int pos, int msgLen) {
        // A boolean must occupy exactly 8 bytes; the result is whether those 8 bytes match a fixed
        // constant, and any other length throws.
        if (msgLen == 8) {
            return SBUtils.compareContent(FMessage, pos, msgLen, SBUtils.bytesOfString(""));
        } else {
            throw new EElKMIPError("Invalid TTLV Message");
        }
    }

    /**
     * <p>Returns datetime value of tag from message.</p>
     *
     * @param pos    start position of datetime field in the message
     * @param msgLen datetime length
     * @return datetime value from message
     */
    public final Date getDateTimeValue(int pos, int msgLen) {
        // The 8 bytes are read through getInt64Value and treated as a Unix time, mirroring the
        // encoding of type 9 in internalEncode.
        if (msgLen == 8) {
            return SBUtils.unixTimeToDateTime(getInt64Value(pos, msgLen));
        } else {
            throw new EElKMIPError("Invalid TTLV Message");
        }
    }

    /**
     * <p>Returns Int64 value of tag from message.</p>
     *
     * @param pos    start position of Int64 field in the message
     * @param msgLen Int64 length
     * @return Int64 value from message
     */
    public final long getInt64Value(int pos, int msgLen) {
        // Any length other than 8 throws, so a 64-bit field cannot be shorter even if its declared
        // length says so.
        if (msgLen == 8) {
            return SBUtils.getInt64BEFromByteArray(FMessage, pos);
        } else {
            throw new EElKMIPError("Invalid TTLV Message");
        }
    }

    /**
     * <p>Returns integer value of tag from message.</p>
     *
     * @param pos    start position of integer field in the message
     * @param msgLen integer length
     * @return integer value from message
     */
    public final int getIntegerValue(int pos, int msgLen) {
        if (msgLen != 4) {
            throw new EElKMIPError("Invalid TTLV Message");
        }
        // Bytes are combined most significant first: 00 00 01 02 gives 258. A first byte of 0x80
        // or more gives a negative int, which is why callers reject attrDataLen < 0.
        return ((0xFF & FMessage[pos + 1]) << 16) | ((0xFF & FMessage[pos]) << 24) | ((0xFF & FMessage[pos + 2]) << 8) | (0xFF & (0xFF & FMessage[pos + 3]));
    }

    /**
     * <p>Decodes the child nodes stored in a region of the message.</p>
     *
     * @param pos     start position in the message
     * @param msgLen  region length
     * @param attrVal parent node receiving the decoded children
     */
    public final void internalDecode(int pos, int msgLen, TElKMIPNode attrVal) {
        // An empty structure yields no children; without this return the loop would demand an
        // 8-byte header that is not there.
        if (msgLen == 0) {
            return;
        }
        int attrType;
        int attrDataLen;
        // end is exclusive. Each pass reads one item header, checks its type and length, decodes
        // the value by type, and then skips the padded value.
        int end = msgLen + pos;
        do {
            // Exactly 8 bytes is allowed here, so a zero-length item is valid inside an ordinary
            // structure.
            if (end - pos < 8) {
                throw new EElKMIPError("Invalid TTLV Message");
            }
            int childNode;
            childNode = attrVal.addChildNode(null);
            attrVal.getChildNode(childNode).setTagName(SBUtils.cloneArray(FMessage, pos, 3));
            attrType = 0xFF & (0xFF & FMessage[pos + 3]);
            switch (attrType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10: {
                    break;
                }
                default: {
                    throw new EElKMIPError("Invalid TTLV Message");
                }
            }
            attrVal.getChildNode(childNode).setTagType(attrType);
            attrDataLen = getIntegerValue(pos + 4, 4);
            if (attrDataLen < 0 || end - (pos + 8) < attrDataLen) {
                throw new EElKMIPError("Invalid TTLV Message");
            }
            switch (attrVal.getChildNode(childNode).getTagType()) {
                case 1: {
                    // Children tagged as an attribute go through decodeAttribute so their value
                    // can be typed by the attribute name; other structures recurse here.
                    if (SBUtils.compareContent(attrVal.getChildNode(childNode).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))) {
                        decodeAttribute(pos + 8, attrDataLen, attrVal.getChildNode(childNode));
                    } else {
                        internalDecode(pos + 8, attrDataLen, attrVal.getChildNode(childNode));
                    }
                    break;
                }
                case 2:
                case 5: {
                    // Outside attributes, an enumeration's enum tag name is its own tag.
                    attrVal.getChildNode(childNode).setEnumTagName(attrVal.getChildNode(childNode).getTagName());
                    // The declared length must be 4; the 4 padding bytes that the encoder adds are
                    // skipped by the rounding below.
                    attrVal.getChildNode(childNode).setValueAsInteger(getIntegerValue(pos + 8, attrDataLen));
                    break;
                }
                case 3: {
                    attrVal.getChildNode(childNode).setValueAsInt64(getInt64Value(pos + 8, attrDataLen));
                    break;
                }
                case 4:
                case 7:
                case 8: {
                    // Types 4, 7 and 8 are copied with the declared length, so the padding bytes
                    // are not part of the value.
                    attrVal.getChildNode(childNode).setValueAsByteArray(SBUtils.cloneArray(FMessage, pos + 8, attrDataLen));
                    break;
                }
                case 6: {
                    attrVal.getChildNode(childNode).setValueAsBoolean(getBooleanValue(pos + 8, attrDataLen));
                    break;
                }
                case 9: {
                    attrVal.getChildNode(childNode).setValueAsDateTime(getDateTimeValue(pos + 8, attrDataLen));
                    break;
                }
                case 10: {
                    attrVal.getChildNode(childNode).setValueAsInteger(getIntegerValue(pos + 8, attrDataLen));
                    break;
                }
                default:
                    break;
            }
            // Same 8-byte rounding as in decodeAttribute. The last item's padding can carry pos
            // past end, which just ends the loop.
            if (attrDataLen % 8 == 0) {
                pos = pos + attrDataLen;
            } else {
                pos = pos + ((int) (1 + (attrDataLen / 8)) << 3);
            }
            pos = pos + 8;
        } while (end > pos);
    }

    /**
     * <p>Converts internal representation of node to array of bytes.</p>
     *
     * @param node node in internal representation
     * @return node in output representation
     */
    public final byte[] internalEncode(TElKMIPNode node) {
        // Builds one item as tag bytes, one type byte, a 4-byte length from getBytes32, then the
        // value bytes. The length written is valueLen, which can differ from data's length for
        // padded kinds.
        int pos;
        int valueLen;
        byte[] data;
        long value64;
        data = new byte[0];
        valueLen = 0;
        switch (node.getTagType()) {
            case 1: {
                data = SBUtils.emptyArray();
                pos = -1;
                // pos starts at -1, so the do-while visits indices 0 to lastIndex in order; a
                // structure with no children encodes as a header with length 0.
                int lastIndex = node.getChildNodesCount() - 1;
                if (lastIndex >= 0) {
                    do {
                        pos++;
                        data = SBUtils.sbConcatArrays(data, internalEncode(node.getChildNode(pos)));
                    } while (lastIndex > pos);
                }
                valueLen = (data != null ? data.length : 0);
                break;
            }
            case 2:
            case 5:
            case 10: {
                // A 4-byte integer is followed by 4 zero bytes. The data is 8 bytes but the length
                // field says 4, which matches the decoder's 4-byte read plus its padding skip.
                data = SBUtils.suffixByteArray(SBUtils.getBytes32(node.getValueAsInteger()), 4, (byte) 0);
                valueLen = 4;
                break;
            }
            case 3: {
                value64 = node.getValueAsInt64();
                data = SBUtils.getBytes64(value64);
                valueLen = 8;
                break;
            }
            case 4: {
                // left-padded to a multiple of 8; the padded length is written
                valueLen = (node.getValueAsByteArray() != null ? node.getValueAsByteArray().length : 0);
                // Example: 5 bytes get 3 zero bytes in front, and the length field says 8.
                if (valueLen % 8 == 0) {
                    pos = valueLen;
                } else {
                    pos = (int) (1 + (valueLen / 8)) << 3;
                }
                data = SBUtils.prefixByteArray(node.getValueAsByteArray(), pos - valueLen, (byte) 0);
                valueLen = pos;
                break;
            }
            case 6: {
                data = SBUtils.bytesOfString(node.getValueAsBoolean() ? "" : "\000\000\000\000\000\000\000\000");
                valueLen = 8;
                break;
            }
            case 7:
            case 8: {
                // right-padded to a multiple of 8; the unpadded length is written
                valueLen = (node.getValueAsByteArray() != null ? node.getValueAsByteArray().length : 0);
                // Example: 5 bytes of text become 8 bytes of data with 3 trailing zeros while the
                // length field says 5; the decoder reads 5 and rounds up to 8 to skip the rest.
                if (valueLen % 8 == 0) {
                    pos = valueLen;
                } else {
                    pos = (int) (1 + (valueLen / 8)) << 3;
                }
                data = SBUtils.suffixByteArray(node.getValueAsByteArray(), pos - valueLen, (byte) 0);
                break;
            }
            case 9: {
                // The date is converted to Unix time and written as 8 bytes, the form that
                // getDateTimeValue reads back.
                value64 = SBUtils.dateTimeToUnixTime(node.getValueAsDateTime());
                data = SBUtils.getBytes64(value64);
                valueLen = 8;
                break;
            }
            // Any other type code produces an empty value with length 0.
            default:
                break;
        }
        byte[][] parts = new byte[4][];
        ArrayHelper.initArray(parts, 0);
        parts[0] = node.getTagName();
        // Only the low 8 bits of the type code are written.
        parts[1] = SBUtils.getByteArrayFromByte((byte) (0xFF & ((byte) (node.getTagType()))));
        parts[2] = SBUtils.getBytes32(valueLen);
        parts[3] = data;
        return SBUtils.sbConcatMultipleArrays(parts);
    }

    /**
     * <p>Encodes message to stream.</p>
     *
     * @param input  input node
     * @param stream stream for output data
     */
    @Override
    public void encode(TElKMIPNode input, TElStream stream) {
        // Delegates to the array overload through a one-element holder and writes the result. The
        // finally block passes the buffer to releaseArray whether or not encoding or writing
        // throws.
        byte[] data = new byte[0];
        try {
            byte[][] dataRef = new byte[1][];
            ArrayHelper.initArray(dataRef, 0);
            dataRef[0] = data;
            encode(input, dataRef);
            data = dataRef[0];
            SBStreams.streamWrite(stream, data);
        } finally {
            byte[][] dataRef = new byte[1][];
            ArrayHelper.initArray(dataRef, 0);
            dataRef[0] = data;
            SBUtils.releaseArray(dataRef);
        }
    }

    /**
     * <p>Encodes message to byte array.</p>
     *
     * @param input  input node
     * @param output receives output data with encoded message as byte array
     */
    @Override
    public void encode(TElKMIPNode input, byte[][] output) {
        // The caller must pass an array with at least one slot, since the result is stored in
        // output[0]. The input tree is logged at debug level and the bytes at trace level, the
        // reverse of decode.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageEncoding", "", "Encode", "Input Node:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageEncoding", "", "Encode", input);
        }
        output[0] = internalEncode(input);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageEncoding", "", "Encode", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageEncoding", "", "Encode", output[0], 0, (output[0] != null) ? output[0].length : 0);
        }
    }

    /**
     * Empty hook, run once from the static initializer below when the class is loaded.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
