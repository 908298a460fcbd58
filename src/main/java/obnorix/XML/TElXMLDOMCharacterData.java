/*
 * Holds the text of a character-data node in fNodeValue and offers DOM-style editing over it
 * (append, delete, insert, replace, substring), turning 0-based offsets into the 1-based positions
 * SBStrUtils.stringSubstring takes. The text can be delay-loaded. parseFromStream either stores it
 * or only skips over it, in both cases recording fPosInStream and fLenInStream, and fLoaded tells
 * which happened. unloadData can drop the text again. Saving an unloaded node reloads the text
 * from the stream, writes it, then clears it again. Subclasses supply getDelayLoadModeType, the
 * mode bits unloadData tests.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public abstract class TElXMLDOMCharacterData extends TElXMLDOMNode {
    /**
     * Current text. A new node starts with SBXMLDefs.EmptyXMLString, and getLength treats null as
     * length 0.
     */
    protected String fNodeValue;
    /**
     * True while fNodeValue holds the real text. It is false after a skipping parse or unloadData,
     * when the text must be reread from the stream before use.
     */
    protected boolean fLoaded;

    public TElXMLDOMCharacterData(TElXMLDOMDocument document) {
        super(document);
        fNodeValue = SBXMLDefs.EmptyXMLString;
        fLoaded = true;
    }

    public TElXMLDOMCharacterData() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    public void Destroy() {
        {
            // The one-element array works as an in/out parameter: releaseString receives the text
            // and whatever it leaves is stored back before the base class is torn down.
            final String[] ra = new String[1];
            ArrayHelper.initStrings(ra, 0);
            ra[0] = fNodeValue;
            SBUtils.releaseString(ra);
            fNodeValue = ra[0];
        };

        super.Destroy();
    }

    public final void appendData(String data) {
        {
            final String[] ra = new String[1];
            ArrayHelper.initStrings(ra, 0);
            // ra[0] is seeded with the current text and concat writes the joined result into ra,
            // so the field gets a new string.
            ArrayHelper.concat(ra[0] = fNodeValue, data, ra);
            fNodeValue = ra[0];
        }
        ;
    }

    public final void deleteData(int offset, int count) {
        // Only the offset is checked against the length, and an offset equal to the length passes.
        if (getLength() < offset)
            throw new EXMLDOMIndexSize(725054, "CharacterData.DeleteData");

        {
            final String[] ra = new String[1];
            ArrayHelper.initStrings(ra, 0);
            // Keeps the first offset characters plus the tail from 1-based position
            // offset+count+1. For "abcdef" with offset 1 and count 2 that is "a" plus "def",
            // giving "adef".
            ArrayHelper.concat((SBStrUtils.stringSubstring(ra[0] = fNodeValue, 1, offset)), (SBStrUtils.stringSubstring(fNodeValue, ((offset + count) + 1), getLength())), ra);
            fNodeValue = ra[0];
        }

    }

    public final String getData() {
        return getNodeValue();
    }

    public abstract short getDelayLoadModeType();

    public final int getLength() {
        return (fNodeValue == null) ? 0 : fNodeValue.length();
    }

    public boolean getLoaded() {
        return fLoaded;
    }

    public String getNodeValue() {
        return fNodeValue;
    }

    public final void insertData(int offset, String data) {
        // The offset may equal the length, which places data after the last character.
        if (getLength() < offset || getLength() < 0)
            throw new EXMLDOMIndexSize(725054, "CharacterData.InsertData");

        {
            final String[] ra = new String[1];
            ArrayHelper.initStrings(ra, 0);
            ra[0] = fNodeValue;
            final String[] ra2 = new String[3];
            ArrayHelper.initStrings(ra2, 0);
            // The result is the prefix of offset characters, then the new data, then everything
            // from 1-based position offset+1. Inserting "Z" at offset 1 of "abc" gives "a" + "Z" +
            // "bc" = "aZbc".
            ra2[0] = (SBStrUtils.stringSubstring(fNodeValue, 1, offset));
            ra2[1] = data;
            ra2[2] = (SBStrUtils.stringSubstring(fNodeValue, offset + 1));
            ArrayHelper.concatArray(ra, ra2);
            fNodeValue = ra[0];
        }

    }

    public void internalSaveToStream(short mode) {
        // Nothing is written when mode is nonzero and the node sits directly under the document.
        // Mode 0 writes regardless of the parent.
        if (!((mode != 0) && (fParentNode instanceof TElXMLDOMDocument))) {
            boolean reloaded;

            // An unloaded node is filled from the stream just for this write and emptied again
            // afterwards, so saving leaves its loaded state as it was.
            if (!fLoaded) {
                reloadData(SBXMLCore.LoadAllData);
                reloaded = true;
            } else
                reloaded = false;
            normalizeAndSaveTextToStream(fNodeValue, mode);
            if (reloaded) {
                fNodeValue = "";
                fLoaded = false;
            }
        }
    }

    public boolean parseFromStream(short options, boolean useSaved) {
        boolean result = true;

        // A fresh parse records the current parser position. A reparse seeks back to that saved
        // position, but only when option bit 4 asks for the text; otherwise it returns true
        // without reading.
        if (!useSaved)
            fPosInStream = (int) parser().getLastPos();
        else if ((short) (options & 4) == 4) {
            parser().setSPos(fPosInStream);
            parser().nextChar();
        } else
            return result;

        String data = "";
        try {
            if (((short) (options & 4) == 4)) {
                // Inside an attribute the text ends at the enclosing quote, so the getUntil flag
                // is chosen by the attribute's quote character, double (34) or single (39). Any
                // other quote raises EXMLDOMSyntax.
                if ((fParentNode != null) && (fParentNode instanceof TElXMLDOMAttr))
                    if (((TElXMLDOMAttr) fParentNode).getQuote() == (char) 34)
                        data = parser().getUntil(262144);
                    else if (((TElXMLDOMAttr) fParentNode).getQuote() == (char) 39)
                        data = parser().getUntil(524288);
                    else
                        throw new EXMLDOMSyntax(725053, "TElXMLDOMCharacterData: invalid attribute quote");
                else
                    data = parser().getUntil(131072);
                // Empty text returns false and leaves fNodeValue, fLoaded and fLenInStream as they
                // were.
                if (data != null && data.length() != 0) {
                    fNodeValue = data;
                    fLenInStream = (int) (parser().getLastPos() - fPosInStream);
                    fLoaded = true;
                    return true;
                } else
                    return false;
            } else {
                // Skip path: the same terminators apply, but only the extent in the stream is
                // kept. fLoaded becomes false so a later reload can fetch the text.
                if ((fParentNode != null) && (fParentNode instanceof TElXMLDOMAttr))
                    if (((TElXMLDOMAttr) fParentNode).getQuote() == (char) 34)
                        parser().getUntilSkip(262144);
                    else if (((TElXMLDOMAttr) fParentNode).getQuote() == (char) 39)
                        parser().getUntilSkip(524288);
                    else
                        throw new EXMLDOMSyntax(725053, "TElXMLDOMCharacterData: invalid attribute quote");
                else
                    parser().getUntilSkip(131072);
                fLenInStream = (int) (parser().getLastPos() - fPosInStream);

                fLoaded = false;
                if (fLenInStream > 0)
                    return true;
                else
                    return false;
            }
        }
        finally {
            {
                final String[] ra = new String[1];
                ArrayHelper.initStrings(ra, 0);
                ra[0] = data;
                SBUtils.releaseString(ra);
            };
        }
    }

    public final void replaceData(int offset, int count, String data) {
        // Deletes, then inserts at the same offset. For "abcdef", replaceData(1, 2, "XY") first
        // gives "adef", then "aXYdef".
        deleteData(offset, count);
        insertData(offset, data);
    }

    public void setNodeValue(String nodeValue) {
        fNodeValue = nodeValue;
    }

    public final String substringData(int offset, int count) {
        if (getLength() < offset)
            throw new EXMLDOMIndexSize(725054, "CharacterData.SubstringData");

        // offset + 1 is the 1-based start and count is the length, so substringData(1, 2) on
        // "abcdef" yields "bc".
        return SBStrUtils.stringSubstring(fNodeValue, (offset + 1), count);
    }

    public void unloadData(short mode) {
        super.unloadData(mode);
        // The text is dropped only when every bit of the subclass's delay-load type is set in
        // mode. A comment uses 2, so mode 3 unloads it and mode 1 does not.
        if ((short) ((short) mode & getDelayLoadModeType()) == getDelayLoadModeType()) {
            fNodeValue = "";
            fLoaded = false;
        }
    }
}
