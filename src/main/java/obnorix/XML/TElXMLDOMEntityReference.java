/*
 * Entity or character reference node. parseFromStream consumes "&name;", "&#digits;" or "&#xhex;"
 * and stores a name, decimal digits, or hex digits prefixed with "$". In modes 0 and 5,
 * internalSaveToStream writes the reference back in its source form. In other modes it expands the
 * reference into its character, escaped for the context: inside an attribute a double quote, line
 * feed and tab stay as references, while outside one they are written raw. Names it does not know
 * are resolved through the owner document's lookupEntityByRef.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElXMLDOMEntityReference extends TElXMLDOMNode {
    protected String fNodeName;
    /**
     * Holds the parsed reference: an entity name such as "amp", decimal digits such as "60", or
     * "$" followed by hex digits such as "$3C".
     */
    protected String fNodeValue;

    public TElXMLDOMEntityReference(TElXMLDOMDocument document) {
        super(document);
        fNodeValue = fNodeName = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLDOMEntityReference() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    public void Destroy() {
        {
            final String[] ra = new String[1];
            ArrayHelper.initStrings(ra, 0);
            ra[0] = fNodeName;
            SBUtils.releaseString(ra);
            fNodeName = ra[0];
        };
        {
            final String[] ra2 = new String[1];
            ArrayHelper.initStrings(ra2, 0);
            ra2[0] = fNodeValue;
            SBUtils.releaseString(ra2);
            fNodeValue = ra2[0];
        };

        super.Destroy();
    }

    public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument ownerDocument) {
        TElXMLDOMEntityReference result = new TElXMLDOMEntityReference(ownerDocument);
        // Only the reference value is copied into the new node of the target document.
        result.fNodeValue = fNodeValue;

        return result;
    }

    public String getLocalName() {
        return fNodeName;
    }

    public int getNodeType() {
        //ENTITY_REFERENCE_NODE = 5;
        return 5;
    }

    public String getNodeValue() {
        return fNodeValue;
    }

    public void internalSaveToStream(short mode) {
        String st = "";

        try {
            if ((mode != 0) && (mode != 5)) {
                // strToIntDef gives -1 for anything non-numeric, which marks a named entity.
                // Numeric values become the code point ch, so "60" gives ch 60 and is written as
                // "&lt;".
                int ch = SBStrUtils.strToIntDef(fNodeValue, -1);
                // Named entities: an apostrophe is written raw, and & and < are always escaped. A
                // double quote and > switch between raw and escaped depending on whether the
                // parent is an attribute. Any other name is replaced by the document's lookup
                // result.
                if (ch < 0) {
                    // standard XML entity
                    if (fNodeValue.equals("apos"))
                        st = "'";
                    else if (fNodeValue.equals("amp"))
                        st = "&amp;";
                    else if (fNodeValue.equals("lt"))
                        st = "&lt;";
                    else if (fNodeValue.equals("quot"))
                        if ((fParentNode == null) || (!(fParentNode instanceof TElXMLDOMAttr)))
                            st = "\"";
                        else
                            st = "&quot;";
                    else if (fNodeValue.equals("gt"))
                        if ((fParentNode == null) || (!(fParentNode instanceof TElXMLDOMAttr)))
                            st = "&gt;";
                        else
                            st = ">";
                    else
                        st = fOwnerDocument.lookupEntityByRef(fNodeValue);
                } else if (ch == 10)
                    // line feed is written as an entity inside attributes
                    if ((fParentNode == null) || (!(fParentNode instanceof TElXMLDOMAttr)))
                        st = "\n";
                    else
                        st = "&#xA;";
                else if (ch == 9)
                    // tab is written as an entity inside attributes
                    if ((fParentNode == null) || (!(fParentNode instanceof TElXMLDOMAttr)))
                        st = "\t";
                    else
                        st = "&#x9;";
                else if (ch < 32) {
                    // wrong XML character - save as entity
                    {
                        // Control characters other than tab and line feed are written as a
                        // hexadecimal character reference built from intToHex.
                        final String[] ra = new String[1];
                        ArrayHelper.initStrings(ra, 0);
                        ra[0] = "";
                        final String[] ra2 = new String[3];
                        ArrayHelper.initStrings(ra2, 0);
                        ra2[0] = "&#x";
                        ra2[1] = (SBUtils.intToHex(ch, 0));
                        ra2[2] = ";";
                        ArrayHelper.concatArray(ra, ra2);
                        st = ra[0];
                    }

                } else if (ch == (int) '&')
                    st = "&amp;";
                else if (ch == (int) '<')
                    st = "&lt;";
                else if (ch == 0x22)
                    if ((fParentNode == null) || (!(fParentNode instanceof TElXMLDOMAttr)))
                        st = "\"";
                    else
                        st = "&quot;";
                else if (ch == (int) '>')
                    if ((fParentNode == null) || (!(fParentNode instanceof TElXMLDOMAttr)))
                        st = "&gt;";
                    else
                        st = ">";
                else
                    st = new String(Character.toChars(ch));
                // a surrogate pair is written as one text element, as in normalizeAndSaveTextToStream
                if (Character.isSupplementaryCodePoint(ch))
                    parser().writeTextElement(st);
                else
                    parser().write(st);
            } else {
                // Decimal values get a "#" prefix. For "$41", the substring from position 2 with
                // length 2 gives "41", so "&#x41;" is written.
                if (SBStrUtils.strToIntDef(fNodeValue, -1) < 0)
                    st = fNodeValue;
                else if (fNodeValue.charAt(0) != (char) 36) {
                    {
                        final String[] ra = new String[1];
                        ArrayHelper.initStrings(ra, 0);
                        ra[0] = "";
                        ArrayHelper.concat("#", fNodeValue, ra);
                        st = ra[0];
                    }

                } else {
                    {
                        final String[] ra = new String[1];
                        ArrayHelper.initStrings(ra, 0);
                        ra[0] = "";
                        ArrayHelper.concat("#x", SBStrUtils.stringSubstring(fNodeValue, 2, fNodeValue.length() - 1),
                                ra);
                        st = ra[0];
                    }

                }
                // The chosen text is wrapped in '&' and ';', so the name "amp" is written as
                // "&amp;" and "60" as "&#60;".
                parser().write((char) 38);
                parser().write(st);
                parser().write((char) 59);
            }
        }
        finally {
            {
                final String[] ra = new String[1];
                ArrayHelper.initStrings(ra, 0);
                ra[0] = st;
                SBUtils.releaseString(ra);
            };
        }
        ;
    }

    public boolean parseFromStream(short options, boolean useSaved) {
        boolean result = false;

        // A saved reparse here always seeks back to fPosInStream, regardless of options, unlike
        // the character-data and comment parsers.
        if (!useSaved)
            fPosInStream = (int) parser().getLastPos();
        else {
            parser().setSPos(fPosInStream);
            parser().nextChar();
        }
        // Without a leading "&" nothing is parsed and false is returned. fLenInStream is still set
        // from the distance travelled.
        if (parser().checkFor("&", false)) {
            result = true;
            if (!parser().checkFor("#", false)) {
                // getNMtok returns the name through a one-element array and reports success
                // separately. The result is stored even when no name was found.
                String[] str = new String[1];
                ArrayHelper.initStrings(str, 0);
                str[0] = fNodeValue;
                boolean ok = parser().getNMtok(str);
                fNodeValue = str[0];
                if (!ok)
                    parser().raiseExc("TElXMLDOMEntityReference: entity name expected");
            } else {
                String s;

                // After "&#", an "x" selects hex digits, which are stored with a "$" prefix. So
                // "&#x3C;" becomes "$3C", while decimal "&#60;" is stored as "60".
                if (!parser().checkFor("x", false))
                    s = parser().getWhile(4096);
                else
                    s = "$" + parser().getWhile(8192);
                fNodeValue = s;
                if ((fNodeValue == null) || fNodeValue.length() < 1)
                    parser().raiseExc("TElXMLDOMEntityReference: entity is empty");
            }
            // The reference must end with ";", which expectString checks.
            parser().expectString(";");
        }

        fLenInStream = (int) (parser().getLastPos() - fPosInStream);
        return result;
    }

    public void setNodeValue(String nodeValue) {
        fNodeValue = nodeValue;
    }
}
