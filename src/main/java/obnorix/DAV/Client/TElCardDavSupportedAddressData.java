/*
 * Pair of strings, a content type and a version, describing one supported address-data format.
 * Both start empty and have only getters here. Destroy releases each string through a one-element
 * box and writes the result back before the base cleanup runs.
 */
package obnorix.DAV.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElCardDavSupportedAddressData extends DestructibleObject {
    protected String FContentType;
    protected String FVersion;

    public TElCardDavSupportedAddressData() {
        super();
        FContentType = SBStrUtils.EmptyString;
        FVersion = SBStrUtils.EmptyString;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            // The box lets releaseString replace the reference; the field takes whatever the box
            // holds afterwards.
            final String[] value = new String[1];
            ArrayHelper.fillEmpty(value, 0);
            value[0] = FContentType;
            SBUtils.releaseString(value);
            FContentType = value[0];
        }
        {
            final String[] value = new String[1];
            ArrayHelper.fillEmpty(value, 0);
            value[0] = FVersion;
            SBUtils.releaseString(value);
            FVersion = value[0];
        }
        super.Destroy();
    }

    public String getContentType() {
        return FContentType;
    }

    public String getVersion() {
        return FVersion;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
