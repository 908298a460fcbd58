/*
 * Holds an issuer general name, a serial number and a list of attributes, and converts them to and
 * from an ASN.1 SEQUENCE in that order. loadFromTag fills the object from a three-field SEQUENCE
 * and builds every attribute as a generic TElACAttribute. saveToTag writes the issuer and serial,
 * and adds the attribute SEQUENCE only when the list is non-empty. The object owns the attributes
 * it holds: Destroy frees each one before freeing the list and the issuer.
 */
package obnorix.Base;

import obnorix.Base.TaggedFields;

public class TElACClearAttrs extends TSBBaseObject {
    protected ArrayList FAttrs = new ArrayList();
    protected TElGeneralName FACIssuer = new TElGeneralName();
    /**
     * Raw INTEGER content bytes, stored and written without interpretation.
     */
    protected byte[] FACSerial = SBUtils.emptyArray();

    public final void saveToTag(TElASN1ConstrainedTag tag) {
        TElASN1SimpleTag issuerTag =
                (TElASN1SimpleTag)TaggedFields.addTaggedField(tag, (byte) 48, false);
        this.FACIssuer.saveToTag(issuerTag);
        TElASN1SimpleTag serialTag = (TElASN1SimpleTag) tag.getField(tag.addField(false));
        serialTag.setTagId((byte) 2);
        serialTag.setContent(this.FACSerial);
        // With no attributes the inner SEQUENCE is left out, and the output has only two fields.
        if (this.FAttrs.getCount() > 0) {
            TElASN1ConstrainedTag attrsTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            attrsTag.setTagId((byte) 48);
            int i = this.FAttrs.getCount() - 1;
            int j = -1;
            if (i >= 0)
                do {
                    j++;
                    TElASN1ConstrainedTag attrTag =
                            (TElASN1ConstrainedTag) attrsTag.getField(attrsTag.addField(true));
                    ((TElACAttribute)this.FAttrs.getItem(j)).saveToTag(attrTag);
                } while (i > j);
        }
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        // Each held attribute is freed here, so an attribute passed to addAttributes is freed
        // along with this object.
        int i = this.FAttrs.getCount() - 1;
        int j = -1;
        if (i >= 0)
            do {
                j++;
                ((TElACAttribute)this.FAttrs.getItem(j)).Free();
            } while (i > j);
        Object[] holder1 = new Object[1];
        holder1[0] = this.FAttrs;
        SBUtils.freeAndNil(holder1);
        this.FAttrs = (ArrayList)holder1[0];
        Object[] holder2 = new Object[1];
        holder2[0] = this.FACIssuer;
        SBUtils.freeAndNil(holder2);
        this.FACIssuer = (TElGeneralName)holder2[0];
        super.Destroy();
    }

    public final int addAttributes(TElACAttribute attribute) {
        return FAttrs.add_2(attribute);
    }

    public TElGeneralName getACIssuer() {
        return FACIssuer;
    }

    public byte[] getACSerial() {
        return FACSerial;
    }

    public final TElACAttribute getAttribute(int index) {
        // Negative or past-the-end indexes return null instead of throwing.
        return (index < 0) || (this.FAttrs.getCount() <= index)
                ? null
                : (TElACAttribute)this.FAttrs.getItem(index);
    }

    public final int getAttributeCount() {
        return this.FAttrs.getCount();
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag) {
        if (!tag.checkType((byte) 48, true))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        // Exactly three fields are accepted: the issuer, the INTEGER serial and the attribute
        // SEQUENCE.
        if (tag.getCount() != 3)
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        TElASN1ConstrainedTag issuerTag = (TElASN1ConstrainedTag) tag.getField(0);
        this.FACIssuer.loadFromTag(issuerTag);
        TElASN1SimpleTag serialTag = (TElASN1SimpleTag) tag.getField(1);
        if (!serialTag.checkType((byte) 2, false))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        this.FACSerial = serialTag.getContent();
        TElASN1ConstrainedTag attrsTag = (TElASN1ConstrainedTag) tag.getField(2);
        if (!attrsTag.checkType((byte) 48, true))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        // Attributes are appended to whatever FAttrs already holds; an empty inner SEQUENCE adds
        // none.
        int i = attrsTag.getCount() - 1;
        int j = -1;
        if (i >= 0)
            do {
                j++;
                TElASN1ConstrainedTag attrTag = (TElASN1ConstrainedTag) attrsTag.getField(j);
                // Always the generic class, whatever the attribute's OID.
                TElACAttribute attribute = new TElACAttribute();
                try {
                    attribute.loadFromTag(attrTag);
                } catch (java.lang.Throwable e) {
                    // Only the attribute that failed is freed; attributes loaded earlier in the
                    // loop stay in FAttrs when the error propagates.
                    Object[] holder = new Object[1];
                    holder[0] = attribute;
                    SBUtils.freeAndNil(holder);
                    attribute = (TElACAttribute)holder[0];
                    throw e;
                }
                this.FAttrs.add_2(attribute);
            } while (i > j);
    }

    public final void removeAttribute(int index) {
        // Out-of-range indexes are ignored. The removed attribute leaves the list but is not freed
        // here.
        if ((index < 0) || (this.FAttrs.getCount() <= index))
            return;
        this.FAttrs.removeAt(index);
    }

    public void setACSerial(byte[] aCSerial) {
        this.FACSerial = aCSerial;
    }

}
