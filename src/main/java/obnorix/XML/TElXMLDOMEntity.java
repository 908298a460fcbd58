/*
 * Entity node holding a name plus public, system and notation identifiers as strings. Within this
 * class only the constructor and cloneNode assign them. Saving writes nothing and parseFromStream
 * always returns false, so the values stay as they were set.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public class TElXMLDOMEntity extends TElXMLDOMNode {
    protected String fNodeName;
    protected String fPublicID;
    protected String fSystemID;
    protected String fNotationName;

    public TElXMLDOMEntity(TElXMLDOMDocument document) {
        super(document);
        // Chained assignment: all four strings start as SBXMLDefs.EmptyXMLString.
        fPublicID = fNodeName = SBXMLDefs.EmptyXMLString;
        fSystemID = fNodeName;
        fNotationName = fNodeName;
    }

    public TElXMLDOMEntity() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    public void Destroy() {
        {
            // Each of the four strings goes through releaseString via a one-element array, and the
            // returned value is stored back before the base destructor runs.
            final String[] ra = new String[1];
            ArrayHelper.initStrings(ra, 0);
            ra[0] = fNodeName;
            SBUtils.releaseString(ra);
            fNodeName = ra[0];
        };
        {
            final String[] ra2 = new String[1];
            ArrayHelper.initStrings(ra2, 0);
            ra2[0] = fPublicID;
            SBUtils.releaseString(ra2);
            fPublicID = ra2[0];
        };
        {
            final String[] ra3 = new String[1];
            ArrayHelper.initStrings(ra3, 0);
            ra3[0] = fSystemID;
            SBUtils.releaseString(ra3);
            fSystemID = ra3[0];
        };
        {
            final String[] ra4 = new String[1];
            ArrayHelper.initStrings(ra4, 0);
            ra4[0] = fNotationName;
            SBUtils.releaseString(ra4);
            fNotationName = ra4[0];
        };

        super.Destroy();
    }

    public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument ownerDocument) {
        // Copies all four strings into a new entity owned by the target document. The deep flag is
        // not read.
        TElXMLDOMEntity result = new TElXMLDOMEntity(ownerDocument);
        result.fNodeName = fNodeName;
        result.fPublicID = fPublicID;
        result.fSystemID = fSystemID;
        result.fNotationName = fNotationName;

        return result;
    }

    public String getLocalName() {
        return fNodeName;
    }

    public int getNodeType() {
        //ENTITY_NODE = 6;
        return 6;
    }

    public String getNotationName() {
        return fNotationName;
    }

    public String getPublicID() {
        return fPublicID;
    }

    public String getSystemID() {
        return fSystemID;
    }

    public void internalSaveToStream(short mode) {
    }

    public boolean parseFromStream(short options, boolean useSaved) {
        boolean result = false;

        return result;
    }
}
