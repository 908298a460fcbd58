/*
 * Converts KMIP node trees to and from XML text. Decoding loads the input into a DOM document,
 * then internalDecode walks its elements recursively. Each element's tag comes from its name or
 * from a TTLV element's "tag"/"name" attribute, its type from "type" and its value from "value".
 * Attribute structures go through decodeAttribute so the value can be read using the attribute's
 * name. Encoding runs internalEncode recursively to build elements and saves the document to a
 * stream. The byte-array overloads wrap the stream versions in a memory stream, and the flags on
 * the instance shape the output and how leniently enumerations are parsed.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;


public class TElKMIPXMLEncoder extends TElKMIPEncoder
{
    static 
    {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper()
    {


    };


    /**
     * When set, internalEncode names every element "TTLV" and puts the tag in "tag" (prefixed
     * "0x") and "name" attributes, instead of naming the element after the camel-cased tag name.
     */
    protected boolean FUseTTLVTag;
    /**
     * When set, enumeration values are written through getEnumAsText; otherwise as "0x" followed
     * by the text of their 32-bit byte form.
     */
    protected boolean FEnumsAsText;
    /**
     * Same choice as FEnumsAsText, applied to integer nodes flagged as masks.
     */
    protected boolean FMasksAsText;
    /**
     * When set, structure elements also carry a "type" attribute; non-structure elements always
     * get one.
     */
    protected boolean FShowStructure;
    /**
     * Passed to getEnumValue whenever an enumeration value is decoded, both here and in
     * decodeAttribute.
     */
    protected boolean FEnumerationLiberalMode;

    /**
     * Defaults: elements named after their tags, hex enums and masks, no type on structures,
     * liberal enumeration parsing.
     */
    public TElKMIPXMLEncoder()
    {
        FUseTTLVTag = false;
        FEnumsAsText = false;
        FMasksAsText = false;
        FShowStructure = false;
        FEnumerationLiberalMode = true;
    }

    /**
     * Fills resultNode in place from the XML in inputStream; the DOM document is freed in the
     * finally block even when loading or decoding throws.
     */
    @Override
    public void decode(TElStream inputStream, TElKMIPNode resultNode)
    {
        // The raw-input trace also requires a non-null stream, on top of an active dumper with a
        // nonzero level.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && inputStream != null)
        {
            
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", "Input message:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", inputStream);   
        }
        TElXMLDOMDocument doc = new TElXMLDOMDocument();
        try 
        {
            // Rewinding makes loading start at offset 0 whatever position the caller left the
            // stream at.
            inputStream.setPosition(0);
            doc.loadFromStream(inputStream);
            internalDecode(doc.getDocumentElement(), resultNode);
        }
        finally
        {
            Object[] os = {doc};
            SBUtils.freeAndNil(os);
        }

        // Reached only when decoding succeeded, since an exception skips this dump.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        { 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", "Result Node:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", resultNode);
        }
    }

    /**
     * A null inputData is written as zero bytes, so an empty stream is passed on to the stream
     * overload.
     */
    @Override
    public void decode(byte[] inputData, TElKMIPNode resultNode)
    {
        TElMemoryStream mInputStream = new TElMemoryStream();
        try 
        {
            mInputStream.write(inputData, 0, (inputData != null ? inputData.length : 0));
            mInputStream.setPosition(0);
            decode(mInputStream, resultNode);
        }
        finally
        {
            Object[] os = {mInputStream};
            SBUtils.freeAndNil(os);
        }

    }

    /**
     * Decodes the children of an Attribute structure into child nodes of decodeNode. The name
     * child becomes a text string whose value is looked up as a tag. The index child becomes an
     * integer, defaulting to 0 when unparsable. The value child takes its type from its own "type"
     * attribute, and both its DOM position (intVal) and its node index (valueIdx) are remembered.
     * The value is decoded last, because enums and masks need the attribute name read from the
     * name child.
     */
    public final void decodeAttribute(TElXMLDOMElement node, TElKMIPNode decodeNode)
    {
        int i;
        int idx;
        int valueIdx;
        byte[] attrName;
        int intVal;
        idx = -1;
        valueIdx = -1;
        intVal = -1;
        attrName = SBUtils.emptyArray();

        // Non-element children such as whitespace text are skipped, but every element child gets a
        // new node before its tag is checked. Unrecognised elements therefore stay as children
        // that have only a tag name.
        for (i = 0; i <= node.getChildNodes().getLength()-1; i++)
        {
            if (node.getChildNodes().getItem(i) instanceof TElXMLDOMElement)
            {
                idx = decodeNode.addChildNode(null);
                decodeNode.getChildNode(idx).setTagName(getNodeTagName((TElXMLDOMElement)( node.getChildNodes().getItem(i))));
                if (SBUtils.compareContent(decodeNode.getChildNode(idx).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME)))
                {
                    // text string
                    decodeNode.getChildNode(idx).setTagType(7);
                    decodeNode.getChildNode(idx).setValueAsString(((TElXMLDOMElement)( node.getChildNodes().getItem(i))).getAttribStrings("value"));
                    try 
                    {
                        // A name that does not resolve is swallowed here, leaving attrName empty.
                        // The check below then rejects enum or mask values, while other value
                        // types still decode without a name.
                        attrName = SBKMIPEncodingCommon.tagValueByName(decodeNode.getChildNode(idx).getValueAsString(), false);
                    }
                    catch (Throwable e)
                    {
                    }
;

                }
                else if (SBUtils.compareContent(decodeNode.getChildNode(idx).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX)))
                {
                    // integer
                    decodeNode.getChildNode(idx).setTagType(2);
                    decodeNode.getChildNode(idx).setValueAsInteger(SBStrUtils.strToIntDef(((TElXMLDOMElement)( node.getChildNodes().getItem(i))).getAttribStrings("value"), 0));
                }
                else if (SBUtils.compareContent(decodeNode.getChildNode(idx).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)))
                {
                    decodeNode.getChildNode(idx).setTagType(SBKMIPEncodingCommon.tagTypeValue(((TElXMLDOMElement)( node.getChildNodes().getItem(i))).getAttribStrings("type")));
                    intVal = i;
                    valueIdx = idx;
                }

            }

        }
        // tag type 5 is the enumeration
        if (((attrName != null ? attrName.length : 0) == 0) && ((decodeNode.getChildNode(valueIdx).getIsMask()) || (decodeNode.getChildNode(valueIdx).getTagType() == 5)))
            throw new EElKMIPError("Invalid XML Message");
        // With a value child present, its enum tag name becomes the attribute name before
        // getIsMask is checked. Masks go to getMaskValue with a space separator, enumerations to
        // getEnumValue, and any other type recurses into internalDecode, which re-reads tag and
        // type from the element itself.
        if (intVal >= 0)
        {
            decodeNode.getChildNode(valueIdx).setEnumTagName(attrName);
            if (!decodeNode.getChildNode(valueIdx).getIsMask())
            {
                if (decodeNode.getChildNode(valueIdx).getTagType() != 5)
                {
                    internalDecode((TElXMLDOMElement)node.getChildNodes().getItem(intVal), decodeNode.getChildNode(valueIdx));
                }
                else
                    decodeNode.getChildNode(valueIdx).setValueAsInteger(SBKMIPEncodingCommon.getEnumValue(attrName, ((TElXMLDOMElement)( node.getChildNodes().getItem(intVal))).getAttribStrings("value"), FEnumerationLiberalMode, true));
            }
            else
                decodeNode.getChildNode(valueIdx).setValueAsInteger(SBKMIPEncodingCommon.getMaskValue(attrName, ((TElXMLDOMElement)( node.getChildNodes().getItem(intVal))).getAttribStrings("value"), " "));
        }
    }

    /**
     * Builds the whole tree as the document's root element, then writes it to resultStream; the
     * document is freed even when encoding fails.
     */
    @Override
    public void encode(TElKMIPNode inputNode, TElStream resultStream)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", "Input Node:");
            SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", inputNode);
        }
        TElXMLDOMDocument doc = new TElXMLDOMDocument();
        try 
        {
            doc.appendChild(internalEncode(inputNode, doc));
            doc.saveToStream(resultStream);
        }
        finally
        {
            Object[] os = {doc};
            SBUtils.freeAndNil(os);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        { 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", resultStream);
        }
    }

    /**
     * resultData[0] is an output slot, so resultData must hold at least one element. It is resized
     * to the stream length, for example 120 bytes of XML giving a 120-byte array, and then filled
     * by reading from position 0.
     */
    @Override
    public void encode(TElKMIPNode inputNode, byte[][] resultData)
    {
        TElMemoryStream stream = new TElMemoryStream();
        try 
        {
            encode(inputNode, stream);
            resultData[0] = (byte[])ArrayHelper.resize(resultData[0], new byte[(int)stream.getLength()], false, true);
            stream.setPosition(0);
            stream.read(resultData[0], 0, (resultData[0] != null ? resultData[0].length : 0));
        }
        finally
        {
            Object[] os = {stream};
            SBUtils.freeAndNil(os);
        }
    }

    @Override
    public String getContentType()
    {
        return "application/xml";
    }

    public boolean getEnumerationLiberalMode()
    {
        return FEnumerationLiberalMode;
    }

    public void setEnumerationLiberalMode(boolean newEnumerationLiberalMode)
    {
        FEnumerationLiberalMode = newEnumerationLiberalMode;
    }

    public boolean getEnumsAsText()
    {
        return FEnumsAsText;
    }

    public void setEnumsAsText(boolean newEnumsAsText)
    {
        FEnumsAsText = newEnumsAsText;
    }

    public boolean getMasksAsText()
    {
        return FMasksAsText;
    }

    public void setMasksAsText(boolean newMasksAsText)
    {
        FMasksAsText = newMasksAsText;
    }

    /**
     * Resolves an element's tag bytes. A non-TTLV element is looked up by its element name. A TTLV
     * element uses its "tag" attribute in preference to "name", and it is an error when neither is
     * present. A "tag" value without "0x" where checked is rejected even when a usable "name"
     * exists.
     */
    public final byte[] getNodeTagName(TElXMLDOMElement node)
    {
        byte[] result;
        String tagName;
        result = new byte[0];
        if (ArrayHelper.compare(node.getNodeName(), "TTLV") != 0)
            tagName = node.getNodeName();
        else
        {
            if ((node.getAttribStrings("tag") == null ? 0 : node.getAttribStrings("tag").length()) != 0)
            {
                tagName = node.getAttribStrings("tag");
                // The prefix must be reported at position 1, and the two characters removed from
                // position 1 are that prefix, leaving only the digits for stringToBinary.
                if (SBStrUtils.stringIndexOf(tagName, "0x") == 1)
                {
                    tagName = SBStrUtils.stringRemove(tagName, 1, 2);
                    int[] bitSize = new int[1];
                    int[] resultSize = new int[1];
                    // the first call only reports the required size
                    SBUtils.stringToBinary(tagName, result, resultSize);
                    // The buffer is sized to the reported need. The second call fills it and
                    // stores the count actually written in bitSize, and the final resize trims the
                    // array to that count.
                    result = (byte[])ArrayHelper.resize(result, new byte[resultSize[0]], false, true);
                    bitSize[0] = resultSize[0];
                    SBUtils.stringToBinary(tagName, result, bitSize);
                    result = (byte[])ArrayHelper.resize(result, new byte[bitSize[0]], false, true);
                    return result;
                }
                else
                    throw new EElKMIPError("Invalid XML Message");
            }
            else if ((node.getAttribStrings("name") == null ? 0 : node.getAttribStrings("name").length()) != 0)
            {
                tagName = node.getAttribStrings("name");
            }
            else
                throw new EElKMIPError("Invalid XML Message");

        }
        // The name path resolves through tagValueByName with its second argument true, unlike the
        // lenient false used for attribute names.
        result = SBKMIPEncodingCommon.tagValueByName(tagName, true);


        return result;
    }

    public boolean getShowStructure()
    {
        return FShowStructure;
    }

    public void setShowStructure(boolean newShowStructure)
    {
        FShowStructure = newShowStructure;
    }

    public boolean getUseTTLVTag()
    {
        return FUseTTLVTag;
    }

    public void setUseTTLVTag(boolean newUseTTLVTag)
    {
        FUseTTLVTag = newUseTTLVTag;
    }

    /**
     * Sets the tag before the type and then reads "value" according to the type code. A type
     * matching no case (for example an unknown type name) leaves the node's value untouched.
     */
    public final void internalDecode(TElXMLDOMElement node, TElKMIPNode decodeNode)
    {
        byte[] v1;
        int i;
        v1 = new byte[0];
        decodeNode.setTagName(getNodeTagName(node));
        decodeNode.setTagType(SBKMIPEncodingCommon.tagTypeValue(node.getAttribStrings("type")));
        switch (decodeNode.getTagType())
        {
            case 1 : // structure
                // A structure tagged Attribute is handed to decodeAttribute; any other structure
                // recurses into each element child, appending a new child node per element in
                // document order.
                if (!SBUtils.compareContent(decodeNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
                {
                    for (i = 0; i <= node.getChildNodes().getLength()-1; i++)
                    {
                        if (node.getChildNodes().getItem(i) instanceof TElXMLDOMElement)
                            internalDecode((TElXMLDOMElement)node.getChildNodes().getItem(i), decodeNode.getChildNode(decodeNode.addChildNode(null)));

                    }
                }
                else
                    decodeAttribute(node, decodeNode);
                break;

            case 2 : // integer
                // The node's own tag serves as its enum tag name, so the mask lookup below
                // resolves mask names against this tag; a non-numeric plain integer becomes 0.
                decodeNode.setEnumTagName(decodeNode.getTagName());
                if (!decodeNode.getIsMask())
                    decodeNode.setValueAsInteger(SBStrUtils.strToIntDef(node.getAttribStrings("value"), 0));
                else
                    decodeNode.setValueAsInteger(SBKMIPEncodingCommon.getMaskValue(decodeNode.getEnumTagName(), node.getAttribStrings("value"), " "));
                break;

            case 3 : // long integer
                decodeNode.setValueAsString(node.getAttribStrings("value"));
                break;

            case 5 : // enumeration
                decodeNode.setEnumTagName(decodeNode.getTagName());
                decodeNode.setValueAsInteger(SBKMIPEncodingCommon.getEnumValue(decodeNode.getEnumTagName(), node.getAttribStrings("value"), FEnumerationLiberalMode, true));
                break;

            case 6 : // boolean
                // Only a value equal to "true" yields true; every other string yields false.
                if (!(SBStrUtils.stringEquals(node.getAttribStrings("value"), "true")))
                    decodeNode.setValueAsBoolean(false);
                else
                    decodeNode.setValueAsBoolean(true);
                break;

            case 7 : // text string
                decodeNode.setValueAsString(node.getAttribStrings("value"));
                break;

            // Byte strings fall through to the big-integer case, so both parse the value text into
            // bytes with the same two-pass sizing as getNodeTagName.
            case 8 : // byte string

            case 4 : // big integer
                int[] bitSize = new int[1];
                int[] resultSize = new int[1];
                // the first call only reports the required size
                SBUtils.stringToBinary(node.getAttribStrings("value"), v1, resultSize);
                v1 = (byte[])ArrayHelper.resize(v1, new byte[resultSize[0]], false, true);
                bitSize[0] = resultSize[0];
                SBUtils.stringToBinary(node.getAttribStrings("value"), v1, bitSize);
                v1 = (byte[])ArrayHelper.resize(v1, new byte[bitSize[0]], false, true);
                decodeNode.setValueAsByteArray(v1);
                break;

            case 9 : // date time
                // Parses the value as an XML date-time string.
                decodeNode.setValueAsDateTime(SBXMLUtils.xmlStringToDateTime(node.getAttribStrings("value")));
                break;

            case 10 : // interval
                decodeNode.setValueAsString(node.getAttribStrings("value"));
                break;


        }
    }

    /**
     * Returns a new element for inputNode and its subtree; the caller appends it (encode appends
     * the root to the document).
     */
    public final TElXMLDOMElement internalEncode(TElKMIPNode inputNode, TElXMLDOMDocument doc)
    {
        TElXMLDOMElement result;
        String tagValue;
        int i;
        if (!FUseTTLVTag)
            result = doc.createElement(SBKMIPEncodingCommon.camelCase(SBKMIPEncodingCommon.tagNameByValue(inputNode.getTagName())));
        else
        {
            result = doc.createElement("TTLV");

            // tag[0] ends up as "0x" followed by the binaryToString text of the tag bytes, the
            // form that getNodeTagName strips and converts back.
            String[] tag = new String[1];
            ArrayHelper.init(tag, 0);
            tag[0] = "";
            ArrayHelper.append(tag, "0x", SBUtils.binaryToString(inputNode.getTagName()));
            result.setAttribStrings("tag", tag[0]);
            result.setAttribStrings("name", SBKMIPEncodingCommon.camelCase(SBKMIPEncodingCommon.tagNameByValue(inputNode.getTagName())));
        }
        // Structures get a "type" attribute only when FShowStructure is set; internalDecode reads
        // "type" from every element.
        if ((inputNode.getTagType() != 1) || (FShowStructure))
            result.setAttribStrings("type", SBKMIPEncodingCommon.tagTypeName(inputNode.getTagType()));
        switch (inputNode.getTagType())
        {
            case 1 : // structure
                // Children are appended in order, and the structure returns here without a "value"
                // attribute.
                for (i = 0; i <= inputNode.getChildNodesCount()-1; i++)
                    result.appendChild(internalEncode(inputNode.getChildNode(i), doc));
                return result;

            case 2 : // integer
                // Masks use either the 4-byte form of the value behind "0x", or names separated by
                // spaces, matching the space separator that decoding passes to getMaskValue.
                if (inputNode.getIsMask())
                {
                    if (!FMasksAsText)
                    {
                        String[] tag = new String[1];
                        ArrayHelper.init(tag, 0);
                        tag[0] = "";
                        ArrayHelper.append(tag, "0x", SBUtils.binaryToString(SBUtils.getBytes32(inputNode.getValueAsInteger())));
                        tagValue = tag[0];
                    }
                    else
                        tagValue = SBKMIPEncodingCommon.getMaskAsText(inputNode.getEnumTagName(), inputNode.getValueAsInteger(), " ");
                }
                else
                    tagValue = inputNode.getValueAsString();
                break;

            case 3 : // long integer
                tagValue = inputNode.getValueAsString();
                break;

            // Mirrors the mask choice; decoding always goes through getEnumValue with the liberal
            // flag.
            case 5 : // enumeration
                if (!FEnumsAsText)
                {
                    String[] tag = new String[1];
                    ArrayHelper.init(tag, 0);
                    tag[0] = "";
                    ArrayHelper.append(tag, "0x", SBUtils.binaryToString(SBUtils.getBytes32(inputNode.getValueAsInteger())));
                    tagValue = tag[0];
                }
                else
                    tagValue = SBKMIPEncodingCommon.getEnumAsText(inputNode.getEnumTagName(), inputNode.getValueAsInteger());
                break;

            case 6 : // boolean
                // Writes the literal "true" or "false", the same "true" that decoding tests for.
                if (!inputNode.getValueAsBoolean())
                    tagValue = "false";
                else
                    tagValue = "true";
                break;

            case 7 : // text string
                tagValue = inputNode.getValueAsString();
                break;

            case 8 : // byte string



            // Byte strings and big integers share the binaryToString form, matching their shared
            // branch in internalDecode.
            case 4 : // big integer
                tagValue = SBUtils.binaryToString(inputNode.getValueAsByteArray());
                break;

            case 9 : // date time
                // Dates are written with seconds precision through the XML date-time formatter.
                tagValue = SBXMLUtils.dateTimeToXMLString(inputNode.getValueAsDateTime(), TSBXMLDateTimeFormat.xdfDateTimeWithSeconds);
                break;

            case 10 : // interval
                tagValue = inputNode.getValueAsString();
                break;

            // A type code matching no case returns an element with no "value" attribute.
            default :
                return result;

        }

        // Reached for every handled non-structure type, each of which has assigned tagValue.
        result.setAttribStrings("value", tagValue);

        return result;
    }


}
