/*
 * Holds state shared by XML processors: a key name, key data and a crypto provider manager. The
 * owner passed to the constructor is not stored. Destroy releases the key name and drops the key
 * data reference without freeing it.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.SBXMLDefs;

public class TElXMLProcessor extends TSBBaseObject {
    protected String FKeyName;
    protected TElXMLKeyInfoData FKeyData;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLProcessor() {
        this(null);
    }

    public TElXMLProcessor(EventSender owner) {
        super();
        FKeyName = SBXMLDefs.EmptyXMLString;
        FKeyData = null;
        FCryptoProviderManager = null;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            String stringTempObj1[] = new String[1];
            ArrayHelper.setStringArrayLength(stringTempObj1, (int) (0));
            stringTempObj1[(int) (0)] = FKeyName;
            SBUtils.releaseString(stringTempObj1);
            FKeyName = stringTempObj1[(int) (0)];
        }
        // Only the reference is cleared; the key data object is not freed here.
        FKeyData = null;
        super.Destroy();
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
    }

    /**
     * The manager is stored by reference, and Destroy neither clears nor frees it.
     */
    public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
        FCryptoProviderManager = value;
    }
}
