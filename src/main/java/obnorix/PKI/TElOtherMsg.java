/*
 * Holds one other-message entry of a full PKI request: a body part ID, a message type kept as raw
 * OBJECT IDENTIFIER content bytes, and a message value kept as a complete encoding. loadFromTag
 * requires exactly three fields, an INTEGER, an OBJECT IDENTIFIER and a constrained value, and
 * fills the three members from them. saveToTag appends three fields to the given tag in the same
 * order and parses the stored value bytes back into a constrained field.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.TaggedFields;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElOtherMsg extends DestructibleObject
{
    int FBodyPartId;
    byte[] FMsgType;
    byte[] FMsgValue;

    public TElOtherMsg() {
        super();
        FBodyPartId = 0;
        FMsgType = SBUtils.emptyArray();
        FMsgValue = SBUtils.emptyArray();
    }
    
    @Override
    public void Destroy() {
        // Each array goes to releaseArrays inside a one-element wrapper. The members are then set
        // from the wrappers to what releaseArrays left there.
        byte[][] tempVar = new byte[1][];
        ArrayHelper.initArray(tempVar, 0);
        tempVar[0] = FMsgType;
        byte[][] tempVar1 = new byte[1][];
        ArrayHelper.initArray(tempVar1, 0);
        tempVar1[0] = FMsgValue;
        SBUtils.releaseArrays(tempVar, tempVar1);
        FMsgType = tempVar[0];
        FMsgValue = tempVar1[0];
        super.Destroy();
    }

    public int getBodyPartId() {
        return FBodyPartId;
    }

    public byte[] getMsgType() {
        return FMsgType;
    }

    public byte[] getMsgValue() {
        return FMsgValue;
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag) {
        TElASN1ConstrainedTag localtag;

        if (!tag.getIsConstrained() || (tag.getCount() != 3) ||
                !(tag.getField(0).checkType((byte)2, false)) ||
                !(tag.getField(1).checkType((byte)6, false))
           )
            throw new EElCertificateRequestError("Invalid full PKI request data");

        FBodyPartId = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(tag.getField(0))));

        // Only the OID's content octets are kept, without tag or length; saveToTag puts tag 6 back
        // around them.
        FMsgType = ((TElASN1SimpleTag)(tag.getField(1))).getContent();

        if (!tag.getField(2).getIsConstrained()) {
            throw new EElCertificateRequestError("Invalid full PKI request data");
        }

        localtag = (TElASN1ConstrainedTag)(tag.getField(2));

        //this is done in order to correctly determine the required buffer length, which is normally larger than the
        //one of the input one in case of the derived tag (as it is seen here)
        FMsgValue = new byte[0];

        byte[][] tempVar1 = new byte[1][];
        ArrayHelper.initArray(tempVar1, 0);
        tempVar1[0] = FMsgValue;
        int tempVar = 0;
        int[] tempVar2 = {0};
        // First pass: with an empty buffer, saveToBuffer reports the needed size in tempVar2[0],
        // and the copy below grows the buffer to that size.
        localtag.saveToBuffer(tempVar1, tempVar, tempVar2);
        FMsgValue = (byte[]) ArrayHelper.copyArray(FMsgValue = tempVar1[tempVar], new byte[tempVar2[0]], false, true);
        byte[][] tempVar3 = new byte[1][];
        ArrayHelper.initArray(tempVar3, 0);
        tempVar3[0] = FMsgValue;
        // Second pass: this writes the encoding into the sized buffer, and the final copy cuts the
        // buffer to the length reported in tempVar2[0].
        localtag.saveToBuffer(tempVar3, tempVar, tempVar2);
        FMsgValue = (byte[]) ArrayHelper.copyArray(FMsgValue = tempVar3[tempVar], new byte[tempVar2[0]], false, true);
    }

    public void setBodyPartId(int value) {
        FBodyPartId = value;
    }

    public final void setMsgType(byte[] value) {
        FMsgType = obnorix.Base.SBBufferUtils.cloneArray(value);
    }

    public final void setMsgValue(byte[] value) {
        FMsgValue = obnorix.Base.SBBufferUtils.cloneArray(value);
    }


    public final void saveToTag(TElASN1ConstrainedTag tag) {
        TElASN1ConstrainedTag localtag;

        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) TaggedFields.addTaggedField(tag, (byte)48, false), FBodyPartId);

        TElASN1SimpleTag typetag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
        typetag.setTagId((byte)6);
        typetag.setContent(FMsgType);

        // The value field comes third, so the order matches the positions loadFromTag reads.
        localtag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));

        localtag.setWriteHeader(false);

        // If loadFromBuffer rejects the bytes, the call throws, and the ID and type fields already
        // added stay in tag.
        if (!localtag.loadFromBuffer(FMsgValue, 0, FMsgValue != null ? FMsgValue.length : 0)) {
            throw new EElCertificateRequestError("Wrong parameters set");
        }
    }

}
