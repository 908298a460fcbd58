package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * This class is an implementation of the KMIP encoder/decoder. It serializes the data using the default TTLV format.
 *
 * <p><h5 style="color:darkorange;">Usage</h5>
 * Use this component to generate and consume KMIP messages.</p>
 *
 * @see TElKMIPNode
 */
public class TElKMIPTTLVEncoder extends TElKMIPEncoder {
    /**
     * Contains the current message being encoded/decoded.
     */
    protected byte[] FMessage;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Decodes the content of the input stream and puts it into the output node.
     *
     * @param inputStream The input stream to decode.
     * @param output      The output node.
     */
    @Override
    public void decode(TElStream inputStream, TElKMIPNode output) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && inputStream != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", inputStream);
        }

        FMessage = SBStreams.streamReadAll(inputStream);
        if (FMessage == null || FMessage.length <= 8) {
            throw new EElKMIPError("Invalid TTLV Message");
        }

        output.setTagName(SBBufferUtils.cloneArray(FMessage, 0, 3));
        // check if tag is a structure
        if ((FMessage[3] & 255) != 1) {
            throw new EElKMIPError("Invalid TTLV Message");
        }
        output.setTagType(1);
        // check if length = msgLength - 8
        if ((FMessage == null ? 0 : FMessage.length) - 8 != getIntegerValue(4, 4)) {
            throw new EElKMIPError("Invalid TTLV Message");
        }

        internalDecode(8, (FMessage == null ? 0 : FMessage.length) - 8, output);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", "Result:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", output);
        }
    }

    /**
     * Encodes the content of the input node and writes the result to the output stream.
     *
     * @param input        The input node to encode.
     * @param outputStream The output stream.
     */
    @Override
    public void encode(TElKMIPNode input, TElStream outputStream) {
        byte[] encoded = new byte[0];
        try {
            encoded = encode(input);
            SBStreams.streamWrite(outputStream, encoded);
        } finally {
            byte[][] encodedRef = new byte[1][];
            ArrayHelper.initArrays(encodedRef, 0);
            encodedRef[0] = encoded;
            SBUtils.releaseArray(encodedRef);
        }
    }

    /**
     * Decodes the content of the input byte array and puts it into the output node.
     *
     * @param input  The input byte array to decode.
     * @param output The output node.
     */
    @Override
    public void decode(byte[] input, TElKMIPNode output) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", input, 0, input != null ? input.length : 0);
        }

        FMessage = SBBufferUtils.cloneArray(input);
        if (FMessage == null || FMessage.length <= 8) {
            throw new EElKMIPError("Invalid TTLV Message");
        }

        output.setTagName(SBBufferUtils.cloneArray(FMessage, 0, 3));

        // check if tag is a structure
        if ((FMessage[3] & 255) != 1) {
            throw new EElKMIPError("Invalid TTLV Message");
        }
        output.setTagType(1);

        // check if length = msgLength - 8
        if ((FMessage == null ? 0 : FMessage.length) - 8 != getIntegerValue(4, 4)) {
            throw new EElKMIPError("Invalid TTLV Message");
        }

        internalDecode(8, (FMessage == null ? 0 : FMessage.length) - 8, output);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", "Result:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Decode", output);
        }
    }

    /**
     * Encodes the content of the input node and returns a byte array.
     *
     * @param input The input node to encode.
     * @return The resulting byte array.
     */
    @Override
    public byte[] encode(TElKMIPNode input) {

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Encode", "Input Node:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Encode", input);
        }

        byte[] result;

        result = internalEncode(input);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Encode", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageEncoding", "", "Encode", result, 0, result != null ? result.length : 0);
        }

        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static String getContentType() {
        return "application/octet-stream";
    }

    public final void decodeAttribute(int startPos, int msgLength, TElKMIPNode output) {
        byte[] attrName;
        int valuePos; // Position of Values
        int valueIndex; // index of the attribute value child node
        int valueSize; // length of the attribute value

        int valueType;
        int childIndex;
        int valueLength; // length of current item
        int pos;

        valuePos = -1;
        pos = startPos;
        attrName = SBUtils.emptyArray();
        valueIndex = -1;
        valueSize = 0;

        while (true) {
            if ((msgLength + startPos) - pos <= 8) {
                throw new EElKMIPError("Invalid TTLV Message");
            }
            childIndex = output.addChildNode(null);
            // Read Tag-name of Child node
            output.getChildNode(childIndex).setTagName(SBBufferUtils.cloneArray(FMessage, pos, 3));
            valueType = FMessage[pos + 3] & 255;

            // if the type is not a structure, an enumeration or one of the simple types then throw an error
            if (valueType < 1 || valueType > 10)
                throw new EElKMIPError("Invalid TTLV Message");
            output.getChildNode(childIndex).setTagType(valueType);

            // Read size of child node
            valueLength = getIntegerValue(pos + 4, 4);
            // If length of current item is negative or more than msgLength, then throw an error
            if (valueLength < 0 || (msgLength + startPos) - pos - 8 < valueLength)
                throw new EElKMIPError("Invalid TTLV Message");

            if (SBBufferUtils.compareContent(output.getChildNode(childIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME)) {
                output.getChildNode(childIndex).setValueAsByteArray(SBBufferUtils.cloneArray(FMessage, pos + 8, valueLength));
                try {
                    attrName = SBKMIPEncodingCommon.tagValueByName(output.getChildNode(childIndex).getValueAsString(), false);
                } catch (Throwable ignored) {
                    // NOP;
                }
            } else if (SBBufferUtils.compareContent(output.getChildNode(childIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX)) {
                output.getChildNode(childIndex).setValueAsInteger(getIntegerValue(pos + 8, valueLength));
            } else if (SBBufferUtils.compareContent(output.getChildNode(childIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)) {
                valuePos = pos;
                valueIndex = childIndex;
                valueSize = valueLength;
            }

            // calc position of next child structure
            if (valueLength % 8 == 0)
                pos = pos + valueLength;
            else
                pos = pos + (((valueLength / 8) + 1) << 3);
            pos = pos + 8;
            // check if it exceed Structure length
            if ((msgLength + startPos) <= pos)
                break;
        }

        if (!(attrName != null && attrName.length != 0)) {
            int tagType = output.getChildNode(valueIndex).getTagType();
            if (tagType == 2 || tagType == 5) {
                throw new EElKMIPError("Invalid TTLV Message");
            }
        }

        if (valuePos >= 0) {
            // read attribute value
            switch (output.getChildNode(valueIndex).getTagType()) {
                case 2:
                    output.getChildNode(valueIndex).setEnumTagName(attrName);
                    output.getChildNode(valueIndex).setValueAsInteger(getIntegerValue(valuePos + 8, valueSize));
                    break;

                case 3:
                    output.getChildNode(valueIndex).setValueAsInt64(getInt64Value(valuePos + 8, valueSize));
                    break;

                case 4:
                    output.getChildNode(valueIndex).setValueAsByteArray(SBBufferUtils.cloneArray(FMessage, valuePos + 8, valueSize));
                    break;

                case 5:
                    output.getChildNode(valueIndex).setEnumTagName(attrName);
                    output.getChildNode(valueIndex).setValueAsInteger(getIntegerValue(valuePos + 8, valueSize));
                    break;

                case 6:
                    output.getChildNode(valueIndex).setValueAsBoolean(getBooleanValue(valuePos + 8, valueSize));
                    break;

                case 7:
                    output.getChildNode(valueIndex).setValueAsByteArray(SBBufferUtils.cloneArray(FMessage, valuePos + 8, valueSize));
                    break;

                case 8:
                    output.getChildNode(valueIndex).setValueAsByteArray(SBBufferUtils.cloneArray(FMessage, valuePos + 8, valueSize));
                    break;

                case 9:
                    output.getChildNode(valueIndex).setValueAsDateTime(getDateTimeValue(valuePos + 8, valueSize));
                    break;

                case 10:
                    output.getChildNode(valueIndex).setValueAsInteger(getIntegerValue(valuePos + 8, valueSize));
                    break;

                case 1:
                    internalDecode(valuePos + 8, valueSize, output.getChildNode(valueIndex));
                    break;
            }
        }
    }

    public final boolean getBooleanValue(int pos, int length) {
        boolean result;
        // check result length
        if (length != 8)
            throw new EElKMIPError("Invalid TTLV Message");

        result = SBBufferUtils.compareContent(FMessage, pos, length, SBUtils.bytesOfString("\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001"));
        return result;
    }

    public final Date getDateTimeValue(int pos, int length) {
        Date result;
        // check result length
        if (length != 8)
            throw new EElKMIPError("Invalid TTLV Message");

        result = SBDateUtils.unixTimeToDateTime(getInt64Value(pos, length));
        return result;
    }

    public final long getInt64Value(int pos, int length) {
        long result;
        // check result length. Long integers are always 8 bytes long
        if (length != 8)
            throw new EElKMIPError("Invalid TTLV Message");

        result = SBBufferUtils.getInt64FromByteArrayBE(FMessage, pos);
        return result;
    }

    public final int getIntegerValue(int pos, int length) {
        int result;
        // check result length. Integers are always 4 bytes long
        if (length != 4)
            throw new EElKMIPError("Invalid TTLV Message");
        result = ((FMessage[pos + 1] & 0xFF) << 16 | (FMessage[pos] & 0xFF) << 24) | (FMessage[pos + 2] & 0xFF) << 8 | (FMessage[pos + 3] & 0xFF);
        return result;
    }

    /**
     * Returns the size of the KMIP message in the byte array.
     *
     * @param data Input byte array.
     * @return Size of the KMIP message in the byte array.
     */
    public final int getMessageSize(byte[] data) {
        byte[] Tag;

        FMessage = SBBufferUtils.cloneArray(data);
        if (FMessage == null || FMessage.length <= 8) {
            throw new EElKMIPError("Invalid TTLV Message");
        }

        Tag = SBBufferUtils.cloneArray(FMessage, 0, 3);

        if (!(SBBufferUtils.compareContent(Tag, SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_MESSAGE)
                || SBBufferUtils.compareContent(Tag, SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_MESSAGE))
        ) {
            throw new EElKMIPError("Invalid TTLV Message");
        }

        // check if tag is a structure
        if ((FMessage[3] & 255) != 1) {
            throw new EElKMIPError("Invalid TTLV Message");
        }

        int bodyLength = getIntegerValue(4, 4);
        if (bodyLength < 0 || bodyLength > Integer.MAX_VALUE - 8) {
            throw new EElKMIPError("Invalid TTLV Message");
        }

        return 8 + bodyLength;
    }

    public final void internalDecode(int startPos, int msgLength, TElKMIPNode output) {
        int childIndex;
        int valueType;
        int valueSize; // size of current item value
        int itemPos; // Position of current item

        // empty structure
        if (msgLength == 0)
            return;

        itemPos = startPos;
        while (true) {
            // check if Message length is more enough
            if ((msgLength + startPos) - itemPos < 8)
                throw new EElKMIPError("Invalid TTLV Message");

            // add new child in Output Message
            childIndex = output.addChildNode(null);
            // Read Tag-name of Child node
            output.getChildNode(childIndex).setTagName(SBBufferUtils.cloneArray(FMessage, itemPos, 3));
            valueType = FMessage[itemPos + 3] & 255;
            if (valueType < 1 || valueType > 10)
                throw new EElKMIPError("Invalid TTLV Message");
            // Value type is OK. read it and value length
            output.getChildNode(childIndex).setTagType(valueType);

            // Read size of child node
            valueSize = getIntegerValue(itemPos + 4, 4);
            // If length of current item is negative or more than msgLength, then throw an error
            if (valueSize < 0 || (msgLength + startPos) - itemPos - 8 < valueSize)
                throw new EElKMIPError("Invalid TTLV Message");
            // read attribute value
            switch (output.getChildNode(childIndex).getTagType()) {
                case 2:
                    output.getChildNode(childIndex).setEnumTagName(output.getChildNode(childIndex).getTagName());
                    output.getChildNode(childIndex).setValueAsInteger(getIntegerValue(itemPos + 8, valueSize));
                    break;

                case 3:
                    output.getChildNode(childIndex).setValueAsInt64(getInt64Value(itemPos + 8, valueSize));
                    break;

                case 4:
                    output.getChildNode(childIndex).setValueAsByteArray(SBBufferUtils.cloneArray(FMessage, itemPos + 8, valueSize));
                    break;

                case 5:
                    output.getChildNode(childIndex).setEnumTagName(output.getChildNode(childIndex).getTagName());

                    output.getChildNode(childIndex).setValueAsInteger(getIntegerValue(itemPos + 8, valueSize));
                    break;

                case 6:
                    output.getChildNode(childIndex).setValueAsBoolean(getBooleanValue(itemPos + 8, valueSize));
                    break;

                case 7:
                    output.getChildNode(childIndex).setValueAsByteArray(SBBufferUtils.cloneArray(FMessage, itemPos + 8, valueSize));
                    break;

                case 8:
                    output.getChildNode(childIndex).setValueAsByteArray(SBBufferUtils.cloneArray(FMessage, itemPos + 8, valueSize));
                    break;

                case 9:
                    output.getChildNode(childIndex).setValueAsDateTime(getDateTimeValue(itemPos + 8, valueSize));
                    break;

                case 10:
                    output.getChildNode(childIndex).setValueAsInteger(getIntegerValue(itemPos + 8, valueSize));
                    break;

                case 1:
                    if (!SBBufferUtils.compareContent(output.getChildNode(childIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
                        internalDecode(itemPos + 8, valueSize, output.getChildNode(childIndex));
                    else
                        decodeAttribute(itemPos + 8, valueSize, output.getChildNode(childIndex));
                    break;

            }

            // calc position of next child structure
            if (valueSize % 8 == 0)
                itemPos = itemPos + valueSize;
            else
                itemPos = itemPos + (((valueSize / 8) + 1) << 3);
            itemPos = itemPos + 8;
            // check if it exceed Structure length
            if (!((msgLength + startPos) > itemPos))
                break;
        }
    }

    public final byte[] internalEncode(TElKMIPNode input) {
        byte[] itemValue;
        byte[] result;
        int chCounter;
        int valueSize;
        int paddedSize;
        long intTemp;

        valueSize = 0;
        itemValue = new byte[0];
        switch (input.getTagType()) {
            case 2:
                itemValue = SBBufferUtils.suffixByteArray(SBBufferUtils.getByteArrayFromDWordBE(input.getValueAsInteger()), 4, (byte) 0);
                valueSize = 4;
                break;

            case 3:
                intTemp = input.getValueAsInt64();
                itemValue = SBBufferUtils.getByteArrayFromInt64BE(intTemp);
                valueSize = 8;
                break;

            case 4:
                if (input.getValueAsByteArray() == null)
                    valueSize = 0;
                else
                    valueSize = input.getValueAsByteArray().length;
                if (valueSize % 8 != 0)
                    valueSize = ((valueSize / 8) + 1) << 3;
                itemValue = SBBufferUtils.prefixByteArray(input.getValueAsByteArray(), valueSize - (input.getValueAsByteArray() == null ? 0 : input.getValueAsByteArray().length), (byte) 0);
                break;

            case 5:
                itemValue = SBBufferUtils.suffixByteArray(SBBufferUtils.getByteArrayFromDWordBE(input.getValueAsInteger()), 4, (byte) 0);
                valueSize = 4;
                break;

            case 6:
                // Boolean values
                itemValue = SBUtils.bytesOfString((input.getValueAsBoolean() ? "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001" : "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"));
                valueSize = 8;
                break;

            case 7:
            case 8:
                // the header carries the unpadded length, the value is padded to a multiple of 8
                if (input.getValueAsByteArray() == null)
                    valueSize = 0;
                else
                    valueSize = input.getValueAsByteArray().length;
                if (valueSize % 8 == 0)
                    paddedSize = valueSize;
                else
                    paddedSize = ((valueSize / 8) + 1) << 3;
                itemValue = SBBufferUtils.suffixByteArray(input.getValueAsByteArray(), paddedSize - valueSize, (byte) 0);
                break;

            case 9:
                intTemp = SBDateUtils.dateTimeToUnixTime(input.getValueAsDateTime());
                itemValue = SBBufferUtils.getByteArrayFromInt64BE(intTemp);
                valueSize = 8;
                break;

            case 10:
                itemValue = SBBufferUtils.suffixByteArray(SBBufferUtils.getByteArrayFromDWordBE(input.getValueAsInteger()), 4, (byte) 0);
                valueSize = 4;
                break;

            case 1:
                itemValue = SBUtils.emptyArray();
                chCounter = -1;
                for (int remaining = input.getChildNodesCount() - 1; remaining >= 0; remaining--) {
                    chCounter++;
                    itemValue = SBBufferUtils.sbConcatArrays(itemValue, internalEncode(input.getChildNode(chCounter)));
                }
                valueSize = itemValue == null ? 0 : itemValue.length;
                break;

        }

        result = SBBufferUtils.sbConcatArrays(input.getTagName(), SBBufferUtils.getByteArrayFromByte((byte) ((input.getTagType() & 255))), SBBufferUtils.getByteArrayFromDWordBE(valueSize), itemValue);
        return result;
    }
}
