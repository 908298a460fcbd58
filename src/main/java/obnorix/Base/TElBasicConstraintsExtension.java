/*
 * Holds a certificate extension made of a CA flag and a path length limit, and decodes both from a
 * DER buffer. setValue expects one ASN.1 SEQUENCE holding an optional BOOLEAN followed by an
 * optional INTEGER, and sets the limit to -1 when the INTEGER is missing. clear resets the flag
 * and limit to false and 0. getOID returns a copy of a fixed identifier, and setOID ignores its
 * argument.
 */
package obnorix.Base;

public class TElBasicConstraintsExtension extends TElCustomExtension {
    protected boolean FCA;
    protected int FPathLenConstraint;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void clear() {
        FCA = false;
        FPathLenConstraint = 0;
    }

    public boolean getCA() {
        return FCA;
    }

    @Override
    public byte[] getOID() {
        return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS);
    }

    public int getPathLenConstraint() {
        return FPathLenConstraint;
    }

    public void setCA(boolean value) {
        FCA = value;
    }

    @Override
    public void setOID(byte[] value) {

    }

    public void setPathLenConstraint(int value) {
        FPathLenConstraint = value;
    }

    @Override
    public void setValue(byte[] value) {
        int i = 0;
        int j = 0;
        // The base class receives the raw bytes first. CA and limit are reset before parsing, so a
        // buffer rejected at the first check leaves them false and 0.
        super.setValue(value);
        byte[] tmp = SBUtils.emptyArray();
        this.FCA = false;
        this.FPathLenConstraint = 0;
        TElASN1ConstrainedTag _t = TElASN1ConstrainedTag.createInstance();

        try {
            // Tag 48 is a constructed SEQUENCE, and the buffer must hold exactly one such
            // top-level element.
            if (!(_t.loadFromBuffer(value)) || _t.getCount() != 1 || !(_t.getField(0).checkType((byte) 48, true))) {
                this.raiseInvalidExtensionError();
                return;
            } 

            // The BOOLEAN, tag 1, is optional. i counts the elements it used up, so the INTEGER is
            // looked for at index 1 or 0.
            if (((TElASN1ConstrainedTag)(_t.getField(0))).getCount() > 0 && ((TElASN1ConstrainedTag)(_t.getField(0))).getField(0).checkType((byte) 1, false)) {
                tmp = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(_t.getField(0))).getField(0))).getContent();
                // Only a first content byte of 0xFF counts as true. Any other value, or empty
                // content, gives false.
                if (tmp != null && tmp.length > 0 && (tmp[0] & 0xff) == 255) {
                    FCA = true;
                } else {
                    FCA = false;
                }
                i = 1;
            } else {
                this.FCA = false;
                i = 0;
            }

            // Tag 2 is INTEGER.
            if (((TElASN1ConstrainedTag)(_t.getField(0))).getCount() > i && ((TElASN1ConstrainedTag)(_t.getField(0))).getField(i).checkType((byte) 2, false)) {
                tmp = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(_t.getField(0))).getField(i))).getContent();
                this.FPathLenConstraint = 0;
                if (tmp != null) {
                    // Example: content {0x01, 0x00} takes 0x00 at shift 0 and 0x01 at shift 8,
                    // giving 256. Any bytes before the last four are skipped.
                    i = tmp.length;
                } else {
                    i = 0;
                }
                // big-endian integer, at most the last four bytes are used
                while (i > 0 && j < 4) {
                    i--;
                    this.FPathLenConstraint |= (tmp[i] & 0xff) << (j * 8);
                    j++;
                }
            } else {
                // A missing INTEGER is stored as -1, which is distinct from the 0 that clear sets.
                this.FPathLenConstraint = -1;
            }
        } finally {
            // freeAndNil takes an Object[], so the parser is passed in a one-element array. Being
            // in finally, this also runs after the early return.
            Object[] tempVar = {_t};
            SBUtils.freeAndNil(tempVar);
            _t = (TElASN1ConstrainedTag)tempVar[0];
        }
    }
}
