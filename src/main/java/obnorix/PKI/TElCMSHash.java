/*
 * Holds one hash entry: an integer algorithm id, the encoded algorithm parameters and the hash
 * value. saveToTag appends an algorithm-identifier SEQUENCE and an OCTET STRING holding the value
 * to a constructed tag supplied by the caller. loadFromTag reads the same pair back from a
 * two-field SEQUENCE, or accepts a bare OCTET STRING on its own. SBConstants translates between
 * algorithm ids and OIDs in both directions.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TaggedFields;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSHash extends DestructibleObject {
    static {
        fpc_init_typed_consts_helper();
    }

    protected int FHashAlgorithm;
    protected byte/*unsigned8*/[] FHashAlgorithmParams;
    protected byte/*unsigned8*/[] FHashValue;

    public final void saveToTag(TElASN1ConstrainedTag Tag) {
        TElASN1ConstrainedTag SubTag;
        TElASN1SimpleTag Field;
        // Both fields are added to Tag directly, as siblings, so Tag itself plays the role of the
        // two-field SEQUENCE that loadFromTag expects.
        SubTag = (TElASN1ConstrainedTag) TaggedFields.addTaggedField(Tag, (byte) 0x30, true);
        SBPKCS7Utils.saveAlgorithmIdentifier(SubTag, SBConstants.getOIDByAlgorithm(FHashAlgorithm), FHashAlgorithmParams, (byte) 0, true);
        Field = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
        Field.setTagId((byte) 0x04);
        Field.setContent(FHashValue);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        byte/*unsigned8*/[][] tempTernary1;
        byte/*unsigned8*/[][] tempTernary2;
        tempTernary1 = new byte/*unsigned8*/
                [1][];
        ArrayHelper.fillByteArrays(tempTernary1, 0);
        tempTernary1[0] = FHashAlgorithmParams;
        tempTernary2 = new byte/*unsigned8*/
                [1][];
        ArrayHelper.fillByteArrays(tempTernary2, 0);
        tempTernary2[0] = FHashValue;
        // Both arrays are released in one call through one-element holders, and each field takes
        // back what its holder contains afterwards.
        SBUtils.releaseArrays(tempTernary1, tempTernary2);
        FHashAlgorithmParams = tempTernary1[0];
        FHashValue = tempTernary2[0];
        /* inherited */
        super.Destroy();
    }

    public final void clear() {
        FHashAlgorithm = 0x7FFF;
        FHashAlgorithmParams = SBUtils.emptyArray();
        FHashValue = SBUtils.emptyArray();
    }

    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }

    public byte/*unsigned8*/[] getHashAlgorithmParams() {
        return FHashAlgorithmParams;
    }

    public byte/*unsigned8*/[] getHashValue() {
        return FHashValue;
    }

    public final void loadFromTag(TElASN1CustomTag Tag) {
        byte/*unsigned8*/[] Alg;
        byte/*unsigned8*/[][] tempArray;
        if (Tag.checkType((byte) 0x04, false)) {
            // a bare OCTET STRING carries a hash with the default algorithm
            FHashAlgorithm = 28929;
            // FHashAlgorithmParams is not touched on this path and keeps whatever it held before.
            FHashValue = ((TElASN1SimpleTag) Tag).getContent();
        } else {
            // Any other tag must be a SEQUENCE of exactly two fields, an algorithm-identifier
            // SEQUENCE followed by an OCTET STRING. Otherwise error 9225 is raised before any
            // field changes.
            if (!(Tag.getIsConstrained() && (((int) (byte/*unsigned8*/) Tag.getTagId()) & 0xFF) == 0x30 && ((TElASN1ConstrainedTag) Tag).getCount() == 2 && ((TElASN1ConstrainedTag) Tag).getField(0).checkType((byte) 0x30, true) && ((TElASN1ConstrainedTag) Tag).getField(1).checkType((byte) 0x04, false)))
                throw new EElCMSError(9225, ((String) "Invalid other hash"));
            Alg = new byte/*unsigned8*/[0];
            byte/*unsigned8*/[][] tempVar1 = new byte/*unsigned8*/
                    [1][];
            ArrayHelper.fillByteArrays(tempVar1, 0);
            tempVar1[0] = Alg;
            byte/*unsigned8*/[][] tempVar2 = new byte/*unsigned8*/
                    [1][];
            ArrayHelper.fillByteArrays(tempVar2, 0);
            tempVar2[0] = FHashAlgorithmParams;
            // The OID and the parameters come back through one-element holders. The OID bytes are
            // needed only to look up the integer id, and they are released right after that
            // lookup.
            SBPKCS7Utils.processAlgorithmIdentifier((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Tag).getField(0), tempVar1, tempVar2, false);
            Alg = tempVar1[0];
            FHashAlgorithmParams = tempVar2[0];
            FHashAlgorithm = SBConstants.getAlgorithmByOID(Alg, false);
            tempArray = new byte/*unsigned8*/
                    [1][];
            ArrayHelper.fillByteArrays(tempArray, 0);
            tempArray[0] = Alg;
            SBUtils.releaseArray(tempArray);
            Alg = tempArray[0];
            // The hash value is the content of the second field, stored as returned without
            // cloneArray.
            FHashValue = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag).getField(1)).getContent();
        }
    }

    public void setHashAlgorithm(int Value) {
        FHashAlgorithm = Value;
    }

    /**
     * The array setters store copies of their input, while setHashAlgorithm stores the id exactly
     * as it is given.
     */
    public final void setHashAlgorithmParams(byte/*unsigned8*/[] Value) {
        FHashAlgorithmParams = SBBufferUtils.cloneArray(Value);
    }

    public final void setHashValue(byte/*unsigned8*/[] Value) {
        FHashValue = SBBufferUtils.cloneArray(Value);
    }
}
