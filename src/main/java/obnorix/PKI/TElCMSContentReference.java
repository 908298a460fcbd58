/*
 * Encodes and decodes a CMS content-reference property: a DER SEQUENCE of the content-type OBJECT
 * IDENTIFIER followed by two OCTET STRINGs, the content identifier and then the originator
 * signature value. The three setters copy their input and raise the inherited FRecalculateValue
 * flag, so getValue rebuilds the encoding and caches a copy in FValue; otherwise getValue returns
 * a copy of that cache. setValue parses strictly and clears the flag only once all three fields
 * have been read.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSContentReference extends TElCMSProperty {
    static {
        fpc_init_typed_consts_helper();
    }

    protected byte/*unsigned8*/[] FContentType;
    protected byte/*unsigned8*/[] FContentIdentifier;
    protected byte/*unsigned8*/[] FOriginatorSignatureValue;

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        byte/*unsigned8*/[][] tempTernary1;
        byte/*unsigned8*/[][] tempTernary2;
        byte/*unsigned8*/[][] tempTernary3;
        tempTernary1 = new byte/*unsigned8*/
                [1][];
        ArrayHelper.fillByteArrays(tempTernary1, 0);
        tempTernary1[0] = FContentType;
        tempTernary2 = new byte/*unsigned8*/
                [1][];
        ArrayHelper.fillByteArrays(tempTernary2, 0);
        tempTernary2[0] = FContentIdentifier;
        tempTernary3 = new byte/*unsigned8*/
                [1][];
        ArrayHelper.fillByteArrays(tempTernary3, 0);
        tempTernary3[0] = FOriginatorSignatureValue;
        // All three arrays go to releaseArrays in one call through one-element holders, and each
        // field takes back what its holder contains afterwards.
        SBUtils.releaseArrays(tempTernary1, tempTernary2, tempTernary3);
        FContentType = tempTernary1[0];
        FContentIdentifier = tempTernary2[0];
        FOriginatorSignatureValue = tempTernary3[0];
        /* inherited */
        super.Destroy();
    }

    public byte/*unsigned8*/[] getContentIdentifier() {
        return FContentIdentifier;
    }

    public byte/*unsigned8*/[] getContentType() {
        return FContentType;
    }

    @Override
    public byte/*unsigned8*/[] getObjectID() {
        return TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_REFERENCE);
    }

    public byte/*unsigned8*/[] getOriginatorSignatureValue() {
        return FOriginatorSignatureValue;
    }

    @Override
    public byte/*unsigned8*/[] getValue() {
        byte/*unsigned8*/[] result;
        TElASN1ConstrainedTag Tag;
        TElASN1SimpleTag SubTag;
        byte/*unsigned8*/[][] FSavedValue;
        result = new byte/*unsigned8*/
                [0];
        if (!FRecalculateValue) {
            // With no pending change a copy of the cache is returned, so the caller cannot alter
            // FValue through it.
            result = SBBufferUtils.cloneArray(FValue);
        } else {
            Tag = TElASN1ConstrainedTag.createInstance();
            try {
                // The field order must match what setValue checks: the OID first, then the
                // identifier, then the signature value. All three fields are always written.
                Tag.setTagId((byte) 0x30);
                SubTag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
                SubTag.setTagId((byte) 0x06);
                SubTag.setContent(FContentType);
                SubTag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
                SubTag.setTagId((byte) 0x04);
                SubTag.setContent(FContentIdentifier);
                SubTag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
                SubTag.setTagId((byte) 0x04);
                SubTag.setContent(FOriginatorSignatureValue);
                FSavedValue = new byte/*unsigned8*/
                        [1][];
                ArrayHelper.fillByteArrays(FSavedValue, 0);
                FSavedValue[0] = result;
                // saveToBuffer runs twice: the first call with size zero leaves in tempVar1 the
                // size used to allocate the buffer, and the second fills it and leaves in
                // tempArray1 the size that trims the result.
                int[] tempArray1 = new int[1];
                int[] tempVar1 = new int[]{0};
                Tag.saveToBuffer(FSavedValue, tempVar1);
                FSavedValue[0] = (byte[]) ArrayHelper.resize(FSavedValue[0], new byte[tempArray1[0] = tempVar1[0]], false, true);
                Tag.saveToBuffer(FSavedValue, tempArray1);
                result = (byte[]) ArrayHelper.resize(FSavedValue[0], new byte[tempArray1[0]], false, true);
            } finally {
                Object[] tempObjArray = new Object[]{Tag};
                SBUtils.freeAndNil(tempObjArray);
                Tag = (TElASN1ConstrainedTag) tempObjArray[0];
            }
            // The cache keeps its own copy, separate from the array handed to the caller.
            FValue = SBBufferUtils.cloneArray(result);
        }
        return result;
    }

    public final void setContentIdentifier(byte/*unsigned8*/[] Value) {
        FContentIdentifier = SBBufferUtils.cloneArray(Value);
        FRecalculateValue = true;
    }

    public final void setContentType(byte/*unsigned8*/[] Value) {
        FContentType = SBBufferUtils.cloneArray(Value);
        FRecalculateValue = true;
    }

    public final void setOriginatorSignatureValue(byte/*unsigned8*/[] Value) {
        FOriginatorSignatureValue = SBBufferUtils.cloneArray(Value);
        FRecalculateValue = true;
    }

    @Override
    public void setValue(byte/*unsigned8*/[] Value) {
        TElASN1ConstrainedTag Tag;
        /* inherited */
        super.setValue(Value);
        // The inherited setValue has already run on the input before any parsing below takes
        // place.
        Tag = TElASN1ConstrainedTag.createInstance();
        try {
            // Unlike content hints, bytes that fail to load raise error 9237 here.
            if (!(Tag.loadFromBuffer(Value)))
                throw new EElCMSError(9237, ((String) "Invalid content reference"));
            if (!(Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 0x30, true))) throw new EElCMSError(9237,
                    ((String) "Invalid content reference"));
            // Exactly three fields are required, of types OID, OCTET STRING and OCTET STRING in
            // that order. Any other count or order raises error 9237 before a field is assigned,
            // so the previous field values remain.
            if (!(((TElASN1ConstrainedTag) Tag.getField(0)).getCount() == 3 && ((TElASN1ConstrainedTag) Tag.getField(0)).getField(0).checkType((byte) 0x06, false) && ((TElASN1ConstrainedTag) Tag.getField(0)).getField(1).
                    checkType((byte) 0x04, false) && ((TElASN1ConstrainedTag) Tag.getField(0)).getField(2).checkType((byte) 0x04, false)))
                throw new EElCMSError(9237, ((String) "Invalid content reference"));
            // The contents are stored as the parsed tags return them, without cloneArray.
            FContentType = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(0)).getContent();
            FContentIdentifier = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(1)).getContent();
            FOriginatorSignatureValue = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(2)).getContent();
        } finally {
            Object[] tempObjArray = new Object[]{Tag};
            SBUtils.freeAndNil(tempObjArray);
            Tag = (TElASN1ConstrainedTag) tempObjArray[0];
        }
        // Reached only when parsing succeeded; when an exception is thrown the flag keeps its
        // earlier value.
        FRecalculateValue = false;
    }
}
