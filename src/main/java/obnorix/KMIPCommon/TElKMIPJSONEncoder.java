/*
 * Converts KMIP message trees (TElKMIPNode) to and from a JSON text form, where each node becomes
 * an object with a tag, an optional type and a value. Decoding reads the whole input as a string
 * and parses it into a JSON object. It then walks that object recursively in internalDecode,
 * passing attribute structures to decodeAttribute so that the attribute's name can steer how its
 * value is read. Encoding runs internalEncode recursively and serializes the tree it returns. Six
 * flags set the style: tags as text or hex, enumerations and masks as text, numbers as hex,
 * whether structures state their type, and how strictly enumeration names are matched. Numeric
 * text with a leading 0x is parsed as big-endian hex of a fixed width, and other numeric text as
 * decimal.
 */
package obnorix.KMIPCommon;

import java.util.Arrays;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Encoder whose behaviour depends on the six protected flags below; the constructor clears all of
 * them except the liberal enumeration mode, and each encode or decode call reads them directly.
 */
public class TElKMIPJSONEncoder extends TElKMIPEncoder
{
    
    /**
     * When true, internalEncode writes each tag as its camel-case name in "tag"; when false, "tag"
     * holds 0x plus the hex tag bytes and the name goes into a separate "name" member.
     */
    protected boolean FTagsAsText;

    /**
     * When true, enumeration values are written by name, and this takes priority over
     * FValuesAsHex.
     */
    protected boolean FEnumsAsText;

    /**
     * Applies only to integer nodes that are masks: true writes the set flags as names joined by
     * "|", false writes eight hex digits after 0x.
     */
    protected boolean FMasksAsText;

    /**
     * Switches integer, enumeration, boolean, long integer, date-time and interval values to
     * 0x-prefixed hex; long integers at or above the threshold in internalEncode are written as
     * hex even when this is false.
     */
    protected boolean FValuesAsHex;

    /**
     * Structures omit the "type" member unless this is true; every other node type always writes
     * it.
     */
    protected boolean FShowStructure;

    /**
     * Passed to getEnumValue when decoding enumerations, both plain ones and those inside
     * attributes; the constructor sets it to true.
     */
    protected boolean FEnumerationLiberalMode;

    @Override
    public void decode(TElStream inStream, TElKMIPNode outNode) 
    {
        // Tracing is skipped when no dumper is installed or its level ordinal is 0, and the input
        // is dumped only for a non-null stream.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && inStream != null)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", inStream);
        }

        TElJsonObject jsonEntity = new TElJsonObject();
        try
        {
            // The whole stream is read and turned into one string before parsing, and
            // internalDecode then fills outNode in place instead of returning a new node.
            jsonEntity.setText(SBUtils.stringOfBytes(SBStreams.streamReadAll(inStream)));
            internalDecode(jsonEntity, outNode);
        }
        finally
        {
            // The parsed object is released through a one-element holder array whether or not
            // decoding threw.
            Object[] tempVar_jsonEntity = { jsonEntity };
            SBUtils.freeAndNil(tempVar_jsonEntity);
        }

