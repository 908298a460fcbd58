/*
 * Holds two owned parts, stored under the keys x509AttrCert and otherAttrCert, and converts them
 * to and from a JSON object. Loading, saving and clearing are passed on to each part; this class
 * only chooses which keys appear.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESCertifiedAttrs extends TElJAdESBaseObject {
    TElJAdESPKIObject FX509AttrCert = new TElJAdESPKIObject();
    TElJAdESPKIObject FOtherAttrCert = new TElJAdESPKIObject();

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            // Freeing goes through a one-element holder so freeAndNil can set the reference to
            // null, and the field takes the value back from the holder.
            Object[] holder = new Object[1];
            holder[0] = FX509AttrCert;
            SBUtils.freeAndNil(holder);
            FX509AttrCert = (TElJAdESPKIObject) holder[0];
        }
        {
            Object[] holder = new Object[1];
            holder[0] = FOtherAttrCert;
            SBUtils.freeAndNil(holder);
            FOtherAttrCert = (TElJAdESPKIObject) holder[0];
        }
        super.Destroy();
    }

    @Override
    public void clear() {
        FX509AttrCert.clear();
        FOtherAttrCert.clear();
    }

    public TElJAdESPKIObject getOtherAttrCert() {
        return FOtherAttrCert;
    }

    public TElJAdESPKIObject getX509AttrCert() {
        return FX509AttrCert;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when neither part holds data.
        return (FX509AttrCert.isEmpty()) && (FOtherAttrCert.isEmpty());
    }

    @Override
    public void loadFromJSON(TElJsonObject json, short version) {
        TElJsonObject subItem;
        // Both parts are cleared before reading, so a key absent from the JSON leaves its part
        // empty.
        clear();
        if (json == null) {
            throw new EElJAdESError(738565, "No JSON object available.");
        }
        subItem = json.getObjectIfExists((String) "x509AttrCert");
        if (subItem != null) {
            FX509AttrCert.loadFromJSON(subItem, version);
        }
        subItem = json.getObjectIfExists((String) "otherAttrCert");
        if (subItem != null) {
            FOtherAttrCert.loadFromJSON(subItem, version);
        }
    }

    @Override
    public TElJsonObject saveToJSON(short version) {
        TElJsonObject result = new TElJsonObject();
        // An empty part is skipped, so the result may be an empty JSON object.
        if (!FX509AttrCert.isEmpty()) {
            result.setValue((String) "x509AttrCert", FX509AttrCert.saveToJSON(version));
        }
        if (!FOtherAttrCert.isEmpty()) {
            result.setValue((String) "otherAttrCert", FOtherAttrCert.saveToJSON(version));
        }
        return result;
    }
}
