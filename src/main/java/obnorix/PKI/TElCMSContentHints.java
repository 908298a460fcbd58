/*
 * Encodes and decodes a CMS content-hints property: a DER SEQUENCE holding an optional UTF8String
 * description followed by the content-type OBJECT IDENTIFIER. The setters store a field and raise
 * the inherited FRecalculateValue flag; getValue then rebuilds the encoding and caches a copy in
 * FValue, otherwise it returns a copy of that cache. setValue decodes the fields from bytes and
 * clears the flag, so a value just loaded is served from the cache rather than re-encoded.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSContentHints extends TElCMSProperty {
    static {
        fpc_init_typed_consts_helper();
    }

    protected String FContentDescription;
    /**
     * Raw OID content bytes, written as the content of the OBJECT IDENTIFIER tag.
     */
    protected byte/*unsigned8*/[] FContentType;

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        String[] tempTernary1;
        byte/*unsigned8*/[][] tempTernary2;
        tempTernary1 = new String[1];
        ArrayHelper.fillStrings(tempTernary1, 0);
        tempTernary1[0] = FContentDescription;
        SBUtils.releaseString(tempTernary1);
        FContentDescription = tempTernary1[0];
        tempTernary2 = new byte/*unsigned8*/
                [1][];
        ArrayHelper.fillByteArrays(tempTernary2, 0);
        tempTernary2[0] = FContentType;
        SBUtils.releaseArray(tempTernary2);
        FContentType = tempTernary2[0];
        /* inherited */
        super.Destroy();
    }

    public String getContentDescription() {
        return FContentDescription;
    }

    public byte/*unsigned8*/[] getContentType() {
        return FContentType;
    }

    @Override
    public byte/*unsigned8*/[] getObjectID() {
        return TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_HINTS);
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
            // With no pending change a copy of the cache is returned, so callers cannot alter
            // FValue through the result.
            result = SBBufferUtils.cloneArray(FValue);
        } else {
            Tag = TElASN1ConstrainedTag.createInstance();
            try {
                Tag.setTagId((byte) 0x30);
                // The description is written only when it is non-null and non-empty; otherwise the
                // SEQUENCE holds just the OID.
                if (FContentDescription != null && FContentDescription.length() > 0) {
                    SubTag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
                    SubTag.setTagId((byte) 0x0C);
                    SubTag.setContent(SBStrUtils.strToUTF8(FContentDescription));
                }
                SubTag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
                SubTag.setTagId((byte) 0x06);
                SubTag.setContent(FContentType);
                FSavedValue = new byte/*unsigned8*/
                        [1][];
                ArrayHelper.fillByteArrays(FSavedValue, 0);
                FSavedValue[0] = result;
                // saveToBuffer runs twice: the first call, made with a size of zero, leaves in
                // tempVar1 the size used to allocate the buffer; the second fills it, and the size
                // it leaves in tempArray1 trims the result.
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
            // The cache gets its own copy, separate from the array returned to the caller.
            FValue = SBBufferUtils.cloneArray(result);
        }
        return result;
    }

    public final void setContentDescription(String Value) {
        FContentDescription = Value;
        FRecalculateValue = true;
    }

    public final void setContentType(byte/*unsigned8*/[] Value) {
        // Stored as a copy, so later changes to the caller's array do not alter the property.
        FContentType = SBBufferUtils.cloneArray(Value);
        FRecalculateValue = true;
    }

    @Override
    public void setValue(byte/*unsigned8*/[] Value) {
        TElASN1ConstrainedTag Tag;
        int IncFactor;
        // The fields are emptied before parsing, so bytes that loadFromBuffer rejects leave them
        // empty without an error, while bytes that load but have the wrong shape raise error 9236.
        FContentDescription = "";
        FContentType = SBUtils.emptyArray();
        /* inherited */
        super.setValue(Value);
        Tag = TElASN1ConstrainedTag.createInstance();
        try {
            if (Tag.loadFromBuffer(Value)) {
                // Requires exactly one top-level item, and that item must be a SEQUENCE.
                if (!(Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 0x30, true))) throw new EElCMSError(9236,
                        ((String) "Invalid content hints"));
                // IncFactor is the index of the next unread field: SEQUENCE {OID} reads the OID at
                // 0, while SEQUENCE {UTF8String, OID} reads the description at 0 and the OID at 1.
                IncFactor = 0;
                if (((TElASN1ConstrainedTag) Tag.getField(0)).getCount() > IncFactor && ((TElASN1ConstrainedTag) Tag.getField(0)).
                        getField(IncFactor).checkType((byte) 0x0C, false)) {
                    FContentDescription = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(IncFactor)).getContent());
                    IncFactor++;
                }
                if (((TElASN1ConstrainedTag) Tag.getField(0)).getCount() > IncFactor && ((TElASN1ConstrainedTag) Tag.getField(0)).
                        getField(IncFactor).checkType((byte) 0x06, false)) {
                    // A missing or mistyped OID leaves FContentType empty rather than raising an
                    // error.
                    FContentType = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(IncFactor)).getContent();
                }
            }
        } finally {
            Object[] tempObjArray = new Object[]{Tag};
            SBUtils.freeAndNil(tempObjArray);
            Tag = (TElASN1ConstrainedTag) tempObjArray[0];
        }
        FRecalculateValue = false;
    }
}
