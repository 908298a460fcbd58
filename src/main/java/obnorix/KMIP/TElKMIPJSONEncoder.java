/*
 * Converts trees of TElKMIPNode to and from a JSON form in which each node is an object with a
 * "tag", an optional "name" and "type", and a "value". Decoding parses the whole input as text,
 * then internalDecode walks the JSON recursively: it reads each node's tag and type code and
 * parses the value text by that code. decodeAttribute handles attribute nodes, whose value depends
 * on a sibling name. Encoding runs internalEncode over the node tree and serializes the result;
 * six flags choose between hex, decimal and name forms for tags and values. Each public encode and
 * decode entry point logs its input and result through SBDumper when a dumper with a nonzero level
 * is set.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPJSONEncoder extends TElKMIPEncoder
{
    // Permits decoding enumeration values in strict or liberal mode.
    protected boolean FEnumerationLiberalMode = true;
    /**
     * When true, internalEncode also writes the "type" member for nodes of type code 1, whose
     * children go in a "value" array; otherwise that member is left out for them.
     */
    protected boolean FShowStructure = false;

    // Switches between writing the tag as hex (with a separate name) and writing the tag name only
    protected boolean FTagsAsText = false;

    // Switches between writing enumerations as values and as names
    protected boolean FEnumsAsText = false;

    // Switches between writing masks as hex values and as names
    protected boolean FMasksAsText = false;

    // Writes values in hex representation
    protected boolean FValuesAsHex = false;

    // Reads the tag from a JSON object, given either as hex (0x...) or by name.
    public final byte[] getNodeTagName(TElJsonObject object)
    {
        String tag;
        int i;
        byte[] tmpStr = new byte[0];
        tag = object.getStringValue("tag");
        // stringIndexOf is 1-based here: a result of 1 means the text starts with "0x", which the
        // next branch strips as two characters from position 1. Any other text is looked up as a
        // tag name, such as a name written by internalEncode when FTagsAsText is on.
        if (SBStrUtils.stringIndexOf(tag, "0x") != 1)
        {
            return SBKMIPEncodingCommon.tagValueByName(tag, true);
        }
        tag = SBStrUtils.stringRemove(tag, 1, 2);
        int[] iPtr = new int[1];
        int[] iPtr1 = {0};
        // Two-pass hex conversion: the first call, given an empty buffer and a size of zero,
        // reports through the one-element array how many bytes the text needs. The second call
        // fills a buffer of that size, and the result is trimmed to the count it reports.
        SBBufferUtils.stringToBinary(tag, tmpStr, iPtr1);
        i = iPtr1[0];
        byte[] bytes = new byte[i];
        byte[] bytes1 = (byte[]) ArrayHelper.copyArray(tmpStr, bytes, false, true);
        iPtr[0] = i;
        SBBufferUtils.stringToBinary(tag, bytes1, iPtr);
        i = iPtr[0];
        byte[] bytes2 = new byte[i];
        return (byte[]) ArrayHelper.copyArray(bytes1, bytes2, false, true);
    }

    // Parses a 32-bit integer given in decimal or as 0x-prefixed hex.
    public final int getIntegerValue(String valueStr)
    {
        int result;
        int i;
        byte[] tmpStr = new byte[0];
        // Text not starting with "0x" is parsed as decimal. A parse failure is logged at error
        // level when a dumper is active and turned into EElKMIPError, so callers see one exception
        // type.
        if (SBStrUtils.stringIndexOf(valueStr, "0x") != 1)
        {
            try
            {
                result = SBStrUtils.strToInt(valueStr);
            }
            catch (Throwable E)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringElement(msg, 0);
                    msg[0] = "";
                    ArrayHelper.appendToElement("Invalide integer value: ", valueStr, msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "GetIntegerValue", msg[0]);
                }
                throw new EElKMIPError("Invalid JSON Message");
            }
        }
        else
        {
            valueStr = SBStrUtils.stringRemove(valueStr, 1, 2);
            int[] iPtr = new int[1];
            int[] iPtr1 = { 0 };
            // Same two-pass conversion as in getNodeTagName: size query, fill, then trim to the
            // reported length.
            SBBufferUtils.stringToBinary(valueStr, tmpStr, iPtr1);
            i = iPtr1[0];
            byte[] bytes = new byte[i];
            byte[] bytes1 = (byte[])ArrayHelper.copyArray(tmpStr, bytes, false, true);
            iPtr[0] = i;

            SBBufferUtils.stringToBinary(valueStr, bytes1, iPtr);
            i = iPtr[0];
            byte[] bytes2 = new byte[i];
            byte[] lTmpStr = (byte[]) ArrayHelper.copyArray(bytes1, bytes2, false, true);
            // The hex form must give exactly four bytes, so leading zeros are required:
            // "0x0000012C" is accepted, "0x12C" is rejected.
            if (i != 4)
            {
                throw new EElKMIPError("Invalid integer value");
            }
            // Bytes are combined big-endian: 00 00 01 2C gives 0x12C, which is 300.
            result = (lTmpStr[1] & 0xff) << 16 | (lTmpStr[0] & 0xff) << 24
                    | (lTmpStr[2] & 0xff) << 8
                    | lTmpStr[3] & 0xff;
        }

        return result;
    }

    // Parses a 64-bit integer given in decimal or as 0x-prefixed hex.
    public final long getInt64Value(String valueStr)
    {
        long result;
        int i;
        byte[] tmpStr = new byte[0];
        // Decimal text goes through strToInt64; as in getIntegerValue, any parse failure becomes
        // EElKMIPError after optional error logging.
        if (SBStrUtils.stringIndexOf(valueStr, "0x") != 1)
        {
            try
            {
                result = SBStrUtils.strToInt64(valueStr);
            }
            catch (Throwable E)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    String[] msg = new String[1];
                    ArrayHelper.initStringElement(msg, 0);
                    msg[0] = "";
                    ArrayHelper.appendToElement("Invalide integer value: ", valueStr, msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "GetInt64Value", msg[0]);
                }
                throw new EElKMIPError("Invalid JSON Message");
            }
        }
        else
        {
            valueStr = SBStrUtils.stringRemove(valueStr, 1, 2);
            int[] iPtr = new int[1];
            int[] iPtr1 = { 0 };
            SBBufferUtils.stringToBinary(valueStr, tmpStr, iPtr1);
            i = iPtr1[0];
            byte[] bytes = new byte[i];
            byte[] bytes1 = (byte[])ArrayHelper.copyArray(tmpStr, bytes, false, true);
            iPtr[0] = i;
            SBBufferUtils.stringToBinary(valueStr, bytes1, iPtr);
            i = iPtr[0];
            byte[] bytes2 = new byte[i];
            byte[] lTmpStr = (byte[]) ArrayHelper.copyArray(bytes1, bytes2, false, true);
            // Exactly eight bytes are required: "0x0000000000000010" gives 16, while "0x10"
            // throws.
            if (i != 8)
            {
                throw new EElKMIPError("Invalid integer value");
            }
            result = SBBufferUtils.getInt64FromByteArrayBE(lTmpStr, 0);
        }

        return result;
    }

    /**
     * Fills node from one JSON object. The tag comes from getNodeTagName, the type code from the
     * "type" member (empty text if absent), and the "value" member is parsed according to that
     * code. Type-1 nodes recurse into their child objects, so the tree is built depth-first in
     * array order.
     */
    public final void internalDecode(TElJsonObject object, TElKMIPNode node)
    {
        String sVal;
        byte[] tmpBytes = new byte[0];

        node.setTagName(this.getNodeTagName(object));
        node.setTagType(SBKMIPEncodingCommon.tagTypeValue(object.getStringValue("type", "")));
        int tagType = node.getTagType();
        switch (tagType)
        {
            case 1:
                // Attribute nodes go to decodeAttribute because their value child cannot be parsed
                // until the attribute name is known. Any other type-1 node takes its children one
                // by one from the "value" array.
                if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
                {
                    TElJsonArray arr = object.getArrayIfExists("value");
                    int i;
                    // A missing or empty "value" array leaves the node without children; the
                    // do-while runs only when the last index i is at least zero.
                    if (arr != null)
                    {
                        i = arr.getLength() - 1;
                        if (i >= 0)
                        {
                            int i2 = -1;
                            do
                            {
                                i2 += 1;
                                // Each child is appended with addChildNode and decoded in place,
                                // so child order matches array order.
                                this.internalDecode(arr.getObject(i2), node.getChildNode(node.addChildNode(null)));
                            }
                            while (i > i2);
                        }
                    }
                }
                else
                {
                    this.decodeAttribute(object, node);
                }

                break;
            case 2:
                // The node's own tag becomes its enumeration tag, and getMaskValue below reads it
                // back to resolve mask text separated by "|".
                node.setEnumTagName(node.getTagName());
                if (node.getIsMask())
                {
                    node.setValueAsInteger(SBKMIPEncodingCommon.getMaskValue(node.getEnumTagName(), object.getStringValue("value"), "|"));
                }
                else
                {
                    // Plain integers accept decimal or four-byte hex, as getIntegerValue defines.
                    node.setValueAsInteger(this.getIntegerValue(object.getStringValue("value")));
                }

                break;
            case 3:
                sVal = object.getStringValue("value");
                // 64-bit values accept decimal or exactly eight hex bytes.
                node.setValueAsInt64(this.getInt64Value(sVal));

                break;
            case 4:
            {
                sVal = object.getStringValue("value");
                // The "0x" prefix is optional here: "0x0A0B" and "0A0B" reach stringToBinary as
                // the same text.
                if (SBStrUtils.stringIndexOf(sVal, "0x") == 1)
                {
                    sVal = SBStrUtils.stringRemove(sVal, 1, 2);
                }
                int[] iPtr1 = new int[1];
                int[] iPtr = { 0 };
                // Same two-pass size query, fill and trim as in getNodeTagName.
                SBBufferUtils.stringToBinary(sVal, tmpBytes, iPtr);
                int i = iPtr[0];
                byte[] bytes = new byte[i];
                iPtr1[0] = i;
                byte[] bytes1 = (byte[])ArrayHelper.copyArray(tmpBytes, bytes, false, true);
                SBBufferUtils.stringToBinary(sVal, bytes1, iPtr1);
                i = iPtr1[0];
                byte[] bytes2 = new byte[i];
                node.setValueAsByteArray((byte[])ArrayHelper.copyArray(bytes1, bytes2, false, true));

                break;
            }
            case 5:
                node.setEnumTagName(node.getTagName());
                String enumValue = object.getStringValue("value");
                // The value text is resolved against the node's own tag by getEnumValue, with
                // FEnumerationLiberalMode passed through to choose strict or liberal matching.
                node.setValueAsInteger(SBKMIPEncodingCommon.getEnumValue(node.getEnumTagName(), enumValue, true, FEnumerationLiberalMode));

                break;
            case 6:
                sVal = object.getStringValue("value");
                boolean boolValue;
                // In text form, only a match with "true" gives true; any other text gives false.
                // The hex form must be eight bytes and is true only for the value 1, so
                // "0x0000000000000001" is true and "0x0000000000000002" is false.
                if (SBStrUtils.stringIndexOf(sVal, "0x") != 1)
                {
                    if (SBStrUtils.stringEquals(sVal, "true"))
                    {
                        boolValue = true;
                    }
                    else
                    {
                        boolValue = false;
                    }
                }
                else
                {
                    boolValue = getInt64Value(sVal) == 1;
                }
                node.setValueAsBoolean(boolValue);

                break;
            case 7:
                sVal = object.getStringValue("value");
                // Text is stored as given, with no prefix handling.
                node.setValueAsString(sVal);

                break;
            case 8:
            {
                // Unlike type code 4, the text goes to stringToBinary as given, with no "0x"
                // stripping; internalEncode writes this type without a prefix.
                String hexStr = object.getStringValue("value");
                int[] iPtr1 = new int[1];
                int[] iPtr = { 0 };
                SBBufferUtils.stringToBinary(hexStr, tmpBytes, iPtr);
                int i = iPtr[0];
                byte[] bytes = new byte[i];
                iPtr1[0] = i;
                byte[] bytes1 = (byte[])ArrayHelper.copyArray(tmpBytes, bytes, false, true);
                SBBufferUtils.stringToBinary(object.getStringValue("value"), bytes1, iPtr1);
                node.setValueAsByteArray((byte[])ArrayHelper.copyArray(bytes1, new byte[iPtr1[0]], false, true));

                break;
            }
            case 9:
                sVal = object.getStringValue("value");
                // Date-time is given either as ISO 8601 text or as hex Unix time
                node.setValueAsDateTime(SBStrUtils.stringIndexOf(sVal, "0x") != 1
                        ? SBDateUtils.iso8601TimeToDateTime(sVal)
                        : SBDateUtils.unixTimeToDateTime(this.getInt64Value(sVal)));

                break;
            case 10:
                // Same parsing as a non-mask type-2 value, but no enumeration tag is set.
                node.setValueAsInteger(this.getIntegerValue(object.getStringValue("value")));

                break;
            default:
                break;
        }
    }

    /**
     * Reports the media type for the JSON form; it depends on no instance state.
     */
    public static String getContentType()
    {
        String result;
        result = "application/json";
        return result;
    }

    /**
     * Has an empty body; the static initializer calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Builds the children of an attribute node from its "value" array in two phases. The loop adds
     * one child per element and settles the name, index and value children. Only after every
     * element has been seen is the value child parsed, because enumerations and masks need the tag
     * resolved from the name, which may come after the value in the array.
     */
    public final void decodeAttribute(TElJsonObject tagObj, TElKMIPNode tagNode)
    {
        int childNode = -1;
        int valueIndex = -1;
        int valueNode = -1;
        TElJsonArray attrArray;
        int i;
        byte[] attrType;

        attrType = SBUtils.emptyArray();
        attrArray = tagObj.getArray("value");

        i = attrArray.getLength() - 1;

        if (i >= 0)
        {
            int i2 = -1;
            do
            {
                i2 += 1;
                childNode = tagNode.addChildNode(null);
                tagNode.getChildNode(childNode).setTagName( this.getNodeTagName(attrArray.getObject(i2)) );
                if (SBBufferUtils.compareContent(tagNode.getChildNode(childNode).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))
                {
                    // Name children are forced to type code 7 and keep their text as given,
                    // ignoring any "type" member in the JSON.
                    tagNode.getChildNode(childNode).setTagType(7);
                    tagNode.getChildNode(childNode).setValueAsString(attrArray.getObject(i2).getStringValue("value"));
                    // The attribute name may resolve to a tag used for its enumeration or mask value
                    try
                    {
                        // Any failure of the lookup is swallowed, so the name child is kept even
                        // when the name resolves to no tag. attrType then keeps its earlier value,
                        // which stays empty unless an earlier name child set it.
                        attrType = SBKMIPEncodingCommon.tagValueByName(tagNode.getChildNode(childNode).getValueAsString(), false);
                    }
                    catch (Throwable E)
                    {

                    }
                }
                else if (SBBufferUtils.compareContent(tagNode.getChildNode(childNode).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX))
                {
                    // Index children are always stored as type-2 integers, whatever "type" the
                    // JSON gives.
                    tagNode.getChildNode(childNode).setTagType(2);
                    tagNode.getChildNode(childNode).setValueAsInteger(this.getIntegerValue(attrArray.getObject(i2).getStringValue("value")));
                }
                else
                {
                    if (!SBBufferUtils.compareContent(tagNode.getChildNode(childNode).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE))
                    {
                        // Elements with other tags keep their added child node with only the tag
                        // set; continue jumps to the loop test, so the scan goes on.
                        continue;
                    }
                    // Only the type is set now; the element index and child are remembered so the
                    // value can be parsed after the loop. If several value elements appear, the
                    // last one wins.
                    tagNode.getChildNode(childNode).setTagType(SBKMIPEncodingCommon.tagTypeValue(attrArray.getObject(i2).getStringValue("type", "")));
                    valueIndex = i2;
                    valueNode = childNode;
                }
            }
            while (i > i2);
        }

        // An enumeration or mask value cannot be resolved without a tag from the name, so an empty
        // attrType with such a value child is rejected.
        if ((attrType == null || attrType.length == 0) &&
            (tagNode.getChildNode(valueNode).getIsMask() || tagNode.getChildNode(valueNode).getTagType() == 5))
        {
            throw new EElKMIPError("Invalid JSON Message");
        }
        if (valueIndex < 0)
        {
            return;
        }
        // The tag resolved from the name, not the value's own tag, becomes the enumeration tag for
        // the checks and lookups below.
        tagNode.getChildNode(valueNode).setEnumTagName(attrType);
        if (!tagNode.getChildNode(valueNode).getIsMask())
        {
            if (tagNode.getChildNode(valueNode).getTagType() != 5)
            {
                // Masks and type-5 values are resolved here rather than in internalDecode. Its
                // branches for them would reset the enumeration tag to the node's own tag and lose
                // attrType.
                this.internalDecode(attrArray.getObject(valueIndex), tagNode.getChildNode(valueNode));
            }
            else
            {
                tagNode.getChildNode(valueNode).setValueAsInteger(SBKMIPEncodingCommon.getEnumValue(attrType, attrArray.getObject(valueIndex).getStringValue("value"), true, FEnumerationLiberalMode));
            }
        }
        else
        {
            // Mask text uses "|" as its separator, the same one internalEncode passes to
            // getMaskAsText.
            tagNode.getChildNode(valueNode).setValueAsInteger(SBKMIPEncodingCommon.getMaskValue(attrType, attrArray.getObject(valueIndex).getStringValue("value"), "|"));
        }
    }

    /**
     * Builds a new JSON object for one node and, for type code 1, recursively for each child. The
     * flags decide only how tags and values are spelled, not which nodes are written. encode frees
     * the returned object after serializing it.
     */
    public final TElJsonObject internalEncode(TElKMIPNode node)
    {
        TElJsonObject result;
        String valVariant;
        boolean boolValue;
        TElJsonArray attrArray;
        int i;
        String hexStr;

        result = new TElJsonObject();
        String s, s1;

        // By default the tag is written twice: "0x" plus the hex of the tag bytes under "tag", and
        // a camel-case name under "name". With FTagsAsText, only the name is written, under "tag",
        // which getNodeTagName also accepts.
        if (!FTagsAsText)
        {
            String[] arr = new String[1];
            ArrayHelper.initStringElement(arr, 0);
            arr[0] = "";
            ArrayHelper.appendToElement("0x", SBBufferUtils.binaryToString(node.getTagName()), arr);
            result.setStringValue("tag", arr[0]);
            s1 = "name";
            s = SBKMIPEncodingCommon.camelCase(SBKMIPEncodingCommon.tagNameByValue(node.getTagName()));
        }
        else
        {
            s1 = "tag";
            s = SBKMIPEncodingCommon.camelCase(SBKMIPEncodingCommon.tagNameByValue(node.getTagName()));
        }
        result.setStringValue(s1, s);

        // The "type" member is left out only for type-1 nodes when FShowStructure is off.
        if (node.getTagType() != 1 || FShowStructure)
        {
            int tagType = node.getTagType();
            result.setStringValue("type", SBKMIPEncodingCommon.tagTypeName(tagType));
        }

        int type = node.getTagType();
        switch (type)
        {
            case 1:
                attrArray = new TElJsonArray();

                try
                {
                    // Children are encoded in index order; an empty child list yields an empty
                    // "value" array.
                    i = node.getChildNodesCount() - 1;
                    if (i >= 0)
                    {
                        int i2 = -1;
                        do
                        {
                            i2 += 1;
                            attrArray.append(this.internalEncode(node.getChildNode(i2)));
                        }
                        while (i > i2);
                    }

                    result.setArray("value", attrArray);
                }
                finally
                {
                    // The local array is handed to freeAndNil in the finally block whether or not
                    // encoding a child throws.
                    Object[] objRef = { attrArray };
                    SBUtils.freeAndNil(objRef);
                }

                break;
            case 2:
                // Mask values go out either as text from getMaskAsText joined by "|" or as
                // four-byte hex; the decimal form is not used for masks.
                if (node.getIsMask())
                {
                    if (!FMasksAsText)
                    {
                        String[] arr = new String[1];
                        ArrayHelper.initStringElement(arr, 0);
                        arr[0] = "";
                        ArrayHelper.appendToElement("0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())), arr);
                        hexStr = arr[0];
                    }
                    else
                    {
                        hexStr = SBKMIPEncodingCommon.getMaskAsText(node.getEnumTagName(), node.getValueAsInteger(), "|");
                    }
                }
                else if (!this.FValuesAsHex)
                {
                    // Decimal text from the node by default. With FValuesAsHex, the value is "0x"
                    // plus the hex of its four big-endian bytes, for example bytes 00 00 01 2C for
                    // 300, which getIntegerValue reads back.
                    hexStr = node.getValueAsString();
                }
                else
                {
                    String[] arr = new String[1];
                    ArrayHelper.initStringElement(arr, 0);
                    arr[0] = "";
                    ArrayHelper.appendToElement("0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())), arr);
                    hexStr = arr[0];
                }
                result.setStringValue("value", hexStr);

                break;

            case 3:
                if (!FValuesAsHex)
                {
                    // 4503599627370496 is 2^52. Values at or above it are written in hex even with
                    // FValuesAsHex off, while smaller values, negatives included, stay decimal.
                    if (node.getValueAsInt64() >= 4503599627370496L)
                    {
                        String[] arr = new String[1];
                        ArrayHelper.initStringElement(arr, 0);
                        arr[0] = "";
                        ArrayHelper.appendToElement("0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromInt64BE(node.getValueAsInt64())), arr);
                        hexStr = arr[0];
                    }
                    else
                    {
                        hexStr = node.getValueAsString();
                    }
                }
                else
                {
                    String[] arr = new String[1];
                    ArrayHelper.initStringElement(arr, 0);
                    arr[0] = "";
                    ArrayHelper.appendToElement("0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromInt64BE(node.getValueAsInt64())), arr);
                    hexStr = arr[0];
                }

                result.setStringValue("value", hexStr);

                break;
            case 4:
            {
                String[] arr = new String[1];
                ArrayHelper.initStringElement(arr, 0);
                arr[0] = "";
                // Byte strings always get the "0x" prefix, which the type-4 decode branch strips.
                ArrayHelper.appendToElement("0x", SBBufferUtils.binaryToString(node.getValueAsByteArray()), arr);
                result.setStringValue("value", arr[0]);

                break;
            }
            case 5:
                // FEnumsAsText takes priority over FValuesAsHex; otherwise the value is written as
                // four-byte hex or as decimal, like a plain integer.
                if (FEnumsAsText)
                {
                    hexStr = SBKMIPEncodingCommon.getEnumAsText(node.getEnumTagName(), node.getValueAsInteger());
                }
                else
                {
                    if (FValuesAsHex)
                    {
                        String[] arr = new String[1];
                        ArrayHelper.initStringElement(arr, 0);
                        arr[0] = "";
                        ArrayHelper.appendToElement("0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())), arr);
                        hexStr = arr[0];
                    }
                    else
                    {
                        hexStr = node.getValueAsString();
                    }
                }

                result.setStringValue("value", hexStr);

                break;
            case 6:
                boolValue = node.getValueAsBoolean();
                // The text form is "true" or "false". The hex form is the 64-bit value 1 or 0, and
                // on decode only 1 counts as true.
                if (!FValuesAsHex)
                {
                    if (!boolValue)
                    {
                        valVariant = "false";
                    }
                    else
                    {
                        valVariant = "true";
                    }
                }
                else
                {
                    String[] arr = new String[1];
                    ArrayHelper.initStringElement(arr, 0);
                    arr[0] = "";
                    ArrayHelper.appendToElement("0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromInt64BE(boolValue ? 1L : 0L)), arr);
                    valVariant = arr[0];
                }
                result.setStringValue("value", valVariant);

                break;
            case 7:
                valVariant = node.getValueAsString();
                result.setStringValue("value", valVariant);

                break;
            case 8:
                // Written without a "0x" prefix, which suits the type-8 decode branch since it
                // does no stripping.
                valVariant = SBBufferUtils.binaryToString(node.getValueAsByteArray());
                result.setStringValue("value", valVariant);

                break;
            case 9:
                // ISO 8601 text by default, or the hex of the Unix time with FValuesAsHex;
                // internalDecode tells the two apart by the "0x" prefix.
                if (!this.FValuesAsHex)
                {
                    hexStr = SBDateUtils.dateTimeToISO8601Time(node.getValueAsDateTime(), false);
                }
                else
                {
                    String[] arr = new String[1];
                    ArrayHelper.initStringElement(arr, 0);
                    arr[0] = "";
                    ArrayHelper.appendToElement("0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromInt64BE(SBDateUtils.dateTimeToUnixTime(node.getValueAsDateTime()))), arr);
                    hexStr = arr[0];
                }

                result.setStringValue("value", hexStr);

                break;
            case 10:
                // Same decimal or four-byte hex choice as a plain type-2 integer.
                if (FValuesAsHex)
                {
                    String[] arr = new String[1];
                    ArrayHelper.initStringElement(arr, 0);
                    arr[0] = "";
                    ArrayHelper.appendToElement("0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())), arr);
                    hexStr = arr[0];
                }
                else
                {
                    hexStr = node.getValueAsString();
                }

                result.setStringValue("value", hexStr);

                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The getters and setters below read and replace the flags without checks; a change applies
     * from the next encode or decode call.
     */
    public boolean getEnumerationLiberalMode()
    {
        return this.FEnumerationLiberalMode;
    }

    public boolean getEnumsAsText()
    {
        return this.FEnumsAsText;
    }

    public boolean getMasksAsText()
    {
        return this.FMasksAsText;
    }

    public boolean getShowStructure()
    {
        return this.FShowStructure;
    }

    public boolean getTagsAsText()
    {
        return this.FTagsAsText;
    }

    public boolean getValuesAsHex()
    {
        return this.FValuesAsHex;
    }

    public void setEnumerationLiberalMode(boolean value)
    {
        this.FEnumerationLiberalMode = value;
    }

    public void setEnumsAsText(boolean value)
    {
        this.FEnumsAsText = value;
    }

    public void setMasksAsText(boolean value)
    {
        this.FMasksAsText = value;
    }

    public void setShowStructure(boolean value)
    {
        this.FShowStructure = value;
    }

    public void setTagsAsText(boolean value)
    {
        this.FTagsAsText = value;
    }

    public void setValuesAsHex(boolean value)
    {
        this.FValuesAsHex = value;
    }

    /**
     * Reads the whole stream and decodes it as one JSON document into node. When a dumper with a
     * nonzero level is set, it logs the raw input at trace level and the resulting tree at debug
     * level.
     */
    @Override
    public void decode(TElStream stream, TElKMIPNode node)
    {
        byte[] bs_all;

        // Input logging here also requires a non-null stream, unlike the byte-array overload.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && stream != null)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode",
                "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode",
                stream);
        }
        TElJsonObject root = new TElJsonObject();

        try
        {
            bs_all = SBStreams.streamReadAll(stream);
            // stringOfBytes turns the bytes into text before parsing. The parsed root is freed in
            // finally even if internalDecode throws, and node then keeps whatever children were
            // already added.
            String s = SBUtils.stringOfBytes(bs_all);
            root.setText(s);
            internalDecode(root, node);
        }
        finally
        {
            Object[] objRef = { root };
            SBUtils.freeAndNil(objRef);
        }
        // The result is logged only after a successful decode, since an exception skips this
        // block.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode",
                "Result:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode",
                node);
        }
    }

    /**
     * Serializes through encode(node) and writes the bytes in one call; the byte buffer goes to
     * releaseArray in finally whether or not the write throws.
     */
    @Override
    public void encode(TElKMIPNode node, TElStream stream)
    {
        byte[] bytes1 = new byte[0];
        try
        {
            bytes1 = encode(node);
            SBStreams.streamWrite(stream, bytes1);
        }
        finally
        {
            byte[][] bytes = new byte[1][];
            ArrayHelper.initElement(bytes, 0);
            bytes[0] = bytes1;
            SBUtils.releaseArray(bytes);
        }
    }

    /**
     * Same steps as the stream overload, working on a byte array; a null array is logged with
     * length zero.
     */
    @Override
    public void decode(byte[] data, TElKMIPNode node)
    {
        TElJsonObject tmpJSON;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode",
                "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode",
                data, 0, data == null ? 0 : data.length);
        }
        tmpJSON = new TElJsonObject();

        try
        {
            String s = SBUtils.stringOfBytes(data);
            tmpJSON.setText(s);
            internalDecode(tmpJSON, node);
        }
        finally
        {
            Object[] objRef = { tmpJSON };
            SBUtils.freeAndNil(objRef);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode",
                "Result:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Decode",
                node);
        }
    }

    /**
     * Logs the input tree, builds the JSON with internalEncode, and serializes it with write and
     * bytesOfString. It frees the JSON object in finally, then logs and returns the bytes.
     */
    @Override
    public byte[] encode(TElKMIPNode node)
    {
        byte[] result;
        TElJsonObject tmpJSON;
        byte[] bytes;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode",
                "Input Node:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode",
                node);
        }

        tmpJSON = internalEncode(node);

        try
        {
            String s = tmpJSON.write();
            bytes = SBUtils.bytesOfString(s);
        }
        finally
        {
            Object[] objRef = { tmpJSON };
            SBUtils.freeAndNil(objRef);
        }
        result = bytes;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode",
                "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "KMIPCommon", "SBKMIPMessageJSONEncoding", "TElKMIPJSONEncoder", "Encode",
                result, 0, result == null ? 0 : result.length);
        }
        return result;
    }

    static {
        // Runs the empty helper once when the class loads.
        fpc_init_typed_consts_helper();
    }
}
