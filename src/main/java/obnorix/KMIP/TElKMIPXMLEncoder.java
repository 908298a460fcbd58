/*
 * Converts KMIP node trees to and from XML. encode builds one DOM element per node through the
 * recursive internalEncode and saves the document. decode loads a DOM document and walks it with
 * the recursive internalDecode, which hands attribute structures to decodeAttribute. Element names
 * are resolved through tag-name lookups in both directions, and getNodeTagName accepts either
 * named elements or generic TTLV elements carrying a hex tag or a name. Five flags, set before a
 * call, decide how encode names elements and writes structure types, enumerations and masks, and
 * how leniently decode resolves enumeration text; each call creates and frees its own DOM
 * document.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElKMIPXMLEncoder extends TElKMIPEncoder {

    /**
     * When true, internalEncode names every element TTLV and puts the hex tag and the camel-case
     * tag name in tag and name attributes; when false, the element name itself is the camel-case
     * tag name.
     */
    protected boolean FUseTTLVTag;
    /**
     * When true, type-5 values are written as text from getEnumAsText; when false, as 0x followed
     * by the value's four big-endian bytes in hex.
     */
    protected boolean FEnumsAsText;
    /**
     * Same choice as FEnumsAsText, but for type-2 nodes flagged as masks, using getMaskAsText with
     * space-separated parts.
     */
    protected boolean FMasksAsText;
    /**
     * When true, type-1 elements also get a type attribute; nodes of every other type get one
     * regardless.
     */
    protected boolean FShowStructure;
    /**
     * Passed to getEnumValue whenever decode resolves an enumeration value; the constructor sets
     * it to true.
     */
    protected boolean FEnumerationLiberalMode;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Resolves an element's tag bytes. A TTLV element uses its tag attribute when that is present,
     * and otherwise its name attribute looked up through tagValueByName; any other element is
     * looked up by its own element name. A TTLV element with neither attribute fails with
     * EElKMIPError.
     */
    public final byte[] getNodeTagName(TElXMLDOMElement element) {
        byte[] tagName = new byte[0];
        String s1;
        if (
            element.getNodeName().equals("TTLV")
        ) {
           s1 = element.getAttribStrings("tag");
           if (
                (
                    (s1 == null)
                ||
                    (
                        s1.length() == 0
                    )
                )
            ) {
                s1 = element.getAttribStrings("name");
                if (
                    (s1 == null)
                ||
                    (
                        s1.length() == 0
                    )
                ) throw new EElKMIPError("Invalid XML Message");
                s1 = element.getAttribStrings("name");
                return obnorix.KMIP.SBKMIPEncodingCommon.tagValueByName(s1, true);
            } else {
                s1 = element.getAttribStrings("tag");
                // The tag must show 0x at position 1 as stringIndexOf counts it, matching the
                // prefix internalEncode writes; stringRemove then drops those two characters so
                // only the binaryToString text reaches stringToBinary.
                if ( SBStrUtils.stringIndexOf(s1, "0x") != 1 )
                    throw new EElKMIPError("Invalid XML Message");
                s1 = SBStrUtils.stringRemove(s1, 1, 2);
                // the first conversion only reports the required buffer length
                int[] binaryLen = {0};
                SBBufferUtils.stringToBinary(s1, tagName, binaryLen);
                tagName = (byte[]) ArrayHelper.copyArray(tagName, new byte[binaryLen[0]], false, true);
                SBBufferUtils.stringToBinary(s1, tagName, binaryLen);
                // The second copy trims the buffer to the length the real conversion reported.
                tagName = (byte[]) ArrayHelper.copyArray(tagName, new byte[binaryLen[0]], false, true);
                return tagName;
            }

        } else {
            s1 = element.getNodeName();
            return obnorix.KMIP.SBKMIPEncodingCommon.tagValueByName(s1, true);
        }

    }

    /**
     * Raw input is dumped at trace level before parsing, and the decoded node at debug level
     * afterwards, each only when a dumper is installed with a non-zero level.
     */
    @Override
    public void decode(TElStream stream, TElKMIPNode result) {
        TElDumper dumper1 = SBDumper.Dumper;
        if(( dumper1 != null ) && ( dumper1.getLevel().fpcOrdinal() != 0 ) && !(stream == null)) {
            dumper1 = SBDumper.Dumper;
            dumper1.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", "Input message:");
            dumper1 = SBDumper.Dumper;
            dumper1.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", stream);
        }

        TElXMLDOMDocument document = new TElXMLDOMDocument();
        try {
            // Parsing starts from the beginning of the stream, whatever position the caller left
            // it at.
            stream.setPosition((long) 0);
            document.loadFromStream(stream);
            internalDecode(document.getDocumentElement(), result);
        } finally {
            // The document is freed even when parsing or decoding throws; result may then hold a
            // partly filled tree, since internalDecode fills it as it goes.
            SBUtils.freeAndNil(new Object[] {document});
        }

        dumper1 = SBDumper.Dumper;
        if(( dumper1 != null ) && ( dumper1.getLevel().fpcOrdinal() != 0 ))
        {
            dumper1 = SBDumper.Dumper;
            dumper1.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", "Result Node:");
            obnorix.KMIP.SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Decode", result);
        }

    }

    /**
     * The input node is dumped at debug level before encoding and the output stream at trace level
     * afterwards, when a dumper with a non-zero level is installed.
     */
    @Override
    public void encode(TElKMIPNode node, TElStream result) {
        TElDumper dumper1 = SBDumper.Dumper;
        if(( dumper1 != null ) && ( dumper1.getLevel().fpcOrdinal() != 0 ))
        {
            dumper1 = SBDumper.Dumper;
            dumper1.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", "Input Node:");
            obnorix.KMIP.SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", node);
        }

        // A new document per call means no per-message state is kept, so only the five flags carry
        // over between calls.
        TElXMLDOMDocument document = new TElXMLDOMDocument();
        try {
            document.appendChild(internalEncode(node, document));
            document.saveToStream(result);
        } finally {
            SBUtils.freeAndNil(new Object[] {document});
        }

        dumper1 = SBDumper.Dumper;
        if(( dumper1 != null ) && ( dumper1.getLevel().fpcOrdinal() != 0 ))
        {
            dumper1 = SBDumper.Dumper;
            dumper1.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", "Result:");
            dumper1 = SBDumper.Dumper;
            dumper1.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPCommon", "SBKMIPMessageXMLEncoding", "TElKMIPXMLEncoder", "Encode", result);
        }

    }

    /**
     * Copies the message into a memory stream and decodes from it; a null message is written as
     * zero bytes, which leaves the XML parser with empty input.
     */
    @Override
    public void decode(byte[] message, TElKMIPNode result) {
        TElMemoryStream memoryStream = new TElMemoryStream();
        try {
            memoryStream.write(message, 0, message != null ? message.length : 0);
            memoryStream.setPosition((long) 0);
            decode(memoryStream, result);
        } finally {
            SBUtils.freeAndNil(new Object[] {memoryStream});
        }
    }

    /**
     * Encodes into a temporary memory stream and returns its contents through streamReadAll; the
     * stream is freed before the method returns.
     */
    @Override
    public byte[] encode(TElKMIPNode node) {
        TElMemoryStream memoryStream = new TElMemoryStream();
        try {
            encode(node, memoryStream);
            return SBStreams.streamReadAll(memoryStream);
        } finally {
            SBUtils.freeAndNil(new Object[] {memoryStream});
        }
    }

    /**
     * Has no body, so the static initializer that calls it does nothing.
     */
    public static void fpc_init_typed_consts_helper(){
    }

    /**
     * Reports the MIME type for this encoder's XML output.
     */
    public static String getContentType() {
        return "application/xml";
    }

    /**
     * Decodes an attribute structure whose element children are a name, an index and a value. The
     * name child is stored as type-7 text and also resolved to tag bytes, which become the value
     * node's EnumTagName. Enumerations and masks are therefore read against the named attribute's
     * tag rather than the value's own tag. For example, a name resolving to tag T with a type-5
     * value makes getEnumValue look up the value text in T's enumeration.
     */
    public final void decodeAttribute(TElXMLDOMElement element, TElKMIPNode result) {
        int indexAttributeValue = -1;
        int indexAttributeName = -1;
        int indexAttribute = -1;
        // Stays empty unless the attribute name resolves to a tag; an unknown name is swallowed
        // below and only becomes an error when the value is a mask or type 5.
        byte[] s1 = SBUtils.emptyArray();
        // DOM child positions and node child positions differ because non-element children such as
        // whitespace text are skipped, so the value child's position is kept in both numberings.
        for (int index = 0; index <= element.getChildNodes().getLength() - 1; index++) {
            if (element.getChildNodes().getItem(index) instanceof TElXMLDOMElement) {
                // A child node is added for every element child, including ones whose tag is not
                // name, index or value; such nodes get only a tag.
                indexAttribute = result.addChildNode(null);
                byte[] tagName = getNodeTagName((TElXMLDOMElement) element.getChildNodes().getItem(index));
                result.getChildNode(indexAttribute).setTagName(tagName);
                if (SBBufferUtils.compareContent(result.getChildNode(indexAttribute).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME)) {
                    result.getChildNode(indexAttribute).setTagType(7);
                    result.getChildNode(indexAttribute).setValueAsString(((TElXMLDOMElement) element.getChildNodes().getItem(index)).getAttribStrings("value"));
                    try {
                        // tagValueByName is called with false here, unlike in getNodeTagName, and
                        // any exception it raises is ignored.
                        s1 = obnorix.KMIP.SBKMIPEncodingCommon.tagValueByName(result.getChildNode(indexAttribute).getValueAsString(), false);
                    } catch (Throwable e) {

                    }
                } else if (SBBufferUtils.compareContent(result.getChildNode(indexAttribute).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX)) {
                    result.getChildNode(indexAttribute).setTagType(2);
                    // An index value that strToIntDef cannot parse decodes as 0.
                    result.getChildNode(indexAttribute).setValueAsInteger(SBStrUtils.strToIntDef(((TElXMLDOMElement) element.getChildNodes().getItem(index)).getAttribStrings("value"), 0));
                } else if (SBBufferUtils.compareContent(result.getChildNode(indexAttribute).getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)) {
                    indexAttributeValue = index;
                    indexAttributeName = indexAttribute;
                    // Only the type is set here; the value is decoded after the loop, once the
                    // name has been resolved, so name and value may appear in either order.
                    result.getChildNode(indexAttribute).setTagType(obnorix.KMIP.SBKMIPEncodingCommon.tagTypeValue(((TElXMLDOMElement) element.getChildNodes().getItem(index)).getAttribStrings("type")));
                }
            }
        }

        // An enumeration or mask value cannot be read without the attribute's named tag, so an
        // unresolved name rejects the message.
        if (((s1 == null) || (s1.length == 0)) && ((result.getChildNode(indexAttributeName).getIsMask()) || (result.getChildNode(indexAttributeName).getTagType() == 5)))
            throw new EElKMIPError("Invalid XML Message");

        // Runs only when a value child was seen.
        if (indexAttributeValue >= (int) (0)) {
            result.getChildNode(indexAttributeName).setEnumTagName(s1);
            // Mask values are parsed by getMaskValue as space-separated parts under the named tag.
            if (!result.getChildNode(indexAttributeName).getIsMask()) {
                // Enumeration text is looked up under the named tag, honouring
                // FEnumerationLiberalMode; other non-mask types are decoded recursively from the
                // value element, which sets their tag and type again from that element.
                if (result.getChildNode(indexAttributeName).getTagType() == 5) {
                    result.getChildNode(indexAttributeName).setValueAsInteger(obnorix.KMIP.SBKMIPEncodingCommon.getEnumValue(s1, ((TElXMLDOMElement) element.getChildNodes().getItem(indexAttributeValue)).getAttribStrings("value"), FEnumerationLiberalMode, true));
                } else
                    internalDecode((TElXMLDOMElement) element.getChildNodes().getItem(indexAttributeValue), result.getChildNode(indexAttributeName));
            } else
                result.getChildNode(indexAttributeName).setValueAsInteger(obnorix.KMIP.SBKMIPEncodingCommon.getMaskValue(s1, ((TElXMLDOMElement) element.getChildNodes().getItem(indexAttributeValue)).getAttribStrings("value"), " "));
        }
    }

    /**
     * The getters below return the flags unchanged; the setters further down take effect on the
     * next encode or decode call.
     */
    public boolean getEnumerationLiberalMode() {
        return FEnumerationLiberalMode;
    }

    public boolean getEnumsAsText() {
        return FEnumsAsText;
    }

    public boolean getMasksAsText() {
        return FMasksAsText;
    }

    public boolean getShowStructure() {
        return FShowStructure;
    }

    public boolean getUseTTLVTag() {
        return FUseTTLVTag;
    }

    /**
     * Fills result from one element. The tag bytes come from getNodeTagName, the type from the
     * type attribute, and the value from the value attribute, parsed according to that type.
     * Type-1 elements recurse into each element child, appending one child node per element, while
     * an element carrying the attribute tag goes to decodeAttribute instead. Unknown types leave
     * the node with only its tag and type.
     */
    public final void internalDecode(TElXMLDOMElement element, TElKMIPNode result) {
        int i = -1;
        byte[] s1 = new byte[0];
        result.setTagName(getNodeTagName(element));
        result.setTagType(obnorix.KMIP.SBKMIPEncodingCommon.tagTypeValue(element.getAttribStrings("type")));
        switch (result.getTagType()) {
            case 1: {
                if (SBBufferUtils.compareContent(result.getTagName(), obnorix.KMIP.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
                    decodeAttribute(element, result);
                } else {
                    i = element.getChildNodes().getLength() - 1;
                    for (int index = 0; index <= i; index++) {
                        if (element.getChildNodes().getItem(index) instanceof TElXMLDOMElement)
                            internalDecode((TElXMLDOMElement) element.getChildNodes().getItem(index), result.getChildNode(result.addChildNode(null)));
                    }
                }

                break;
            }
            case 2: {
                // The node's own tag becomes its EnumTagName so getMaskValue resolves mask parts
                // against it; a non-mask value that strToIntDef cannot parse decodes as 0.
                result.setEnumTagName(result.getTagName());
                if (!result.getIsMask())
                    result.setValueAsInteger(SBStrUtils.strToIntDef(element.getAttribStrings("value"), 0));
                else
                    result.setValueAsInteger(obnorix.KMIP.SBKMIPEncodingCommon.getMaskValue(result.getEnumTagName(), element.getAttribStrings("value"), " "));
                break;
            }
            // Types 3, 7 and 10 keep the value attribute text as it is, matching the
            // getValueAsString text internalEncode writes.
            case 3: {
                result.setValueAsString(element.getAttribStrings("value"));
                break;
            }
            case 4:
            case 8: {
                String value = element.getAttribStrings("value");
                // the first conversion only reports the required buffer length
                int[] binaryLen = {0};
                SBBufferUtils.stringToBinary(value, s1, binaryLen);
                s1 = (byte[]) ArrayHelper.copyArray(s1, new byte[binaryLen[0]], false, true);
                SBBufferUtils.stringToBinary(element.getAttribStrings("value"), s1, binaryLen);
                // Trims the buffer to the byte count from the real conversion before it is stored.
                s1 = (byte[]) ArrayHelper.copyArray(s1, new byte[binaryLen[0]], false, true);
                result.setValueAsByteArray(s1);
                break;
            }
            case 5: {
                result.setEnumTagName(result.getTagName());
                // Resolves the value text in this node's own enumeration, leniently when
                // FEnumerationLiberalMode is set.
                result.setValueAsInteger(obnorix.KMIP.SBKMIPEncodingCommon.getEnumValue(result.getEnumTagName(), element.getAttribStrings("value"), FEnumerationLiberalMode, true));
                break;
            }
            case 6: {
                // Only a value equal to "true" sets true; any other text, such as "1", decodes as
                // false.
                if (SBStrUtils.stringEquals(element.getAttribStrings("value"), "true"))
                    result.setValueAsBoolean(true);
                else
                    result.setValueAsBoolean(false);

                break;
            }
            case 7: {
                result.setValueAsString(element.getAttribStrings("value"));
                break;
            }
            case 9: {
                // Parses the XML date-time text that internalEncode writes in
                // xdfDateTimeWithSeconds form.
                result.setValueAsDateTime(SBXMLUtils.xmlStringToDateTime(element.getAttribStrings("value")));
                break;
            }
            case 10: {
                result.setValueAsString(element.getAttribStrings("value"));
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Builds one element per node, recursing through type-1 children in order, and returns it
     * unattached for the caller to append. Each value goes into a value attribute whose format
     * matches what internalDecode parses for the same type.
     */
    public final TElXMLDOMElement internalEncode(TElKMIPNode node, TElXMLDOMDocument document) {
        int i = -1;
        TElXMLDOMElement result = null;
        if (!FUseTTLVTag) {
            // Without TTLV mode the tag can only be recovered from the element name, which
            // getNodeTagName looks up by name on decode.
            result = document.createElement(obnorix.KMIP.SBKMIPEncodingCommon.camelCase(obnorix.KMIP.SBKMIPEncodingCommon.tagNameByValue(node.getTagName())));
        } else {
            result = document.createElement("TTLV");
            String[] hex = new String[1];
            ArrayHelper.clearString(hex, 0);
            hex[0] = "";
            // The tag bytes are written as 0x plus their binaryToString text, the form
            // getNodeTagName strips and converts back.
            ArrayHelper.concat("0x", SBBufferUtils.binaryToString(node.getTagName()), hex);
            result.setAttribStrings("tag", hex[0]);
            result.setAttribStrings("name", obnorix.KMIP.SBKMIPEncodingCommon.camelCase(obnorix.KMIP.SBKMIPEncodingCommon.tagNameByValue(node.getTagName())));
        }
        // Structures omit the type attribute unless FShowStructure is set.
        if ((node.getTagType() != 1) || (FShowStructure))
            result.setAttribStrings("type", obnorix.KMIP.SBKMIPEncodingCommon.tagTypeName(node.getTagType()));

        switch (node.getTagType()) {
            case 1: {
                i = node.getChildNodesCount() - 1;
                for (int index = 0; index <= i; index++)
                    result.appendChild(internalEncode(node.getChildNode(index), document));
                break;
            }
            case 2: {
                // Plain integers are written through getValueAsString, which internalDecode reads
                // back with strToIntDef.
                if (node.getIsMask()) {
                    if (!FMasksAsText) {
                        String[] hex = new String[1];
                        ArrayHelper.clearString(hex, 0);
                        hex[0] = "";
                        // Mask values are written as 0x plus the four big-endian bytes of the
                        // integer; for example, 12 gives the bytes 00 00 00 0C.
                        ArrayHelper.concat("0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())), hex);
                        result.setAttribStrings("value", hex[0]);
                    } else
                        result.setAttribStrings("value", obnorix.KMIP.SBKMIPEncodingCommon.getMaskAsText(node.getEnumTagName(), node.getValueAsInteger(), " "));
                } else
                    result.setAttribStrings("value", node.getValueAsString());
                break;
            }
            case 3: {
                result.setAttribStrings("value", node.getValueAsString());
                break;
            }
            case 4:
            case 8: {
                // Byte values are written as binaryToString text and read back by stringToBinary
                // in internalDecode.
                result.setAttribStrings("value", SBBufferUtils.binaryToString(node.getValueAsByteArray()));
                break;
            }
            case 5: {
                // Enumerations use the hex form unless FEnumsAsText is set, in which case
                // getEnumAsText looks the value up under the node's EnumTagName.
                if (!FEnumsAsText) {
                    String[] hex = new String[1];
                    ArrayHelper.clearString(hex, 0);
                    hex[0] = "";
                    ArrayHelper.concat("0x", SBBufferUtils.binaryToString(SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger())), hex);
                    result.setAttribStrings("value", hex[0]);
                } else
                    result.setAttribStrings("value", obnorix.KMIP.SBKMIPEncodingCommon.getEnumAsText(node.getEnumTagName(), node.getValueAsInteger()));
                break;
            }
            case 6: {
                String s1 = "";
                if (!node.getValueAsBoolean())
                    s1 = "false";
                else
                    s1 = "true";
                // Writes exactly true or false; internalDecode turns only "true" back into true.
                result.setAttribStrings("value", s1);
                break;
            }
            case 7: {
                result.setAttribStrings("value", node.getValueAsString());
                break;
            }
            case 9: {
                result.setAttribStrings("value", SBXMLUtils.dateTimeToXMLString(node.getValueAsDateTime(), TSBXMLDateTimeFormat.xdfDateTimeWithSeconds));
                break;
            }
            case 10: {
                result.setAttribStrings("value", node.getValueAsString());
                break;
            }
            default: {
                break;
            }
        }

        return result;
    }

    public void setEnumerationLiberalMode(boolean value) {
        FEnumerationLiberalMode = value;
    }

    public void setEnumsAsText(boolean value) {
        FEnumsAsText = value;
    }

    public void setMasksAsText(boolean value) {
        FMasksAsText = value;
    }

    public void setShowStructure(boolean value) {
        FShowStructure = value;
    }

    public void setUseTTLVTag(boolean value) {
        FUseTTLVTag = value;
    }

    /**
     * Defaults give named elements, hex enumerations and masks, no type attribute on structures,
     * and lenient enumeration decoding.
     */
    public TElKMIPXMLEncoder() {
        super();
        FUseTTLVTag = false;
        FEnumsAsText = false;
        FMasksAsText = false;
        FShowStructure = false;
        FEnumerationLiberalMode = true;
    }

}
