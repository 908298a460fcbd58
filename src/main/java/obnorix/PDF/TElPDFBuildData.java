/*
 * Holds one build data dictionary's values and converts them both ways: loadFromDict fills the
 * fields from a PDF dictionary, and createDict builds a new one from them, while isEmpty, clear
 * and assign cover the same fields. Zero, the empty date and an empty list mean absent, and each
 * boolean has an IsSet flag that its setter raises and clear lowers.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

/**
 * One build data dictionary of a signature's Prop_Build entry (Filter, PubSec, App or SigQ): the
 * software that made the signature. The flags count as set only once they are given a value, so
 * an unset flag is neither written nor read back as false.
 */
public class TElPDFBuildData extends DestructibleObject {

    protected String FModuleName = "";
    protected Date FBuildDate = SBDateUtils.emptyDateTime();
    protected int FRevisionNumber;
    protected boolean FPreRelease;
    /**
     * IsSet flags separate a false that was given from one never given; the value getters cannot
     * tell the two apart.
     */
    protected boolean FPreReleaseIsSet;
    /**
     * Created once per object; clear and assign change its contents, and getOSes hands out this
     * same list, so names added through it are written by createDict.
     */
    protected TElStringList FOSes = new TElStringList();
    protected boolean FNonEmbeddedFontsNoWarn;
    protected boolean FNonEmbeddedFontsNoWarnIsSet;
    protected boolean FTrustedMode;
    protected boolean FTrustedModeIsSet;
    protected int FMinimumVersionNumber;

    public String getModuleName() { return FModuleName; }
    public void setModuleName(String value) { FModuleName = value == null ? "" : value; }
    public Date getBuildDate() { return FBuildDate; }
    public void setBuildDate(Date value) { FBuildDate = value == null ? SBDateUtils.emptyDateTime() : value; }
    public int getRevisionNumber() { return FRevisionNumber; }
    public void setRevisionNumber(int value) { FRevisionNumber = value; }
    public boolean getPreRelease() { return FPreRelease; }
    /**
     * Setting a flag also marks it set, so even setPreRelease(false) makes createDict write
     * PreRelease false and makes isEmpty return false.
     */
    public void setPreRelease(boolean value) { FPreRelease = value; FPreReleaseIsSet = true; }
    public boolean getPreReleaseIsSet() { return FPreReleaseIsSet; }
    public TElStringList getOSes() { return FOSes; }
    public boolean getNonEmbeddedFontsNoWarn() { return FNonEmbeddedFontsNoWarn; }
    public void setNonEmbeddedFontsNoWarn(boolean value) { FNonEmbeddedFontsNoWarn = value; FNonEmbeddedFontsNoWarnIsSet = true; }
    public boolean getNonEmbeddedFontsNoWarnIsSet() { return FNonEmbeddedFontsNoWarnIsSet; }
    public boolean getTrustedMode() { return FTrustedMode; }
    public void setTrustedMode(boolean value) { FTrustedMode = value; FTrustedModeIsSet = true; }
    public boolean getTrustedModeIsSet() { return FTrustedModeIsSet; }
    public int getMinimumVersionNumber() { return FMinimumVersionNumber; }
    public void setMinimumVersionNumber(int value) { FMinimumVersionNumber = value; }

    public boolean isEmpty() {
        // True exactly when createDict would write nothing but an empty Name; a flag set to false
        // still counts as content.
        return (FModuleName == null || FModuleName.length() == 0) && SBDateUtils.isEmptyDateTime(FBuildDate)
                && FRevisionNumber == 0 && !FPreReleaseIsSet && FOSes.getCount() == 0
                && !FNonEmbeddedFontsNoWarnIsSet && !FTrustedModeIsSet && FMinimumVersionNumber == 0;
    }

    public void clear() {
        FModuleName = "";
        FBuildDate = SBDateUtils.emptyDateTime();
        FRevisionNumber = 0;
        // Each value is reset together with its IsSet flag, which gives the same state a new
        // object starts in.
        FPreRelease = FPreReleaseIsSet = false;
        FOSes.clear();
        FNonEmbeddedFontsNoWarn = FNonEmbeddedFontsNoWarnIsSet = false;
        FTrustedMode = FTrustedModeIsSet = false;
        FMinimumVersionNumber = 0;
    }