        // Reached only when decoding succeeded, because an exception from internalDecode leaves
        // the method right after the finally block.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", "Result:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", outNode);
        }
    }

    /**
     * Same flow as the stream overload but reads the bytes directly; a null buffer is dumped with
     * length 0.
     */
    @Override
    public void decode(byte[] inBuffer, TElKMIPNode outNode) 
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", inBuffer, 0, inBuffer != null ? inBuffer.length : 0);
        }

        TElJsonObject jsonEntity = new TElJsonObject();
        try
        {
            jsonEntity.setText(SBUtils.stringOfBytes(inBuffer));
            internalDecode(jsonEntity, outNode);
        }
        finally
        {
            Object[] tempVar_jsonEntity = { jsonEntity };
            SBUtils.freeAndNil(tempVar_jsonEntity);
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", "Result:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode", outNode);
        }
    }

    /**
     * Decodes an attribute structure whose "value" array holds name, index and value entries in
     * any order. The loop only classifies the entries: the name becomes a text child and is looked
     * up into enumName, the index becomes an integer, and for the value it records the array
     * position and child index. The value is decoded after the loop because mask and enumeration
     * values need the attribute name, which may come later in the array. Entries with any other
     * tag get a child with only its tag name set.
     */
    public final void decodeAttribute(TElJsonObject jsonEntity, TElKMIPNode node)
    {
        int valueInd;
        int valueNode;
        int nodeIndex;
        int arrayInd;
        TElJsonArray ja;
        byte[] enumName;

        enumName = SBUtils.emptyArray();
        ja = jsonEntity.getArray("value");
        valueInd = -1;
        valueNode = -1;
        // index of the last added child node, -1 when the array is empty
        nodeIndex = -1;
        {
            int firstInd = 0;
            int lastInd = ja.getLength() - 1;
            arrayInd = firstInd;
            if (firstInd <= lastInd)
            {
                do {
                    {
                        {
                            // Every array entry adds a child, so the children keep the JSON order;
                            // nodeIndex is the index just added.
                            nodeIndex = node.addChildNode(null);

                            node.getChildNode(nodeIndex).setTagName(getNodeTagName(ja.getObject(arrayInd)));
                            if (SBUtils.compareContent(node.getChildNode(nodeIndex).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME)))
                            {
                                // text string
                                node.getChildNode(nodeIndex).setTagType(7);
                                node.getChildNode(nodeIndex).setValueAsString(ja.getObject(arrayInd).getStringValue("value"));
                                try
                                {
                                    // The attribute's name is turned into tag bytes that later
                                    // select the enumeration or mask table used to read the value.
                                    enumName = SBKMIPEncodingCommon.tagValueByName(node.getChildNode(nodeIndex).getValueAsString(), false);
                                }
                                catch (Throwable e)
                                {
                                    // an unknown attribute name leaves enumName empty
                                }
                            }
                            else if (SBUtils.compareContent(node.getChildNode(nodeIndex).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX)))
                            {
                                // integer
                                node.getChildNode(nodeIndex).setTagType(2);
                                node.getChildNode(nodeIndex).setValueAsInteger(getIntegerValue(ja.getObject(arrayInd).getStringValue("value")));
                            }
                            else if (SBUtils.compareContent(node.getChildNode(nodeIndex).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)))
                            {
                                // The value child's type comes from its own "type" member, with an
                                // empty default when that member is absent; its content is not
                                // read yet.
                                node.getChildNode(nodeIndex).setTagType(SBKMIPEncodingCommon.tagTypeValue(ja.getObject(arrayInd).getStringValue("type", "")));
                                valueInd = arrayInd;
                                valueNode = nodeIndex;
                            }
                        }

                        arrayInd++;
                    }
                }
                while (!(arrayInd > lastInd))
