/*
 * Settings holder whose only logic is the Web SSO check and a state reset; Destroy releases the
 * two string fields through SBUtils.releaseString.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
* TElSAMLClientSettings serves as a container for SAML client settings:
* enabled state, profiles, state, protocol and IdP URL.
*/
public class TElSAMLClientSettings extends TSBBaseObject {

    protected boolean FEnabled = false;
    protected short FProfiles = 1;
    protected short FState = 1;
    /**
     * FProto has no initialiser, so it is null until setProto is called.
     */
    protected String FProto;
    protected String FIdPURL = SBStrUtils.EmptyString;

    static {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

    public TElSAMLClientSettings() {
        super();
    }

    @Override
    public void Destroy() {
        // Each string goes through a one-element array so releaseString can replace it; the field
        // is then set from the slot.
        String[] _TempArray = new String[1];
        ArrayHelper.initialize(_TempArray, 0);
        _TempArray[0] = FIdPURL;
        SBUtils.releaseString(_TempArray);
        FIdPURL = _TempArray[0];
        String[] _TempArray1 = new String[1];
        ArrayHelper.initialize(_TempArray1, 0);
        _TempArray1[0] = FProto;
        SBUtils.releaseString(_TempArray1);
        FProto = _TempArray1[0];
        super.Destroy();
    }

    public boolean getEnabled() {
        return FEnabled;
    }

    public String getIdPURL() {
        return FIdPURL;
    }

    public short getProfiles() {
        return FProfiles;
    }

    public String getProto() {
        return FProto;
    }

    public short getState() {
        return FState;
    }

    /**
     * True only when the settings are enabled and bit 0 of FProfiles is set. For FProfiles 3, 3 &
     * 1 = 1, so true; for 2 it is 0, so false. With the defaults (disabled, profiles 1) the result
     * is false.
     */
    public final boolean getWebSSOEnabled() {
        return (FEnabled && (short)(FProfiles & 1) > 0);
    }

    /**
     * Returns the state to its initial value 1 and leaves every other field untouched.
     */
    public final void reset() {
        FState = 1;
    }

    public void setEnabled(boolean value) {
        FEnabled = value;
    }

    public void setIdPURL(String value) {
        FIdPURL = value;
    }

    public void setProfiles(short value) {
        FProfiles = value;
    }

    public void setProto(String value) {
        FProto = value;
    }

    public void setState(short value) {
        FState = value;
    }

}
