/*
 * Holds the integer FPubMethod and an optional TElGeneralName FPubLocation, and converts them to
 * and from ASN.1. loadFromTag accepts a SEQUENCE of one or two fields whose first field is an
 * INTEGER, and raises EElCertificateRequestError for anything else. saveToTag writes the method as
 * an integer and adds a location field only when one is set. Destroy frees the location it holds.
 */
package obnorix.PKI;

import obnorix.Base.TaggedFields;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TSBBaseObject;

public class TElSinglePubInfo extends TSBBaseObject {

    int FPubMethod;

    TElGeneralName FPubLocation;

    public TElSinglePubInfo() {
        super();
        FPubMethod = 0;
        FPubLocation = null;
    }

    public final void saveToTag(TElASN1ConstrainedTag tag) {
        TElASN1SimpleTag tag1;

        // Adds a SEQUENCE field (tag 48, 0x30 in ASN.1) to tag, and the method integer is written
        // into that field.
        tag1 = (TElASN1SimpleTag) TaggedFields.addTaggedField(tag, (byte) 48, false);

        SBASN1Tree.asn1WriteInteger(tag1, FPubMethod);

        // The location becomes an extra field of tag only when FPubLocation is non-null.
        if (FPubLocation != null) {
            tag1 = (TElASN1SimpleTag) (tag.getField(tag.addField(false)));

            FPubLocation.saveToTag(tag1);
        }
    }

    @Override
    public void Destroy() {
        if (FPubLocation != null) {
            {
                Object[] dummy = {FPubLocation};
                SBUtils.freeAndNil(dummy);
                FPubLocation = (TElGeneralName) dummy[0];
            }
        }
        super.Destroy();
    }

    public final TElGeneralName getPubLocation() {
        return FPubLocation;
    }

    public final int getPubMethod() {
        return FPubMethod;
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag) {
        // Valid input is a SEQUENCE with one or two fields whose first field has the INTEGER tag
        // 2. Any other shape throws before anything is assigned.
        if (!tag.checkType((byte) 48, true) || (tag.getCount() < 1) || (tag.getCount() > 2) || !tag.getField(0).checkType((byte) 2, false)) {
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        }
        FPubMethod = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (tag.getField(0)));
        // A second field is parsed as a general name, and a false result from loadFromTag raises
        // the same error.
        if (tag.getCount() == 2) {
            FPubLocation = new TElGeneralName();
            if (!FPubLocation.loadFromTag(tag.getField(1))) {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }

        }
    }

    public final void setPubLocation(TElGeneralName value) {
        FPubLocation = value;
    }

    public final void setPubMethod(int value) {
        FPubMethod = value;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
