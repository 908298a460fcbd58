/*
 * Holds a CMS CRL identifier made of an issuer name, a UTCTime and a number, and converts it to
 * and from an ASN.1 SEQUENCE. loadFromTag first resets the fields with clear, then checks the
 * shape and reads the issuer, the time and an optional INTEGER. saveToTag appends the same parts
 * to a parent tag. The issuer object is created by the constructor and freed by Destroy.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.TaggedFields;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElRelativeDistinguishedName;

public class TElCMSCRLIdentifier extends DestructibleObject {
    protected TElRelativeDistinguishedName FIssuer;
    protected Date FTime;
    protected int FNumber;

    
    static  {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final void clear() {
        FIssuer.clear();
        // Resets the time to OLE automation date 0, the same value the constructor uses.
        FTime = SBDateUtils.dateTimeFromOADate(0);
        FNumber = 0;
    }

    @Override
    public void Destroy() {
        Object[] tempVar = new Object[1];
        tempVar[0] = FIssuer;
        SBUtils.freeAndNil(tempVar);
        FIssuer = (TElRelativeDistinguishedName)(tempVar[0]);
        super.Destroy();
    }

    public TElRelativeDistinguishedName getIssuer() {
        return FIssuer;
    }

    public int getNumber() {
        return FNumber;
    }

    public Date getTime() {
        return FTime;
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag) {
        clear();
        // Requires a SEQUENCE (48) with 2 or 3 fields, where the first is a constructed SEQUENCE
        // and the second is a UTCTime (23). A third field that is not an INTEGER is ignored, and
        // the number stays 0.
        if ((((int)tag.getTagId() & 0xFF) != 48) ||
                !((tag.getCount() >= 2) && (tag.getCount() <= 3)) ||
                (tag.getField(0).checkType((byte)48, true) == false) ||
                (tag.getField(1).checkType((byte)23, false) == false)) {
            throw new EElCMSError(9220, "Invalid CRL Identifier");
        }
        FIssuer.loadFromTag((TElASN1ConstrainedTag)tag.getField(0), false);
        FTime = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)tag.getField(1)).getContent()), false);
        if (tag.getCount() == 3)
            if (tag.getField(2).checkType((byte)2, false) == true) {
                FNumber = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)tag.getField(2)));
            }
    }

    public void setNumber(int value) {
        FNumber = value;
    }

    public void setTime(Date value) {
        FTime = value;
    }

    /**
     * Appends to tag without replacing its existing fields. Because the number defaults to 0 and
     * only negative values are skipped, the INTEGER is written even when no number was ever set.
     */
    public final void saveToTag(TElASN1ConstrainedTag tag) {
        TElASN1ConstrainedTag ct = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(tag, (byte)48, true);
        ct.setTagId((byte)48);
        FIssuer.saveToTag(ct);
        TElASN1SimpleTag st = (TElASN1SimpleTag)tag.getField(tag.addField(false));
        st.setTagId((byte)23);
        st.setContent(SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(FTime, false)));
        if ((FNumber >= 0)) {
            st = (TElASN1SimpleTag)tag.getField(tag.addField(false));
            st.setTagId((byte)2);
            SBASN1Tree.asn1WriteInteger(st, FNumber);
        }
    }

    public TElCMSCRLIdentifier() {
        super();
        FIssuer = new TElRelativeDistinguishedName();
        FTime = SBDateUtils.dateTimeFromOADate(0);
        FNumber = 0;
    }

}
