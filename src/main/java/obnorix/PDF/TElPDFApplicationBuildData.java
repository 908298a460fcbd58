/*
 * Adds a revision kept as text under REx to the base build data; each override runs the base step
 * first and then handles that one field.
 */
package obnorix.PDF;

/**
 * The App entry of Prop_Build; it adds the revision as text (REx).
 */
public class TElPDFApplicationBuildData extends TElPDFBuildData {

    protected String FRevisionNumberEx = "";

    public String getRevisionNumberEx() { return FRevisionNumberEx; }
    /**
     * Null becomes empty, so the length checks in isEmpty and createDict never meet null.
     */
    public void setRevisionNumberEx(String value) { FRevisionNumberEx = value == null ? "" : value; }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && FRevisionNumberEx.length() == 0;
    }

    @Override
    public void clear() {
        super.clear();
        FRevisionNumberEx = "";
    }

    @Override
    public void assign(TElPDFBuildData source) {
        super.assign(source);
        // A source of the plain base type leaves the current REx as it was.
        if (source instanceof TElPDFApplicationBuildData)
            FRevisionNumberEx = ((TElPDFApplicationBuildData) source).FRevisionNumberEx;
    }

    @Override
    public void loadFromDict(TElPDFDictionary dict) {
        super.loadFromDict(dict);
        // The base load calls clear, which reaches this class's override and resets REx before it
        // is read.
        FRevisionNumberEx = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(dict, "REx", false));
    }

    @Override
    public TElPDFDictionary createDict(TElPDFFile file) {
        TElPDFDictionary dict = super.createDict(file);
        if (FRevisionNumberEx.length() > 0)
            SBPDFCore.addStringObjectToDictionary(dict, "REx", SBPDFCore.encodeTextString(FRevisionNumberEx), TPDFStringEncoding.seBinary);
        return dict;
    }
}
