/*
 * Holds the four build-data parts of a signature and moves them between a PDF dictionary and these
 * objects. Loading and writing walk the parts in one fixed order (Filter, PubSec, App, SigQ),
 * pairing each part with its key by array index. The part objects are made with the instance and
 * are refilled in place by loading, clearing and copying rather than replaced.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

/**
 * A signature's Prop_Build dictionary: the build data of the signature handler (Filter), the
 * public-key security handler (PubSec), the application (App) and the signature quality (SigQ).
 * Only non-empty entries are written.
 */
public class TElPDFBuildProperties extends DestructibleObject {

    protected TElPDFBuildData FFilter = new TElPDFBuildData();
    protected TElPDFBuildData FPubSec = new TElPDFBuildData();
    protected TElPDFApplicationBuildData FApplication = new TElPDFApplicationBuildData();
    protected TElPDFSigQBuildData FSigQ = new TElPDFSigQBuildData();

    public TElPDFBuildData getFilter() { return FFilter; }
    public TElPDFBuildData getPubSec() { return FPubSec; }
    public TElPDFApplicationBuildData getApplication() { return FApplication; }
    public TElPDFSigQBuildData getSigQ() { return FSigQ; }

    /**
     * True only when all four parts are empty; createDict then returns a dictionary with no
     * entries.
     */
    public boolean isEmpty() {
        return FFilter.isEmpty() && FPubSec.isEmpty() && FApplication.isEmpty() && FSigQ.isEmpty();
    }

    public void clear() {
        FFilter.clear();
        FPubSec.clear();
        FApplication.clear();
        FSigQ.clear();
    }

    /**
     * Fills dest's own part objects through assign, so dest keeps its objects and this instance is
     * left unchanged.
     */
    public void copyTo(TElPDFBuildProperties dest) {
        dest.FFilter.assign(FFilter);
        dest.FPubSec.assign(FPubSec);
        dest.FApplication.assign(FApplication);
        dest.FSigQ.assign(FSigQ);
    }

    /**
     * A part missing from dict clears the matching field, so no values from an earlier load
     * survive.
     */
    public void loadFromDict(TElPDFDictionary dict) {
        TElPDFDictionary[] parts = {
                SBPDFCore.getDictionaryObjectFromDictionary(dict, "Filter", false),
                SBPDFCore.getDictionaryObjectFromDictionary(dict, "PubSec", false),
                SBPDFCore.getDictionaryObjectFromDictionary(dict, "App", false),
                SBPDFCore.getDictionaryObjectFromDictionary(dict, "SigQ", false) };
        // The order must match parts, since the loop pairs them by index.
        TElPDFBuildData[] data = { FFilter, FPubSec, FApplication, FSigQ };
        for (int i = 0; i < data.length; i++) {
            if (parts[i] != null)
                data[i].loadFromDict(parts[i]);
            else
                data[i].clear();
        }
    }

    public TElPDFDictionary createDict(TElPDFDocument document) {
        TElPDFDictionary dict = new TElPDFDictionary(document.FPDFFile);
        // Key order must match data below, since both arrays are indexed by the same i.
        String[] keys = { "Filter", "PubSec", "App", "SigQ" };
        TElPDFBuildData[] data = { FFilter, FPubSec, FApplication, FSigQ };
        // Empty parts are left out, so an all-empty instance writes no entries.
        for (int i = 0; i < data.length; i++)
            if (!data[i].isEmpty())
                dict.add(keys[i], data[i].createDict(document.FPDFFile));
        return dict;
    }
}
