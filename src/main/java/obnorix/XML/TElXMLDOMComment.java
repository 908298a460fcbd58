/*
 * Comment node built on the character-data base. parseFromStream requires "<!--" and then either
 * keeps the text up to "-->" or, when option bit 2 is off, skips it. internalSaveToStream writes
 * the text back inside the same delimiters. cloneNode and saving reload unloaded text only
 * temporarily and clear it again afterwards.
 */
package obnorix.XML;

public class TElXMLDOMComment extends TElXMLDOMCharacterData {
    public TElXMLDOMComment(TElXMLDOMDocument document) {
        super(document);
    }

    public TElXMLDOMComment() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument ownerDocument) {
        TElXMLDOMCharacterData result = null;
        boolean reloaded = false;

        if (!fLoaded) {
            reloadData(SBXMLCore.LoadAllData);
            reloaded = true;
        }
        // The copy receives the text directly, so it is loaded even when this node is not.
        result = new TElXMLDOMComment(ownerDocument);
        result.fNodeValue = fNodeValue;

        if (reloaded) {
            fNodeValue = "";
            fLoaded = false;
        }

        return result;
    }

    public short getDelayLoadModeType() {
        // Bit 2 is both the parse option that keeps comment text and the mode bit that unloadData
        // tests.
        return (short) 2;
    }

    public String getLocalName() {
        return "#comment";
    }

    public int getNodeType() {
        //COMMENT_NODE = 8;
        return 8;
    }

    public void internalSaveToStream(short mode) {
        // Comments are written only in these five modes. Any other mode skips them entirely.
        if ((mode == 0) || (mode == 5)
                || (mode == 2)
                || (mode == 7)
                || (mode == 4)) {
            boolean reloaded = false;
            if (!fLoaded) {
                reloadData(SBXMLCore.LoadAllData);
                reloaded = true;
            }

            TElXMLDOMNode nearestChild = null;
            if (getParentNode() instanceof TElXMLDOMDocument)
                nearestChild = ((TElXMLDOMDocument) getParentNode()).getDocumentElement();
            else
                nearestChild = null;
            // For a comment placed directly in the document, in a nonzero mode, a line feed
            // separates it from the root element. The line feed goes before the comment when it
            // follows the root, and after it when it precedes the root.
            if ((mode != 0) && (nearestChild != null)
                    && (getRelativeIndex() > (nearestChild).getRelativeIndex()))
                parser().write((char) 10);
            parser().write("<!--");
            parser().write(fNodeValue);
            parser().write("-->");
            if ((mode != 0) && (nearestChild != null)
                    && (getRelativeIndex() < (nearestChild).getRelativeIndex()))
                parser().write((char) 10);

            if (reloaded) {
                fNodeValue = "";
                fLoaded = false;
            }
        }
    }

    public boolean parseFromStream(short options, boolean useSaved) {
        boolean result = true;

        if (!useSaved)
            fPosInStream = (int) parser().getLastPos();
        else if ((short) (options & 2) == 2) {
            parser().setSPos(fPosInStream);
            parser().nextChar();
        } else
            return result;

        // A missing "<!--" is reported through raiseExc. fLenInStream is still recorded from the
        // current position afterwards.
        if (!parser().checkFor("<!--", false)) {
            parser().raiseExc("TElXMLDOMComment: invalid comment signature");
            result = false;
        } else if ((short) (options & 2) == 2) {
            fNodeValue = parser().untilString("-->", false);
            fLoaded = true;
        } else {
            parser().untilStringSkip("-->");
            fLoaded = false;
        }

        fLenInStream = (int) (parser().getLastPos() - fPosInStream);
        return result;
    }
}
