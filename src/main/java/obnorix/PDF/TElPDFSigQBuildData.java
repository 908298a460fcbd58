/*
 * Adds an optional Preview boolean to the base build data, tracked by a companion flag so every
 * override treats an unset value as absent. Each override runs the base behaviour first, then
 * handles Preview.
 */
package obnorix.PDF;

/**
 * The SigQ entry of Prop_Build; it adds the Preview flag, which counts only once it is set.
 */
public class TElPDFSigQBuildData extends TElPDFBuildData {

    protected boolean FPreview;
    /**
     * Separates an explicit false from a value that was never set.
     */
    protected boolean FPreviewIsSet;

    public boolean getPreview() { return FPreview; }
    public void setPreview(boolean value) { FPreview = value; FPreviewIsSet = true; }
    public boolean getPreviewIsSet() { return FPreviewIsSet; }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && !FPreviewIsSet;
    }

    @Override
    public void clear() {
        super.clear();
        FPreview = FPreviewIsSet = false;
    }

    @Override
    public void assign(TElPDFBuildData source) {
        super.assign(source);
        // A source of the base type copies only base fields, leaving Preview as it was.
        if (source instanceof TElPDFSigQBuildData) {
            FPreview = ((TElPDFSigQBuildData) source).FPreview;
            FPreviewIsSet = ((TElPDFSigQBuildData) source).FPreviewIsSet;
        }
    }

    @Override
    public void loadFromDict(TElPDFDictionary dict) {
        super.loadFromDict(dict);
        // Absent or non-boolean entries leave both Preview fields unchanged here.
        if (dict.getItemByName("Preview") instanceof TElPDFBoolean)
            setPreview(SBPDFCore.getBooleanObjectFromDictionary(dict, "Preview", false, false));
    }

    @Override
    public TElPDFDictionary createDict(TElPDFFile file) {
        TElPDFDictionary dict = super.createDict(file);
        // Unset writes no entry, even though FPreview then defaults to false.
        if (FPreviewIsSet)
            SBPDFCore.addBooleanObjectToDictionary(dict, "Preview", FPreview);
        return dict;
    }
}
