/*
 * Holds one extension as an object identifier, a critical flag and a raw value, and writes them
 * into an ASN.1 constructed tag. The setters and saveToTag share the two byte-array fields, and
 * Destroy hands both arrays to a release helper at the end of the object's life.
 */
package obnorix.Base;

import obnorix.Base.TaggedFields;

public class TElCustomExtension extends TSBBaseObject {
    protected boolean FCritical;
    protected byte[] FOID;
    protected byte[] FValue;
    protected boolean FSaveDefaultASN1Tags;

    public TElCustomExtension() {
        super();
        FOID = new byte[0];
        FValue = new byte[0];
        FSaveDefaultASN1Tags = false;
    }

    /**
     * Writes up to three fields in order: the identifier, then the optional boolean, then the
     * value. ASN.1 universal tags 6, 1 and 4 are OBJECT IDENTIFIER, BOOLEAN and OCTET STRING.
     */
    public void saveToTag(TElASN1ConstrainedTag tag) {
        // The field returned by addTaggedField is cast to a simple tag and relabelled with the OID
        // tag id.
        TElASN1SimpleTag simpleTag = (TElASN1SimpleTag)
                TaggedFields.addTaggedField(tag, (byte) 48, false);
        simpleTag.setTagId((byte) 6);
        simpleTag.setContent(getOID());

        // The boolean field is omitted for a non-critical extension unless FSaveDefaultASN1Tags
        // asks for the default to be written out; when written, it holds the single byte 0 for
        // false or 255 for true.
        if ((getCritical()) || (FSaveDefaultASN1Tags)) {
            int[] lparams1 = new int[1];
            lparams1[0] = tag.addField(false);
            simpleTag = (TElASN1SimpleTag) tag.getField(lparams1[0]);
            simpleTag.setTagId((byte) 1);

            if (!getCritical()) {
                simpleTag.setContent(SBUtils.getByteArrayFromByte((byte) 0));
            } else {
                simpleTag.setContent(SBUtils.getByteArrayFromByte((byte) 255));
            }
        }

        int[] lparams1 = new int[1];
        lparams1[0] = tag.addField(false);
        simpleTag = (TElASN1SimpleTag) tag.getField(lparams1[0]);
        simpleTag.setTagId((byte) 4);
        simpleTag.setContent(SBUtils.cloneArray(getValue()));
    }

    public void clear() {
        FOID = new byte[0];
        FValue = new byte[0];
    }

    public boolean getCritical() {
        return FCritical;
    }

    public byte[] getOID() {
        return FOID;
    }

    public boolean getSaveDefaultASN1Tags() {
        return FSaveDefaultASN1Tags;
    }

    public byte[] getValue() {
        return FValue;
    }

    /**
     * Throws only for a critical extension; a non-critical one is silently accepted.
     */
    public final void raiseInvalidExtensionError() {
        if (getCritical()) {
            throw new EElCertificateError("Unrecognized critical certificate extension");
        }
    }

    public void setCritical(boolean value) {
        FCritical = value;
    }

    public void setOID(final byte[] value) {
        FOID = SBUtils.cloneArray(value);
    }

    public final void setOID2(final byte[] value, int firstSymbol, int count) {
        FOID = SBUtils.cloneArray(value, firstSymbol, count);
    }

    public void setSaveDefaultASN1Tags(boolean value) {
        FSaveDefaultASN1Tags = value;
    }

    /**
     * clear() empties both arrays, so the OID is saved first and put back; only the value is
     * replaced.
     */
    public void setValue(final byte[] value) {
        byte[] oid = FOID;
        clear();
        FOID = oid;
        FValue = SBUtils.cloneArray(value);
    }

    @Override
    public void Destroy() {
        // One-element holders let releaseArrays swap in new references, which are then written
        // back to the fields.
        byte[][] destParams1 = new byte[1][];
        destParams1[0] = FOID;
        byte[][] destParams2 = new byte[1][];
        destParams2[0] = FValue;
        SBUtils.releaseArrays(destParams1, destParams2);
        FOID = destParams1[0];
        FValue = destParams2[0];
        super.Destroy();
    }

    static {
        TElCustomExtension.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
        
    }
}
