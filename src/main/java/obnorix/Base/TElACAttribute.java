/*
 * Models one attribute certificate attribute as an OID plus a list of encoded values, and moves it
 * to and from an ASN.1 SEQUENCE holding the OID and a SET of values. Values stay opaque:
 * loadFromTag stores the full encoding of each SET member, and saveToTag writes those bytes back
 * without adding a header. createInstance picks a subclass from the OID. extractOID reads that OID
 * from an encoded attribute with the same checks loadFromTag applies, so its result can drive
 * createInstance before any values are loaded.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import obnorix.Base.TaggedFields;

/**
 * Implements a generic Attribute Certificate attribute. Please review
 * the extensions of this class for native attribute types.
 */
public class TElACAttribute extends TSBBaseObject {
    /**
     * Raw OID content bytes, without tag or length.
     */
    protected byte[] FType = SBUtils.emptyArray();
    /**
     * Each entry is one complete encoded value, header included, as produced by saveToBuffer in
     * loadFromTag.
     */
    protected TElByteArrayList FValues = new TElByteArrayList();

    public void saveToTag(TElASN1ConstrainedTag tag) {
        // An attribute with no values cannot be written, because the SET needs at least one
        // member; loadFromTag enforces the same rule.
        if (this.FValues.getCount() == 0)
            throw new EElAttrCertificateError(37378, "Mandatory certificate field is missing");
        TElASN1SimpleTag typeTag = (TElASN1SimpleTag)TaggedFields.addTaggedField(tag, (byte) 48, false);
        // The field returned by addTaggedField becomes the OBJECT IDENTIFIER holding FType.
        typeTag.setTagId((byte) 6);
        typeTag.setContent(this.FType);
        TElASN1ConstrainedTag valuesTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
        // Tag 49 is the SET that wraps the values.
        valuesTag.setTagId((byte) 49);
        int i = this.FValues.getCount() - 1;
        int j = -1;
        if (i >= 0)
            do {
                j++;
                TElASN1SimpleTag valueTag = (TElASN1SimpleTag) valuesTag.getField(valuesTag.addField(false));
                // The stored bytes already carry their own tag and length, so no header is added
                // around them.
                valueTag.setWriteHeader(false);
                valueTag.setContent((byte[]) this.FValues.getItem(j));
            } while (i > j);
    }

    public static TElACAttribute createInstance(byte[] type) {
        // Compares the OID by content against six known types; any other OID yields a plain
        // TElACAttribute.
        if (SBBufferUtils.compareContent(type, SBAttrCert.SB_OID_AC_AUTHENTICATION_INFO))
            return (TElACAttribute) new TElACAuthenticationInfoAttribute();
        else if (SBBufferUtils.compareContent(type, SBAttrCert.SB_OID_AC_ACCESS_IDENTITY))
            return (TElACAttribute) new TElACAccessIndentityAttribute();
        else if (SBBufferUtils.compareContent(type, SBAttrCert.SB_OID_AC_CHARGING_IDENTITY))
            return (TElACAttribute) new TElACChargingIdentityAttribute();
        else if (SBBufferUtils.compareContent(type, SBAttrCert.SB_OID_AC_GROUP))
            return (TElACAttribute) new TElACGroupAttribute();
        else if (SBBufferUtils.compareContent(type, SBAttrCert.SB_OID_AC_AT_ROLE))
            return (TElACAttribute) new TElACRoleAttribute();
        else if (SBBufferUtils.compareContent(type, SBAttrCert.SB_OID_AC_AT_CLEARANCE))
            return (TElACAttribute) new TElACClearanceAttribute();
        else
            return (TElACAttribute) new TElACAttribute();
    }

    public static byte[] extractOID(TElASN1ConstrainedTag tag) {
        if (!tag.checkType((byte) 48, true))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        // An attribute must have exactly two fields, the OID and the value SET.
        if (tag.getCount() != 2)
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        TElASN1SimpleTag typeTag = (TElASN1SimpleTag) tag.getField(0);
        if (!typeTag.checkType((byte) 6, false))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        return typeTag.getContent();
    }

    @Override
    public void Destroy() {
        Object[] holder = new Object[1];
        holder[0] = this.FValues;
        SBUtils.freeAndNil(holder);
        this.FValues = (TElByteArrayList)holder[0];
        // FType goes through the same one-slot pattern, using releaseArray because it is a byte
        // array.
        byte[][] typeHolder = new byte[1][];
        ArrayHelper.initElement(typeHolder, 0);
        typeHolder[0] = this.FType;
        SBUtils.releaseArray(typeHolder);
        this.FType = typeHolder[0];
        super.Destroy();
    }

    public byte[] getAType() {
        return FType;
    }

    public TElByteArrayList getValues() {
        return FValues;
    }

    public void loadFromTag(TElASN1ConstrainedTag tag) {
        byte[] value = new byte[0];
        if (!tag.checkType((byte) 48, true))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        if (tag.getCount() != 2)
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        TElASN1SimpleTag typeTag = (TElASN1SimpleTag) tag.getField(0);
        if (!typeTag.checkType((byte) 6, false))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        // FType is replaced here, before the value checks, so a later failure leaves the new OID
        // in place.
        this.FType = typeTag.getContent();
        TElASN1ConstrainedTag valuesTag = (TElASN1ConstrainedTag) tag.getField(1);
        // The second field must be a non-empty SET. Values are appended to FValues without
        // clearing it first.
        if (((valuesTag.getTagId() & 0xFF) !=  49) || (valuesTag.getCount() == 0))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        int i = valuesTag.getCount() - 1;
        int j = -1;
        if (i >= 0)
            do {
                j++;
                // First pass reports the encoded size, second pass encodes into a buffer of that size
                byte[][] buffer = new byte[1][];
                ArrayHelper.initElement(buffer, 0);
                buffer[0] = value;
                int[] size = new int[1];
                int[] requiredSize = new int[1];
                valuesTag.getField(j).saveToBuffer(buffer, 0, requiredSize);
                byte[] oldBuffer = buffer[0];
                byte[] sizedBuffer = new byte[requiredSize[0]];
                size[0] = sizedBuffer.length;
                byte[] resizedBuffer = (byte[]) ArrayHelper.resizeArray(oldBuffer, sizedBuffer, false, true);
                byte[][] encodeBuffer = new byte[1][];
                ArrayHelper.initElement(encodeBuffer, 0);
                encodeBuffer[0] = resizedBuffer;
                valuesTag.getField(j).saveToBuffer(encodeBuffer, 0, size);
                // size holds the byte count the second pass wrote, and the array is trimmed to
                // that length before being stored.
                value = (byte[]) ArrayHelper.resizeArray(encodeBuffer[0], new byte[size[0]], false, true);
                this.FValues.add(value);
            } while (i > j);
    }

    public void setAType(byte[] aType) {
        this.FType = aType;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

}
