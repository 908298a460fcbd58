/*
 * Holds the values of a legal content attestation as plain fields: twenty int counters, two
 * boolean flags and an attestation string. Each has a getter and a setter that store and return
 * the value unchanged. Nothing here computes or validates the numbers, and the constructor is the
 * only place defaults are chosen.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFLegalContentAttestation extends DestructibleObject
{
    /**
     * Every int field starts at -1 from the constructor. That value differs from any count of 0 or
     * more, so an unset field stays distinguishable from one explicitly set to 0.
     */
    protected int FJavascriptActions;
    protected int FLaunchActions;
    protected int FURIActions;
    protected int FMovieActions;
    protected int FSoundActions;
    protected int FHideAnnotationActions;
    protected int FGoToRemoteActions;
    protected int FAlternateImages;
    protected int FExternalStreams;
    protected int FTrueTypeFonts;
    protected int FExternalRefXObjects;
    protected int FExternalOPIDicts;
    protected int FNonEmbeddedFonts;
    protected int FDevDepGSOP;
    protected int FDevDepGSHT;
    protected int FDevDepGSTR;
    protected int FDevDepGSUCR;
    protected int FDevDepGSBG;
    protected int FDevDepGSFL;
    protected int FAnnotations;
    /**
     * Both booleans are left out of the constructor and start false by the Java default, unlike
     * the counters.
     */
    protected boolean FOptionalContent;
    /**
     * Starts as the library's empty string rather than null. setAttestation stores whatever it is
     * given, and Destroy passes that value to releaseString.
     */
    protected String FAttestation;
    protected boolean FInclude;

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * All twenty counters are set to -1 here. A new counter field must be added to this list too,
     * or it starts at 0 and reads as a genuine zero.
     */
    public TElPDFLegalContentAttestation()
    {
        super();
        FJavascriptActions = -1;
        FLaunchActions = -1;
        FURIActions = -1;
        FMovieActions = -1;
        FSoundActions = -1;
        FHideAnnotationActions = -1;
        FGoToRemoteActions = -1;
        FAlternateImages = -1;
        FExternalStreams = -1;
        FTrueTypeFonts = -1;
        FExternalRefXObjects = -1;
        FExternalOPIDicts = -1;
        FNonEmbeddedFonts = -1;
        FDevDepGSOP = -1;
        FDevDepGSHT = -1;
        FDevDepGSTR = -1;
        FDevDepGSUCR = -1;
        FDevDepGSBG = -1;
        FDevDepGSFL = -1;
        FAnnotations = -1;
        FAttestation = SBStrUtils.EmptyString;
    }

    @Override
    public void Destroy()
    {
        {
            // The string goes to the helper in a one-element array, and the field takes back
            // whatever the helper leaves before the base class Destroy runs.
            String[] tempVar = new String[1];
            ArrayHelper.initStringArray(tempVar, 0);
            tempVar[0] = FAttestation;
            SBUtils.releaseString(tempVar);
            FAttestation = tempVar[0];
        }

        super.Destroy();
    }

    public int getAlternateImages()
    {
        return FAlternateImages;
    }

    /**
     * Getters return the stored value as is, so -1 comes back for any counter that was never set.
     */
    public int getAnnotations()
    {
        return FAnnotations;
    }

    public String getAttestation()
    {
        return FAttestation;
    }

    public int getDevDepGSBG()
    {
        return FDevDepGSBG;
    }

    public int getDevDepGSFL()
    {
        return FDevDepGSFL;
    }

    public int getDevDepGSHT()
    {
        return FDevDepGSHT;
    }

    public int getDevDepGSOP()
    {
        return FDevDepGSOP;
    }

    public int getDevDepGSTR()
    {
        return FDevDepGSTR;
    }

    public int getDevDepGSUCR()
    {
        return FDevDepGSUCR;
    }

    public int getExternalOPIDicts()
    {
        return FExternalOPIDicts;
    }

    public int getExternalRefXObjects()
    {
        return FExternalRefXObjects;
    }

    public int getExternalStreams()
    {
        return FExternalStreams;
    }

    public int getGoToRemoteActions()
    {
        return FGoToRemoteActions;
    }

    public int getHideAnnotationActions()
    {
        return FHideAnnotationActions;
    }

    public boolean getInclude()
    {
        return FInclude;
    }

    public int getJavascriptActions()
    {
        return FJavascriptActions;
    }

    public int getLaunchActions()
    {
        return FLaunchActions;
    }

    public int getMovieActions()
    {
        return FMovieActions;
    }

    public int getNonEmbeddedFonts()
    {
        return FNonEmbeddedFonts;
    }

    public boolean getOptionalContent()
    {
        return FOptionalContent;
    }

    public int getSoundActions()
    {
        return FSoundActions;
    }

    public int getTrueTypeFonts()
    {
        return FTrueTypeFonts;
    }

    public int getURIActions()
    {
        return FURIActions;
    }

    /**
     * Setters accept any int without a range check. Storing -1 returns a counter to its unset
     * state, and values below -1 are kept as given.
     */
    public void setAlternateImages(int value)
    {
        FAlternateImages = value;
    }

    public void setAnnotations(int value)
    {
        FAnnotations = value;
    }

    public void setAttestation(String value)
    {
        FAttestation = value;
    }

    public void setDevDepGSBG(int value)
    {
        FDevDepGSBG = value;
    }

    public void setDevDepGSFL(int value)
    {
        FDevDepGSFL = value;
    }

    public void setDevDepGSHT(int value)
    {
        FDevDepGSHT = value;
    }

    public void setDevDepGSOP(int value)
    {
        FDevDepGSOP = value;
    }

    public void setDevDepGSTR(int value)
    {
        FDevDepGSTR = value;
    }

    public void setDevDepGSUCR(int value)
    {
        FDevDepGSUCR = value;
    }

    public void setExternalOPIDicts(int value)
    {
        FExternalOPIDicts = value;
    }

    public void setExternalRefXObjects(int value)
    {
        FExternalRefXObjects = value;
    }

    public void setExternalStreams(int value)
    {
        FExternalStreams = value;
    }

    public void setGoToRemoteActions(int value)
    {
        FGoToRemoteActions = value;
    }

    public void setHideAnnotationActions(int value)
    {
        FHideAnnotationActions = value;
    }

    /**
     * FInclude and FOptionalContent are independent flags; setting either has no effect on the
     * counters or the attestation text.
     */
    public void setInclude(boolean value)
    {
        FInclude = value;
    }

    public void setJavascriptActions(int value)
    {
        FJavascriptActions = value;
    }

    public void setLaunchActions(int value)
    {
        FLaunchActions = value;
    }

    public void setMovieActions(int value)
    {
        FMovieActions = value;
    }

    public void setNonEmbeddedFonts(int value)
    {
        FNonEmbeddedFonts = value;
    }

    public void setOptionalContent(boolean value)
    {
        FOptionalContent = value;
    }

    public void setSoundActions(int value)
    {
        FSoundActions = value;
    }

    public void setTrueTypeFonts(int value)
    {
        FTrueTypeFonts = value;
    }

    public void setURIActions(int value)
    {
        FURIActions = value;
    }

    static
    {

        fpc_init_typed_consts_helper();
    }
}