;
            }
        }

        // Without a resolved attribute name there is no table for reading mask or enumeration
        // names, so such values reject the whole message; values of other types can still be
        // decoded.
        if ((enumName != null ? enumName.length : 0) == 0)
        {
            // 5 is the enumeration tag type
            if (node.getChildNode(valueNode).getIsMask() || node.getChildNode(valueNode).getTagType() == 5)
                throw new EElKMIPError("Invalid JSON Message");
        }

        // A negative valueInd means the array had no value entry, and the attribute keeps only its
        // name and index children.
        if (valueInd >= 0)
        {
            // For masks and enumerations this enumName is the one used; internalDecode instead
            // resets tag name and type from the JSON object, and for an integer value it replaces
            // enumName with the value's own tag name.
            node.getChildNode(valueNode).setEnumTagName(enumName);
            // Masks are parsed from names separated by |, types other than enumeration go through
            // the ordinary recursive decode, and enumerations are looked up by name using the
            // liberal flag.
            if (node.getChildNode(valueNode).getIsMask())
                node.getChildNode(valueNode).setValueAsInteger(SBKMIPEncodingCommon.getMaskValue(enumName, ja.getObject(valueInd).getStringValue("value"), "|"));
            else if (node.getChildNode(valueNode).getTagType() != 5)
                internalDecode(ja.getObject(valueInd), node.getChildNode(valueNode));
            else
                node.getChildNode(valueNode).setValueAsInteger(SBKMIPEncodingCommon.getEnumValue(enumName, ja.getObject(valueInd).getStringValue("value"), true, FEnumerationLiberalMode));
        }
    }

    /**
     * Wraps the byte-array overload, using a one-element array as an out-parameter. The result is
     * written to outStream, and the buffer is released in finally even if writing fails.
     */
    @Override
    public void encode(TElKMIPNode inNode, TElStream outStream) 
    {
        byte[] outBuffer;

        outBuffer = new byte[0];
        try
        {
            byte[][] dummyOutBuffer = new byte[][] { outBuffer };

            encode(inNode, dummyOutBuffer);
            outBuffer = dummyOutBuffer[0];

            SBStreams.streamWrite(outStream, outBuffer);
        }
        finally
        {
            // The holder from the try block is out of scope here, so a new one wraps the current
            // buffer for release.
            byte[][] dummyOutBuffer = new byte[][] { outBuffer };

            SBUtils.releaseArray(dummyOutBuffer);
        }
    }

    /**
     * Builds a JSON tree with internalEncode and stores its text in outBuffer[0], so the caller
     * must pass an array with at least one slot.
     */
    @Override
    public void encode(TElKMIPNode inNode, byte[][] outBuffer) 
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode", "Input Node:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode", inNode);
        }

        TElJsonEntity jsonEntity = internalEncode(inNode);
        try
        {
            // The text is turned into bytes with bytesOfString, the counterpart of the
            // stringOfBytes call used by decode.
            outBuffer[0] = SBUtils.bytesOfString(jsonEntity.write());
        }
        finally
        {
            Object[] tempVar_jsonEntity = { jsonEntity };
            SBUtils.freeAndNil(tempVar_jsonEntity);
        }

        // Only the first slot of outBuffer is dumped.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode", outBuffer[0], 0, outBuffer[0] != null ? outBuffer[0].length : 0);
        }
    }

    /**
     * Returns the JSON media type for message bodies produced by this encoder.
     */
    @Override
    public String getContentType() 
    {
        return "application/json";
    }

    public boolean getEnumerationLiberalMode() 
    {
        return FEnumerationLiberalMode;
    }

    public boolean getEnumsAsText() 
    {
        return FEnumsAsText;
    }

    /**
     * Parses a long-integer value, either as decimal text through strToInt64 or as 0x followed by
     * hex that must decode to exactly eight bytes read big-endian. For example,
     * "0x0000000000000010" gives 16, while "0x10" fails the length check. Decimal text that cannot
     * be parsed is logged and reported as an invalid message.
     */
    public final long getInt64Value(String value)
    {
        byte[] bytes;
        int[] valueSize;
        long result;

        result = 0;
        // stringIndexOf is 1-based here: a match at position 1 marks a leading 0x, which
        // stringRemove(value, 1, 2) then strips.
        if (SBStrUtils.stringIndexOf(value, "0x") != 1)
        {
            try
            {
                result = SBStrUtils.strToInt64(value);
            }
            catch (Throwable e)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "GetInt64Value", "Invalide integer value: " + value);
                }

                // The parse failure is replaced by a KMIP error, so callers see one exception type
                // for bad input.
                throw new EElKMIPError("Invalid JSON Message");
            }
        }
        else
        {
            bytes = new byte[0];
            value = SBStrUtils.stringRemove(value, 1, 2);
            // first call only reports the needed size
            valueSize = new int[] { 0 };
            SBUtils.stringToBinary(value, bytes, valueSize);
            // The second call fills the resized array and reports the written length, which the
            // next copy trims to.
            bytes = Arrays.copyOf(bytes, valueSize[0]);
            SBUtils.stringToBinary(value, bytes, valueSize);
            bytes = Arrays.copyOf(bytes, valueSize[0]);
            // Hex that is too short or too long is rejected, not padded, so the other side must
            // write the full eight-byte width.
            if (valueSize[0] != 8)
                throw new EElKMIPError("Invalid integer value");

            result = SBUtils.getInt64BEFromByteArray(bytes, 0);
        }

        return result;
    }

    /**
     * The 32-bit counterpart of getInt64Value, used for integers, attribute indexes and intervals;
     * hex input must decode to exactly four bytes.
     */
    public final int getIntegerValue(String value)
    {
        byte[] bytes;
        int[] valueSize;
        int result;

        result = 0;
        if (SBStrUtils.stringIndexOf(value, "0x") != 1)
        {
            try
            {
                result = SBStrUtils.strToInt(value);
            }
            catch (Throwable e)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "GetIntegerValue", "Invalide integer value: " + value);
                }

                throw new EElKMIPError("Invalid JSON Message");
            }
        }
        else
        {
            bytes = new byte[0];
            value = SBStrUtils.stringRemove(value, 1, 2);
            // first call only reports the needed size
            valueSize = new int[] { 0 };
            SBUtils.stringToBinary(value, bytes, valueSize);
            bytes = Arrays.copyOf(bytes, valueSize[0]);
            SBUtils.stringToBinary(value, bytes, valueSize);
            bytes = Arrays.copyOf(bytes, valueSize[0]);
            if (valueSize[0] != 4)
                throw new EElKMIPError("Invalid integer value");

            // The four bytes are joined most significant first, so 0x00000102 gives bytes 00 00 01
            // 02 and the result 258; a first byte of 0x80 or more yields a negative int.
            result = ((((((bytes[1] & 0xff) & 0xff) << 16) | (((bytes[0] & 0xff) & 0xff) << 24)) | (((bytes[2] & 0xff) & 0xff) << 8))
                | (bytes[3] & 0xff) & 0xff);
        }

        return result;
    }

    public boolean getMasksAsText() 
    {
        return FMasksAsText;
    }

    /**
     * Reads "tag" and returns its tag bytes. A name is looked up through tagValueByName with true,
     * while 0x text is decoded as hex with no length check, so its width is whatever the digits
     * give.
     */
    public final byte[] getNodeTagName(TElJsonObject jsonEntity)
    {
        byte[] result;
        String strTag;

        result = new byte[0];
        strTag = jsonEntity.getStringValue("tag");
        if (SBStrUtils.stringIndexOf(strTag, "0x") != 1)
            return SBKMIPEncodingCommon.tagValueByName(strTag, true);
        else
        {
            strTag = SBStrUtils.stringRemove(strTag, 1, 2);
            int[] valueSize = { 0 };
            // result starts empty, so this call only measures; the array is then sized and filled
            // by the second call.
            SBUtils.stringToBinary(strTag, result, valueSize);
            result = Arrays.copyOf(result, valueSize[0]);
            SBUtils.stringToBinary(strTag, result, valueSize);
            result = Arrays.copyOf(result, valueSize[0]);
            return result;

        }


    }

    public boolean getShowStructure() 
    {
        return FShowStructure;
    }

    public boolean getTagsAsText() 
    {
        return FTagsAsText;
    }

    public boolean getValuesAsHex() 
    {
        return FValuesAsHex;
    }

    /**
     * Fills node from one JSON object. It first sets the tag name from "tag" and the type from
     * "type" (empty if absent), then reads "value" according to that type. Structures recurse into
     * their children, and a type outside the cases below leaves the node with only its tag and
     * type.
     */
    public final void internalDecode(TElJsonObject jsonEntity, TElKMIPNode node)
    {
        byte[] bytes;
        String value;
        TElJsonArray arrayEntity;
        int[] valueSize;
        int nodeInd;

        bytes = new byte[0];
        node.setTagName(getNodeTagName(jsonEntity));
        node.setTagType(SBKMIPEncodingCommon.tagTypeValue(jsonEntity.getStringValue("type", "")));
        switch (node.getTagType())
        {
            case 1: // structure
                {
                    // Attribute structures go to decodeAttribute, so the attribute name can decide
                    // how the value is read.
                    if (SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
                        decodeAttribute(jsonEntity, node);
                    else
                    {
                        // A structure without a "value" array decodes to a node with no children
                        // instead of failing.
                        arrayEntity = jsonEntity.getArrayIfExists("value");
                        if (arrayEntity != null)
                        {
                            {
                                int firstInd = 0;
                                int lastInd = arrayEntity.getLength() - 1;
                                nodeInd = firstInd;
                                if (firstInd <= lastInd)
                                {
                                    do {
                                        {
                                            // Each entry gets a fresh child, which the recursion
                                            // then fills; children appear in array order.
                                            internalDecode(arrayEntity.getObject(nodeInd), node.getChildNode(node.addChildNode(null)));
                                            nodeInd++;
                                        }
                                    }
                                    while (!(nodeInd > lastInd));
                                }
                            }

                        }
                    }

                    break;
                }

            case 2: // integer
                {
                    // Here the node's own tag selects the enumeration or mask table, unlike
                    // decodeAttribute, where the attribute name does.
                    node.setEnumTagName(node.getTagName());
                    if (node.getIsMask())
                    {
                        // Mask text is split on |, the same separator internalEncode writes when
                        // FMasksAsText is set.
                        node.setValueAsInteger(SBKMIPEncodingCommon.getMaskValue(node.getEnumTagName(), jsonEntity.getStringValue("value"), "|"));
                    }
                    else 
                        node.setValueAsInteger(getIntegerValue(jsonEntity.getStringValue("value")));

                    break;
                }

            case 5: // enumeration
                {
                    node.setEnumTagName(node.getTagName());
                    node.setValueAsInteger(SBKMIPEncodingCommon.getEnumValue(node.getEnumTagName(), jsonEntity.getStringValue("value"), true, FEnumerationLiberalMode));
                    break;
                }

            case 6: // boolean
                {
                    // Text is compared with "true" exactly, so "True" or "1" decode as false; hex
                    // must be a full eight bytes, and only the value 1 gives true.
                    value = jsonEntity.getStringValue("value");
                    if (SBStrUtils.stringIndexOf(value, "0x") != 1)
                        node.setValueAsBoolean(SBStrUtils.stringEquals(value, "true"));
                    else
                        node.setValueAsBoolean(getInt64Value(value) == 1);

                    break;
                }

            case 7: // text string
                {
                    node.setValueAsString(jsonEntity.getStringValue("value"));
                    break;
                }

            case 8: // byte string
                {
                    // Byte strings are plain hex with no 0x prefix, matching what internalEncode
                    // writes; the buffer is sized in two passes as in getInt64Value.
                    value = jsonEntity.getStringValue("value");
                    valueSize = new int[] { 0 };
                    SBUtils.stringToBinary(value, bytes, valueSize);
                    bytes = Arrays.copyOf(bytes, valueSize[0]);
                    SBUtils.stringToBinary(jsonEntity.getStringValue("value"), bytes, valueSize);
                    bytes = Arrays.copyOf(bytes, valueSize[0]);
                    node.setValueAsByteArray(bytes);

                    break;
                }

            case 4: // big integer
                {
                    value = jsonEntity.getStringValue("value");
                    // For big integers the 0x prefix is optional and the hex may be any length,
                    // unlike the fixed widths required by getIntegerValue and getInt64Value.
                    if (SBStrUtils.stringIndexOf(value, "0x") == 1)
                        value = SBStrUtils.stringRemove(value, 1, 2);
                    valueSize = new int[] { 0 };
                    SBUtils.stringToBinary(value, bytes, valueSize);
                    bytes = Arrays.copyOf(bytes, valueSize[0]);
                    SBUtils.stringToBinary(value, bytes, valueSize);
                    node.setValueAsByteArray(Arrays.copyOf(bytes, valueSize[0]));
                    break;
                }

            case 3: // long integer
                {
                    node.setValueAsInt64(getInt64Value(jsonEntity.getStringValue("value")));
                    break;
                }

            case 9: // date-time
                {
                    value = jsonEntity.getStringValue("value");
                    // Text is parsed as an ISO 8601 time, and 0x hex is read as an eight-byte Unix
                    // time, the form internalEncode writes under FValuesAsHex.
                    if (SBStrUtils.stringIndexOf(value, "0x") != 1)
                        node.setValueAsDateTime(SBUtils.iso8601TimeToDateTime(value));
                    else
                        node.setValueAsDateTime(SBUtils.unixTimeToDateTime(getInt64Value(value)));

                    break;
                }

            case 10: // interval
                {
                    // Intervals use the same 32-bit parsing as integers, so hex input must be
                    // exactly four bytes.
                    node.setValueAsInteger(getIntegerValue(jsonEntity.getStringValue("value")));
                    break;
                }

        }

    }

    /**
     * Builds a new JSON object for inNode, and for structures one for each child in order. The
     * caller owns the returned object and must release it, as encode does.
     */
    public final TElJsonObject internalEncode(TElKMIPNode inNode)
    {
        TElJsonObject jsonEntity;
        TElJsonArray arrayEntity;
        TElJsonObject tmpJSON;
        String tmpStr;
        int nodeInd;

        jsonEntity = new TElJsonObject();
        // In hex mode both forms are written, the raw tag bytes for decoding and the camel-case
        // name alongside; getNodeTagName reads only "tag".
        if (!FTagsAsText)
        {
            jsonEntity.setStringValue("tag", "0x" + SBUtils.binaryToString(inNode.getTagName()));
            jsonEntity.setStringValue("name", SBKMIPEncodingCommon.camelCase(SBKMIPEncodingCommon.tagNameByValue(inNode.getTagName())));
        }
        else
            jsonEntity.setStringValue("tag", SBKMIPEncodingCommon.camelCase(SBKMIPEncodingCommon.tagNameByValue(inNode.getTagName())));
        // Decoding reads "type" with an empty default, so it still accepts structures written
        // without this member.
        if (((inNode.getTagType() != 1) || FShowStructure))
            jsonEntity.setStringValue("type", SBKMIPEncodingCommon.tagTypeName(inNode.getTagType()));
        switch (inNode.getTagType())
        {
            case 1: // structure
                {
                    arrayEntity = new TElJsonArray();
                    try
                    {
                        {
                            int firstInd = 0;
                            int lastInd = inNode.getChildNodesCount() - 1;
                            nodeInd = firstInd;
                            if (firstInd <= lastInd)
                            {
                                do {
                                    {
                                        tmpJSON = internalEncode(inNode.getChildNode(nodeInd));
                                        arrayEntity.append(tmpJSON);
                                        nodeInd++;
                                    }
                                }
                                while (!(nodeInd > lastInd));
                            }
                        }

                        // The filled array is attached under "value" and then released in the
                        // finally block.
                        jsonEntity.setArray("value", arrayEntity);
                    }
                    finally
                    {
                        Object[] tempVar_arrayEntity = { arrayEntity };
                        SBUtils.freeAndNil(tempVar_arrayEntity);
                    }

                    break;
                }

            case 2: // integer
                {
                    // For masks FValuesAsHex does not matter: the value is either text joined by |
                    // or 0x hex, never decimal.
                    if (inNode.getIsMask())
                    {
                        if (FMasksAsText)
                            jsonEntity.setStringValue("value", SBKMIPEncodingCommon.getMaskAsText(inNode.getEnumTagName(), inNode.getValueAsInteger(), "|"));
                        else
                            jsonEntity.setStringValue("value", "0x" + SBUtils.binaryToString(SBUtils.getBytes32(inNode.getValueAsInteger())));

                    }
                    else if (FValuesAsHex)
                        jsonEntity.setStringValue("value", "0x" + SBUtils.binaryToString(SBUtils.getBytes32(inNode.getValueAsInteger())));
                    else
                        jsonEntity.setStringValue("value", inNode.getValueAsString());

                    break;
                }

            case 5: // enumeration
                {
                    // Text wins over hex; with neither flag set, the value is written with
                    // getValueAsString.
                    if (FEnumsAsText)
                        jsonEntity.setStringValue("value", SBKMIPEncodingCommon.getEnumAsText(inNode.getEnumTagName(), inNode.getValueAsInteger()));
                    else if (FValuesAsHex)
                        jsonEntity.setStringValue("value", "0x" + SBUtils.binaryToString(SBUtils.getBytes32(inNode.getValueAsInteger())));
                    else
                        jsonEntity.setStringValue("value", inNode.getValueAsString());

                    break;
                }

            case 6: // boolean
                {
                    boolean value;
                    value = inNode.getValueAsBoolean();

                    // Hex booleans use eight bytes holding 0 or 1, the only width getInt64Value
                    // accepts when they are read back.
                    if (FValuesAsHex)
                    {
                        if (!value)
                            jsonEntity.setStringValue("value", "0x" + SBUtils.binaryToString(SBUtils.getBytes64((long)(0))));
                        else
                            jsonEntity.setStringValue("value", "0x" + SBUtils.binaryToString(SBUtils.getBytes64((long)(1))));
                    }
                    else
                    {
                        if (!value)
                            jsonEntity.setStringValue("value", "false");
                        else
                            jsonEntity.setStringValue("value", "true");
                    }


                    break;
                }

            case 7: // text string
                {
                    jsonEntity.setStringValue("value", inNode.getValueAsString());
                    break;
                }

            case 8: // byte string
                {
                    // Plain hex with no prefix, which internalDecode reads without stripping
                    // anything.
                    tmpStr = SBUtils.binaryToString(inNode.getValueAsByteArray());
                    jsonEntity.setStringValue("value", tmpStr);
                    break;
                }

            case 4: // big integer
                {
                    // Written with a 0x prefix, which internalDecode strips before reading.
                    jsonEntity.setStringValue("value", "0x" + SBUtils.binaryToString(inNode.getValueAsByteArray()));
                    break;
                }

            case 3: // long integer
                {
                    // Values at or above this threshold are always written as sixteen hex digits;
                    // below it, including every negative value, decimal text is used unless
                    // FValuesAsHex is set. For example, 100 gives "100" and 4503599627370496 gives
                    // "0x0010000000000000".
                    if (FValuesAsHex || (inNode.getValueAsInt64() >= 4503599627370496L))
                        jsonEntity.setStringValue("value", "0x" + SBUtils.binaryToString(SBUtils.getBytes64(inNode.getValueAsInt64())));
                    else
                        jsonEntity.setStringValue("value", inNode.getValueAsString());

                    break;
                }

            case 9: // date-time
                {
                    // ISO 8601 text by default, or under FValuesAsHex the Unix time as eight
                    // bytes, matching the two forms internalDecode accepts.
                    if (!FValuesAsHex)
                        jsonEntity.setStringValue("value", SBUtils.dateTimeToISO8601Time(inNode.getValueAsDateTime(), false));
                    else
                        jsonEntity.setStringValue("value", "0x" + SBUtils.binaryToString(SBUtils.getBytes64(SBUtils.dateTimeToUnixTime(inNode.getValueAsDateTime()))));

                    break;
                }

            case 10: // interval
                {
                    // Intervals follow the integer rules: four hex bytes under FValuesAsHex,
                    // otherwise getValueAsString.
                    if (FValuesAsHex)
                        jsonEntity.setStringValue("value", "0x" + SBUtils.binaryToString(SBUtils.getBytes32(inNode.getValueAsInteger())));
                    else
                        jsonEntity.setStringValue("value", inNode.getValueAsString());

                    break;
                }

        }

        return jsonEntity;
    }

    public void setEnumerationLiberalMode(boolean value) 
    {
        FEnumerationLiberalMode = value;
    }

    public void setEnumsAsText(boolean value) 
    {
        FEnumsAsText = value;
    }

    public void setMasksAsText(boolean value) 
    {
        FMasksAsText = value;
    }

    public void setShowStructure(boolean value) 
    {
        FShowStructure = value;
    }

    public void setTagsAsText(boolean value) 
    {
        FTagsAsText = value;
    }

    public void setValuesAsHex(boolean value) 
    {
        FValuesAsHex = value;
    }

	/**
	 * Defaults give hex tags with names, enumerations written through getValueAsString, masks as
	 * hex, structure types hidden and liberal enumeration matching on.
	 */
	public TElKMIPJSONEncoder() {
		super();
		this.FTagsAsText = false;
		this.FEnumsAsText = false;
		this.FMasksAsText = false;
		this.FValuesAsHex = false;
		this.FShowStructure = false;
		this.FEnumerationLiberalMode = true;
	}

	static {
		TElKMIPJSONEncoder.fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
