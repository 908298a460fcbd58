/*
 * Reads and writes a CMC status-info-v2 control attribute as an ASN.1 tree. loadFromBuffer parses
 * the bytes into a SEQUENCE of 2 to 4 fields: an INTEGER status, a SEQUENCE of body part
 * references, an optional UTF8String status text and an optional "other info" element.
 * readOtherStatusInfo hands that last element to one of three static readers, and each reader sets
 * exactly one of the three Has flags. saveToBuffer rebuilds the same layout from the fields. The
 * static readers reach this object through LoadState. The body list owns its references, and
 * Destroy frees them.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElCMCStatusInfoV2Attribute extends TElControlAttribute {
    int FCMCStatus;
    /**
     * Holds TElBodyPartID and TElBodyPartPath objects. Destroy frees every element, so an object
     * added here belongs to the attribute from then on.
     */
    ArrayList FBodyList;
    String FStatusString;
    /**
     * After a load at most one of the three Has flags is true, because each reader clears the
     * other two. The setters do not enforce this, and saveToBuffer writes only the first set flag
     * in the order fail, pend, extended.
     */
    boolean FHasFailInfo;
    boolean FHasPendInfo;
    boolean FHasExtendedFailInfo;
    int FFailInfo;
    TElPendInfo FPendInfo;
    TElExtendedFailInfo FExtendedFailInfo;

    
    /**
     * Invoker that calls a class-level creation method looked up by name on a given class, then
     * casts the result to this type.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
                public final TElCMCStatusInfoV2Attribute invoke() {
            return (TElCMCStatusInfoV2Attribute)invokeObjectFunc(new Object[0]);
        }

        public CreateInvoker(MethodRecord parentCall) { super(parentCall); }

        public CreateInvoker(Object instance, String memberName, Class[] argTypes) { super(instance, memberName, argTypes); }

        public CreateInvoker() {}
    }
    /**
     * Binds an invoker by name to the creation method on vclass, copies that binding into a fresh
     * invoker and calls it with no arguments.
     */
    public static TElCMCStatusInfoV2Attribute create(Class vclass) {
        CreateInvoker invoker = new CreateInvoker(); (new CreateInvoker(vclass, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(invoker); return invoker.invoke();
    }

    /**
     * Default creation target: it ignores vclass and returns a plain instance.
     */
    public static TElCMCStatusInfoV2Attribute create__fpcvirtualclassmethod__(Class vclass) { return new TElCMCStatusInfoV2Attribute(); }

    static  {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Frees each body part reference before freeing the list itself. The i = -1 loop visits
        // indices 0 to count-1 and does nothing on an empty list.
        int i = -1;
        while (((i + 1) <= (FBodyList.getCount() - 1))) {{
                i++;
                Object[] tempVar = new Object[1];
                tempVar[0] = ((TElBodyPartReference)FBodyList.getItem(i));
                SBUtils.freeAndNil(tempVar);
            }
        }
        // The field goes through a one-element array so freeAndNil can replace it, and the slot is
        // then copied back into the field.
        Object[] tempVar2 = new Object[1];
        tempVar2[0] = FBodyList;
        SBUtils.freeAndNil(tempVar2);
        FBodyList = (ArrayList)(tempVar2[0]);
        // Pend info and extended fail info stay null unless they were loaded or set, so each is
        // freed only when present.
        if ((FPendInfo != null)) {
            Object[] tempVar3 = new Object[1];
            tempVar3[0] = FPendInfo;
            SBUtils.freeAndNil(tempVar3);
            FPendInfo = (TElPendInfo)(tempVar3[0]);
        }
        if ((FExtendedFailInfo != null)) {
            Object[] tempVar4 = new Object[1];
            tempVar4[0] = FExtendedFailInfo;
            SBUtils.freeAndNil(tempVar4);
            FExtendedFailInfo = (TElExtendedFailInfo)(tempVar4[0]);
        }
        super.Destroy();
    }

    /**
     * Appends with no duplicate check and returns what add_2 reports. Destroy will free the added
     * object.
     */
    public final int addBodyPartReference(TElBodyPartReference value) {
        return FBodyList.add_2(value);
    }

    /**
     * Handles the INTEGER form of the other-info choice: stores its value and makes fail info the
     * only active kind.
     */
    protected static final void readFailInfo(LoadState __state, TElASN1SimpleTag fi) {
        int tempInt = SBASN1Tree.asn1ReadInteger(fi);
        __state.owner.FFailInfo = tempInt;
        __state.owner.FHasPendInfo = false;
        __state.owner.FHasFailInfo = true;
        __state.owner.FHasExtendedFailInfo = false;
    }

    /**
     * Handles a two-field SEQUENCE made of an OCTET STRING (tag 4) token and a GeneralizedTime
     * (tag 24), which is parsed into a Date. A fresh TElPendInfo is placed in the field first. On
     * any failure it is freed and the error is rethrown, so no half-filled pend info remains.
     */
    protected static final void readPendInfo(LoadState __state, TElASN1ConstrainedTag se) {
        __state.owner.FPendInfo = new TElPendInfo();
        try {
            TElASN1SimpleTag s = (TElASN1SimpleTag)(se.getField(0));
            if (!s.checkType((byte)4, false)) {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            byte[] tempObjVal1 = s.getContent();
            __state.owner.FPendInfo.FPendToken = tempObjVal1;
            s = (TElASN1SimpleTag)se.getField(1);
            if (!s.checkType((byte)24, false)) {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            Date tempObjVal2 = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(s.getContent()));
            __state.owner.FPendInfo.FPendTime = tempObjVal2;
            // The flags change only after both fields have been read without error.
            __state.owner.FHasPendInfo = true;
            __state.owner.FHasFailInfo = false;
            __state.owner.FHasExtendedFailInfo = false;
        } catch (Throwable e) {
            Object[] tempVar = new Object[1];
            tempVar[0] = __state.owner.FPendInfo;
            SBUtils.freeAndNil(tempVar);
            __state.owner.FPendInfo = (TElPendInfo)(tempVar[0]);
            throw e;
        }
    }

    /**
     * Handles a two-field SEQUENCE whose first field is an OBJECT IDENTIFIER (tag 6). It stores
     * the OID content bytes, then re-encodes the whole second field, header included, and stores
     * the result as opaque value bytes.
     */
    protected static final void readExtendedFailInfo(LoadState __state, TElASN1ConstrainedTag se) {
        __state.owner.FExtendedFailInfo = new TElExtendedFailInfo();
        try {
            TElASN1SimpleTag s = (TElASN1SimpleTag)(se.getField(0));
            if (!s.checkType((byte)6, false)) {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            byte[] tempObjVal1 = s.getContent();
            __state.owner.FExtendedFailInfo.setFailInfoOID(tempObjVal1);
            TElASN1CustomTag ex = se.getField(1);
            // The first pass only determines the encoded size, the second one writes the value
            byte[] buf = new byte[0];
            byte[][] tempArr1 = new byte[1][];
            ArrayHelper.initElement(tempArr1, 0);
            tempArr1[0] = buf;
            int[] tempArr2 = new int[1];
            int[] tempArr3 = new int[1];
            tempArr3[0] = 0;
            // Serializing into an empty array with a length of 0 leaves the required size in
            // tempArr3[0]. That size is copied into tempArr2 and used to allocate buf.
            ex.saveToBuffer(tempArr1, 0, tempArr3);
            byte[] tempObjVal2 = tempArr1[0];
            tempArr2[0] = tempArr3[0];
            buf = new byte[tempArr2[0]];
            byte[] tempObjVal3 = tempObjVal2;
            byte[] tempObjVal4 = buf;
            tempObjVal2 = (byte[])(ArrayHelper.copyArray(tempObjVal3, tempObjVal4, false, true));
            buf = tempObjVal4;
            byte[][] tempArr4 = new byte[1][];
            ArrayHelper.initElement(tempArr4, 0);
            tempArr4[0] = tempObjVal2;
            // The second call writes into the array sized by the first pass and reports the
            // written length in tempArr2[0]. The bytes are cut to exactly that length before they
            // are stored as the fail info value.
            ex.saveToBuffer(tempArr4, 0, tempArr2);
            tempObjVal2 = (byte[])(ArrayHelper.copyArray(tempArr4[0], new byte[tempArr2[0]], false, true));
            __state.owner.FExtendedFailInfo.setFailInfoValue(tempObjVal2);
            if ((true)) {
                byte[][] tempArr5 = new byte[1][];
                ArrayHelper.initElement(tempArr5, 0);
                tempArr5[0] = tempObjVal2;
                SBUtils.releaseArray(tempArr5);
            }
            // As with pend info, the flags are switched only once the OID and the value are both
            // stored.
            __state.owner.FHasPendInfo = false;
            __state.owner.FHasFailInfo = false;
            __state.owner.FHasExtendedFailInfo = true;
        } catch (Throwable e) {
            Object[] tempVar = new Object[1];
            tempVar[0] = __state.owner.FExtendedFailInfo;
            SBUtils.freeAndNil(tempVar);
            __state.owner.FExtendedFailInfo = (TElExtendedFailInfo)(tempVar[0]);
            throw e;
        }
    }

    /**
     * Picks a reader from the element's tag. An INTEGER gives fail info. A SEQUENCE must have
     * exactly two fields, and its first field selects pend info (OCTET STRING) or extended fail
     * info (OBJECT IDENTIFIER). Any other outer tag matches neither branch, so the flags are left
     * unchanged.
     */
    protected static final void readOtherStatusInfo(LoadState __state, TElASN1CustomTag otherStatusInfo) {
        if ((otherStatusInfo.checkType((byte)2, false) == true)) {
            readFailInfo(__state, (TElASN1SimpleTag)otherStatusInfo);
        } else if ((otherStatusInfo.checkType((byte)48, true) == true)) {
            if ((((TElASN1ConstrainedTag)otherStatusInfo).getCount() != 2)) {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            if ((((TElASN1ConstrainedTag)otherStatusInfo).getField(0).checkType((byte)4, false) == true)) {
                readPendInfo(__state, (TElASN1ConstrainedTag)otherStatusInfo);
            } else if ((((TElASN1ConstrainedTag)otherStatusInfo).getField(0).checkType((byte)6, false) == true)) {
                readExtendedFailInfo(__state, (TElASN1ConstrainedTag)otherStatusInfo);
            } else {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
        }
    }

    /**
     * Valid indices are 0 to count-1. For example, with 2 entries, index 2 throws a plain
     * Exception.
     */
    public final TElBodyPartReference getBodyList(int index) throws Exception {
        if ((index < 0 || (FBodyList.getCount() <= index))) {
            throw new Exception("Index out of range");
        }
        return (TElBodyPartReference)FBodyList.getItem(index);
    }

    public final int getBodyListCount() {
        return FBodyList.getCount();
    }

    public final int getCMCStatus() {
        return FCMCStatus;
    }

    public final TElExtendedFailInfo getExtendedFailInfo() {
        return FExtendedFailInfo;
    }

    public final int getFailInfo() {
        return FFailInfo;
    }

    public final boolean getHasExtendedFailInfo() {
        return FHasExtendedFailInfo;
    }

    public final boolean getHasFailInfo() {
        return FHasFailInfo;
    }

    public final boolean getHasPendInfo() {
        return FHasPendInfo;
    }

    @Override
    public byte[] getOID() {
        return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_STATUS_INFO_V2);
    }

    public final TElPendInfo getPendInfo() {
        return FPendInfo;
    }

    public final String getStatusString() {
        return FStatusString;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int offset, int length) {
        TElASN1SimpleTag s = null;
        TElASN1ConstrainedTag cs = null;
        TElASN1ConstrainedTag se = null;
        TElASN1CustomTag ex = null;
        // LoadState gives the static read helpers access to this object.
        LoadState __state = new LoadState();
        __state.owner = this;
        boolean result = false;
        cs = TElASN1ConstrainedTag.createInstance();
        try {
            result = cs.loadFromBuffer(buffer, offset, length);
            if (result) {
                // The top level must hold exactly one constructed element: the value SEQUENCE.
                if (cs.getCount() != 1) {
                    throw new EElCertificateRequestError("Control attribute values is corrupted");
                } else if ((cs.getField(0).getIsConstrained() == false)) {
                    throw new EElCertificateRequestError("Control attribute values is corrupted");
                } else {
                    se = (TElASN1ConstrainedTag)cs.getField(0);
                    // Tag 48 with the constructed bit is SEQUENCE. The field count of 2 to 4
                    // covers status, body list, optional text and optional other info.
                    if (se.checkType((byte)48, true) == false || se.getCount() < 2 || se.getCount() > 4) {						
                        throw new EElCertificateRequestError("Control attribute values is corrupted");
                    }
                    if ((se.getField(0).getIsConstrained() == true)) {
                        throw new EElCertificateRequestError("Control attribute values is corrupted");
                    }
                    s = (TElASN1SimpleTag)se.getField(0);
                    if (s.checkType((byte)2, false) == false) {
                        throw new EElCertificateRequestError("Control attribute values is corrupted");
                    }
                    int tempInt = SBASN1Tree.asn1ReadInteger(s);
                    __state.owner.FCMCStatus = tempInt;
                    if ((((TElASN1ConstrainedTag)se.getField(1)).getIsConstrained() == false)) {						
                        throw new EElCertificateRequestError("Control attribute values is corrupted");
                    }
                    TElASN1ConstrainedTag bodyParts = (TElASN1ConstrainedTag)se.getField(1);
                    if (bodyParts.checkType((byte)48, true) == false) {
                        throw new EElCertificateRequestError("Control attribute values is corrupted");
                    }
                    // The list is cleared so the loaded references replace any earlier entries.
                    __state.owner.FBodyList.clear();
                    int i = -1;
                    while (((i + 1) <= (bodyParts.getCount() - 1))) {{
                            i++;
                            TElBodyPartReference bp = null;
                            // An INTEGER field becomes a TElBodyPartID and a SEQUENCE becomes a
                            // TElBodyPartPath. Any other tag is rejected.
                            if (bodyParts.getField(i).checkType((byte)2, false) == false) {
                                if (bodyParts.getField(i).checkType((byte)48, true) == false) {									
                                    throw new EElCertificateRequestError("Control attribute values is corrupted");
                                }
                                bp = new TElBodyPartPath();
                                ((TElBodyPartPath)bp).loadFromTag((TElASN1ConstrainedTag)bodyParts.getField(i));
                            } else {
                                bp = new TElBodyPartID();
                                ((TElBodyPartID)bp).loadFromTag((TElASN1SimpleTag)bodyParts.getField(i));
                            }
                            __state.owner.FBodyList.add_2(bp);
                        }
                    }
                    // If field 2 is a UTF8String (tag 12), it is the status text and field 3, when
                    // present, is the other info; otherwise field 2 is the other info. Example:
                    // [status, parts, INTEGER] reads fail info, while [status, parts, UTF8String,
                    // SEQUENCE] reads both the text and the SEQUENCE.
                    if (se.getCount() > 2) {
                        ex = se.getField(2);
                        if (ex.checkType((byte)12, false) == true) {
                            String tempObjVal1 = "";
                            tempObjVal1 = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)ex).getContent());
                            __state.owner.FStatusString = tempObjVal1;
                            if ((se.getCount() == 4)) {
                                readOtherStatusInfo(__state, se.getField(3));
                            }
                        } else {
                            readOtherStatusInfo(__state, ex);
                        }
                    }
                    // Returning inside the try still runs the finally block that frees cs.
                    return;
                }
            } else {				
                // A buffer that the tree parser rejects is reported with the same corruption
                // error.
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
        } finally {
            if ((true)) {
                Object[] tempVar = new Object[1];
                tempVar[0] = cs;
                SBUtils.freeAndNil(tempVar);
                cs = (TElASN1ConstrainedTag)(tempVar[0]);
            }
        }
    }

    /**
     * Uses the same range check as getBodyList, then removes the entry at that position.
     */
    public final void removeBodyPartReferece(int index) throws Exception {
        if ((index < 0 || (FBodyList.getCount() <= index))) {
            throw new Exception("Index out of range");
        }
        FBodyList.removeAt(index);
    }

    @Override
    public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length) {
        TElASN1ConstrainedTag cs = null;
        TElASN1ConstrainedTag se = null;
        TElASN1SimpleTag s = null;
        cs = TElASN1ConstrainedTag.createInstance();
        try {
            cs.setTagId((byte)48);
            s = (TElASN1SimpleTag)cs.getField(cs.addField(false));
            SBASN1Tree.asn1WriteInteger(s, FCMCStatus);
            // At least one body part reference is required. The check runs after the status
            // INTEGER has been added, but the throw aborts the whole save.
            if ((FBodyList.getCount() == 0)) {
                throw new EElCertificateRequestError("BodyList property should contain at least one value");
            }
            se = (TElASN1ConstrainedTag)cs.getField(cs.addField(true));
            se.setTagId((byte)48);
            int i = -1;
            while (((i + 1) <= (FBodyList.getCount() - 1))) {{
                    i++;
                    Object bp = FBodyList.getItem(i);
                    // List entries of any other class are skipped without error.
                    if ((bp instanceof TElBodyPartID)) {
                        s = (TElASN1SimpleTag)se.getField(se.addField(false));
                        ((TElBodyPartID)bp).saveToTag(s);
                    } else if ((bp instanceof TElBodyPartPath)) {
                        TElASN1ConstrainedTag pathTag = (TElASN1ConstrainedTag)se.getField(se.addField(true));
                        ((TElBodyPartPath)bp).saveToTag(pathTag);
                    }
                }
            }
            // A null status string and an empty one are both omitted. The header is switched off
            // because writeUTF8String returns content that is already encoded.
            if ((FStatusString != null) && (FStatusString.length() > 0)) {
                s = (TElASN1SimpleTag)cs.getField(cs.addField(false));
                s.setWriteHeader(false);
                s.setContent(SBASN1.writeUTF8String(FStatusString));
            }
            // Only one other-info form is written, which matches the single choice that
            // loadFromBuffer reads back.
            if (FHasFailInfo) {
                s = (TElASN1SimpleTag)cs.getField(cs.addField(false));
                SBASN1Tree.asn1WriteInteger(s, FFailInfo);
            } else if (FHasPendInfo) {
                se = (TElASN1ConstrainedTag)cs.getField(cs.addField(true));
                se.setTagId((byte)48);
                s = (TElASN1SimpleTag)se.getField(se.addField(false));
                s.setWriteHeader(false);
                // FPendInfo must be non-null whenever HasPendInfo is set, since its token and time
                // are read here.
                s.setContent(SBASN1.writeOctetString(FPendInfo.getPendToken()));
                s = (TElASN1SimpleTag)se.getField(se.addField(false));
                s.setWriteHeader(false);
                s.setContent(SBASN1.writeGeneralizedTime(FPendInfo.getPendTime()));
            } else if (FHasExtendedFailInfo) {
                // The OID is written as tag 6 with its raw content. The value is written with no
                // header because readExtendedFailInfo stored a complete encoding.
                se = (TElASN1ConstrainedTag)cs.getField(cs.addField(true));
                se.setTagId((byte)48);
                s = (TElASN1SimpleTag)se.getField(se.addField(false));
                s.setTagId((byte)6);
                s.setContent(FExtendedFailInfo.getFailInfoOID());
                s = (TElASN1SimpleTag)se.getField(se.addField(false));
                s.setWriteHeader(false);
                s.setContent(FExtendedFailInfo.getFailInfoValue());
            }
            return cs.saveToBuffer(buffer, offset, length);
        } finally {
            if ((true)) {
                Object[] tempVar = new Object[1];
                tempVar[0] = cs;
                SBUtils.freeAndNil(tempVar);
                cs = (TElASN1ConstrainedTag)(tempVar[0]);
            }
        }
    }

    /**
     * setCMCStatus and setCMSStatus both set the same status field.
     */
    public final void setCMCStatus(int value) {
        setCMSStatus(value);
    }

    public final void setCMSStatus(int value) {
        FCMCStatus = value;
    }

    public final void setExtendedFailInfo(TElExtendedFailInfo value) {
        FExtendedFailInfo = value;
    }

    public final void setFailInfo(int value) {
        FFailInfo = value;
    }

    public final void setHasExtendedFailInfo(boolean value) {
        FHasExtendedFailInfo = value;
    }

    public final void setHasFailInfo(boolean value) {
        FHasFailInfo = value;
    }

    public final void setHasPendInfo(boolean value) {
        FHasPendInfo = value;
    }

    public final void setPendInfo(TElPendInfo value) {
        FPendInfo = value;
    }

    public final void setStatusString(String value) {
        FStatusString = value;
    }

    /**
     * A new object has an empty body list, so calling saveToBuffer before adding a reference
     * throws.
     */
    public TElCMCStatusInfoV2Attribute() {
        super();
        FCMCStatus = 0;
        FBodyList = new ArrayList();
        FStatusString = "";
        FHasFailInfo = false;
        FHasPendInfo = false;
        FHasExtendedFailInfo = false;
        FFailInfo = 0;
        FPendInfo = null;
        FExtendedFailInfo = null;
    }

    /**
     * Holder that passes the attribute being loaded to the static read helpers.
     */
    protected static final class LoadState {
        public TElCMCStatusInfoV2Attribute owner;

        public LoadState() {
            super();
        }

    }

}
