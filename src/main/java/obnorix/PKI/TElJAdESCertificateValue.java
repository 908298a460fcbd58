/*
 * Holds a certificate in up to two owned parts, one under x509Cert and one under otherCert, and
 * converts them to and from a JSON object. Each part loads, saves and clears itself; this class
 * decides which keys are present.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESCertificateValue extends TElJAdESBaseObject {
    TElJAdESPKIObject FX509Cert = new TElJAdESPKIObject();
    TElJAdESPKIObject FOtherCert = new TElJAdESPKIObject();

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            // Each part is freed through a one-element holder so freeAndNil can clear the
            // reference, which is then copied back into the field.
            Object[] holder = new Object[1];
            holder[0] = FX509Cert;
            SBUtils.freeAndNil(holder);
            FX509Cert = (TElJAdESPKIObject) holder[0];
        }
        {
            Object[] holder = new Object[1];
            holder[0] = FOtherCert;
            SBUtils.freeAndNil(holder);
            FOtherCert = (TElJAdESPKIObject) holder[0];
        }
        super.Destroy();
    }

    @Override
    public void clear() {
        FX509Cert.clear();
        FOtherCert.clear();
    }

    public TElJAdESPKIObject getOtherCert() {
        return FOtherCert;
    }

    public TElJAdESPKIObject getX509Cert() {
        return FX509Cert;
    }

    @Override
    public boolean isEmpty() {
        // Counts as empty only when both parts are empty.
        return (FX509Cert.isEmpty()) && (FOtherCert.isEmpty());
    }

    @Override
    public void loadFromJSON(TElJsonObject json, short version) {
        TElJsonObject subItem;
        // Parts are cleared first, so a key missing from the JSON leaves that part empty.
        clear();
        if (json == null) {
            throw new EElJAdESError(738565, "No JSON object available.");
        }
        subItem = json.getObjectIfExists((String) "x509Cert");
        if (subItem != null) {
            FX509Cert.loadFromJSON(subItem, version);
        }
        subItem = json.getObjectIfExists((String) "otherCert");
        if (subItem != null) {
            FOtherCert.loadFromJSON(subItem, version);
        }
    }

    @Override
    public TElJsonObject saveToJSON(short version) {
        TElJsonObject result = new TElJsonObject();
        // The key of an empty part is left out, so an object with both parts empty saves as an
        // empty JSON object.
        if (!FX509Cert.isEmpty()) {
            result.setValue((String) "x509Cert", FX509Cert.saveToJSON(version));
        }
        if (!FOtherCert.isEmpty()) {
            result.setValue((String) "otherCert", FOtherCert.saveToJSON(version));
        }
        return result;
    }
}