    public void assign(TElPDFBuildData source) {
        // Copies field by field; the Date reference is shared with the source, while the OS names
        // go into this object's own list.
        FModuleName = source.FModuleName;
        FBuildDate = source.FBuildDate;
        FRevisionNumber = source.FRevisionNumber;
        FPreRelease = source.FPreRelease;
        FPreReleaseIsSet = source.FPreReleaseIsSet;
        FOSes.assign(source.FOSes);
        FNonEmbeddedFontsNoWarn = source.FNonEmbeddedFontsNoWarn;
        FNonEmbeddedFontsNoWarnIsSet = source.FNonEmbeddedFontsNoWarnIsSet;
        FTrustedMode = source.FTrustedMode;
        FTrustedModeIsSet = source.FTrustedModeIsSet;
        FMinimumVersionNumber = source.FMinimumVersionNumber;
    }

    /**
     * Reads the keys that are present; a missing key leaves its value cleared.
     */
    public void loadFromDict(TElPDFDictionary dict) {
        clear();
        FModuleName = SBPDFCore.getNameObjectFromDictionary(dict, "Name", "", false);
        byte[] date = SBPDFCore.getStringObjectFromDictionary(dict, "Date", false);
        // A missing or zero-length Date string leaves the empty date that clear set.
        if (date != null && date.length > 0)
            FBuildDate = SBPDFCore.decodePDFDate(SBUtils.stringOfBytes(date));
        // R and V fall back to 0 when absent, the same value that means absent on writing.
        FRevisionNumber = SBPDFCore.getIntObjectFromDictionary(dict, "R", 0, false);
        // Only a real boolean entry is read, and through the setter so its IsSet flag is raised;
        // other entries leave the flag down.
        if (dict.getItemByName("PreRelease") instanceof TElPDFBoolean)
            setPreRelease(SBPDFCore.getBooleanObjectFromDictionary(dict, "PreRelease", false, false));
        TElPDFArray oses = SBPDFCore.getArrayObjectFromDictionary(dict, "OS", false);
        if (oses != null)
            for (int i = 0; i < oses.getCount(); i++)
                if (oses.getItem(i) instanceof TElPDFName)
                    FOSes.add(((TElPDFName) oses.getItem(i)).getName());
        if (dict.getItemByName("NonEFontNoWarn") instanceof TElPDFBoolean)
            setNonEmbeddedFontsNoWarn(SBPDFCore.getBooleanObjectFromDictionary(dict, "NonEFontNoWarn", false, false));
        if (dict.getItemByName("TrustedMode") instanceof TElPDFBoolean)
            setTrustedMode(SBPDFCore.getBooleanObjectFromDictionary(dict, "TrustedMode", false, false));
        FMinimumVersionNumber = SBPDFCore.getIntObjectFromDictionary(dict, "V", 0, false);
    }

    /**
     * Writes the name always, and the other keys only when they hold a value.
     */
    public TElPDFDictionary createDict(TElPDFFile file) {
        TElPDFDictionary dict = new TElPDFDictionary(file);
        SBPDFCore.addNameObjectToDictionary(dict, "Name", FModuleName);
        // The build date goes out as a PDF date string made by encodePDFDate.
        if (!SBDateUtils.isEmptyDateTime(FBuildDate))
            SBPDFCore.addStringObjectToDictionary(dict, "Date", SBUtils.bytesOfString(SBPDFCore.encodePDFDate(FBuildDate)), TPDFStringEncoding.seBinary);
        // A revision of 0 is left out and so loads back as 0, which keeps the round trip stable.
        if (FRevisionNumber != 0)
            SBPDFCore.addIntObjectToDictionary(dict, "R", FRevisionNumber);
        if (FPreReleaseIsSet)
            SBPDFCore.addBooleanObjectToDictionary(dict, "PreRelease", FPreRelease);
        // The OS names become an array of PDF names, added only when there is at least one.
        if (FOSes.getCount() > 0) {
            TElPDFArray oses = new TElPDFArray(file);
            for (int i = 0; i < FOSes.getCount(); i++)
                SBPDFCore.addNameObjectToArray(oses, FOSes.getString(i));
            dict.add("OS", oses);
        }
        if (FNonEmbeddedFontsNoWarnIsSet)
            SBPDFCore.addBooleanObjectToDictionary(dict, "NonEFontNoWarn", FNonEmbeddedFontsNoWarn);
        if (FTrustedModeIsSet)
            SBPDFCore.addBooleanObjectToDictionary(dict, "TrustedMode", FTrustedMode);
        if (FMinimumVersionNumber != 0)
            SBPDFCore.addIntObjectToDictionary(dict, "V", FMinimumVersionNumber);
        return dict;
    }
}
