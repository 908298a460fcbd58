/*
 * Holds the fields of a revocation request control attribute (issuer name, serial number, reason,
 * plus an optional invalidity date, shared secret and comment) and converts them to and from one
 * DER SEQUENCE. loadFromBuffer parses a buffer into the fields and throws
 * EElCertificateRequestError on any structural mismatch. saveToBuffer rebuilds the SEQUENCE from
 * the current fields and leaves out optional values that still hold their defaults. The issuer
 * name comes either from loadFromBuffer or from setIssuerName, must be present before saveToBuffer
 * runs, and is freed in Destroy.
 */
package obnorix.PKI;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBInteger;

public class TElRevocationRequestAttribute extends TElControlAttribute {

    TElRelativeDistinguishedName FIssuerName = null;
    int FSerialNumber = 0;
    int FReason = 1;
    /**
     * The zero OA date is the "no invalidity date" marker: saveToBuffer compares against the same
     * value and omits the GeneralizedTime when they are equal.
     */
    Date FInvalidityDate = SBDateUtils.dateTimeFromOADate((double) 0.0f);
    byte[] FSharedSecret = SBUtils.emptyArray();
    String FComment = "";

    public final String getComment() {
        return FComment;
    }

    public final Date getInvalidityDate() {
        return FInvalidityDate;
    }

    public final TElRelativeDistinguishedName getIssuerName() {
        return FIssuerName;
    }

    @Override
    public byte[] getOID() {
        return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_REVOKE_REQUEST);
    }

    public final int getReason() {
        return FReason;
    }

    public final int getSerialNumber() {
        return FSerialNumber;
    }

    public final byte[] getSharedSecret() {
        return FSharedSecret;
    }

    @Override
    public void loadFromBuffer(byte buffer[], int position, int count) {
        // The wrapper tag receives the whole parsed buffer, and the finally block frees it whether
        // parsing succeeds or throws.
        TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
        try {
            if (!root.loadFromBuffer(buffer, position, count))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            // The buffer must hold exactly one element, and that element must be constructed (the
            // SEQUENCE itself).
            if (root.getCount() != 1 || !root.getField(0).getIsConstrained())
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag) root.getField(0);
            // Three mandatory fields (issuer, serial, reason) plus at most three optional ones
            // give the 3 to 6 range.
            if (tag1.getCount() < 3 || tag1.getCount() > 6)
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            if (!tag1.getField(0).getIsConstrained())
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag) tag1.getField(0);
            FIssuerName = new TElRelativeDistinguishedName();
            // A new name object replaces FIssuerName, and parsing fails if the first field is not
            // a valid name structure.
            if (!FIssuerName.loadFromTag(tag2, false))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            TElASN1CustomTag tag3 = tag1.getField(1);
            // INTEGER
            if (!tag3.checkType((byte) 2, false))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            FSerialNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) tag3);
            tag3 = tag1.getField(2);
            // ENUMERATED
            if (!tag3.checkType((byte) 10, false))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            // The reason is read with the integer reader even though it is tagged ENUMERATED,
            // because both types share the same content encoding.
            FReason = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) tag3);
            // The position of each optional field decides what it may be: index 3 may be a
            // GeneralizedTime, index 3 or 4 may be an OCTET STRING, and any index may be a
            // UTF8String. For example, with 5 fields holding an OCTET STRING at index 3 and a
            // UTF8String at index 4, the secret and the comment are set and the date keeps its
            // default.
            for (int i = 3; tag1.getCount() > i; i++) {
                TElASN1CustomTag tag = tag1.getField(i);
                // GeneralizedTime, OCTET STRING or UTF8String
                if (i == 3 && tag.checkType((byte) 24, false)) {
                    FInvalidityDate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) tag).getContent()));
                } // if
                else if ((i == 3 || i == 4) && tag.checkType((byte) 4, false)) {
                    FSharedSecret = ((TElASN1SimpleTag) tag).getContent();
                } // if
                else {
                    // A UTF8String is accepted at any optional position, so a later one overwrites
                    // an earlier comment. Any tag not matched here aborts the load.
                    if (tag.checkType((byte) 12, false)) {
                        FComment = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) tag).getContent());
                    } // if
                    else
                        throw new EElCertificateRequestError("Control attribute values is corrupted");
                } // else
            } // for
        } // try
        finally {
            // The holder array lets freeAndNil act on the reference, and whatever it leaves there
            // is copied back into the local.
            Object[] v = new Object[1];
            v[0] = root;
            SBUtils.freeAndNil(v);
            root = (TElASN1ConstrainedTag) v[0];
        } // finally
    }

    @Override
    public boolean saveToBuffer(byte buffer[], int position, TSBInteger length) {
        TElASN1ConstrainedTag tag1 = TElASN1ConstrainedTag.createInstance();
        try {
            TElASN1SimpleTag tag2 = null;
            TElASN1ConstrainedTag tag3 = null;
            // SEQUENCE
            tag1.setTagId((byte) 48);
            // Fields are appended in the order loadFromBuffer expects: issuer name, then serial,
            // then reason.
            tag3 = (TElASN1ConstrainedTag) tag1.getField(tag1.addField(true));
            FIssuerName.saveToTag(tag3);
            tag2 = (TElASN1SimpleTag) tag1.getField(tag1.addField(false));
            SBASN1Tree.asn1WriteInteger(tag2, FSerialNumber);
            tag2 = (TElASN1SimpleTag) tag1.getField(tag1.addField(false));
            SBASN1Tree.asn1WriteInteger(tag2, FReason);
            // ENUMERATED
            tag2.setTagId((byte) 10);
            if (!(FInvalidityDate.equals(SBDateUtils.dateTimeFromOADate((double) 0.0f)))) {
                tag2 = (TElASN1SimpleTag) tag1.getField(tag1.addField(false));
                // writeGeneralizedTime already returns a complete tag-length-value, so the tag's
                // own header is switched off to avoid wrapping it twice. The same applies to the
                // secret and the comment below.
                tag2.setWriteHeader(false);
                tag2.setContent(SBASN1.writeGeneralizedTime(FInvalidityDate));
            } // if
            // A null or empty secret is omitted, so after a round trip an empty secret reads back
            // as the default empty array.
            if (FSharedSecret != null && FSharedSecret.length > 0) {
                tag2 = (TElASN1SimpleTag) tag1.getField(tag1.addField(false));
                tag2.setWriteHeader(false);
                tag2.setContent(SBASN1.writeOctetString(FSharedSecret));
            } // if
            if (FComment != null && FComment.length() > 0) {
                tag2 = (TElASN1SimpleTag) tag1.getField(tag1.addField(false));
                tag2.setWriteHeader(false);
                tag2.setContent(SBASN1.writeUTF8String(FComment));
            } // if
            // length is passed to the tree's own saveToBuffer, and its boolean result is returned
            // unchanged.
            return tag1.saveToBuffer(buffer, position, length);
        } // try
        finally {
            Object[] v = new Object[1];
            v[0] = tag1;
            SBUtils.freeAndNil(v);
            tag1 = (TElASN1ConstrainedTag) v[0];
        } // finally
    }

    public final void setComment(String Value) {
        FComment = Value;
    }

    public final void setInvalidityDate(Date Value) {
        FInvalidityDate = Value;
    }

    public final void setIssuerName(TElRelativeDistinguishedName Value) {
        FIssuerName = Value;
    }

    public final void setReason(int Value) {
        FReason = Value;
    }

    public final void setSerialNumber(int Value) {
        FSerialNumber = Value;
    }

    public final void setSharedSecret(byte[] Value) {
        // The secret is stored as the result of cloneArray, while getSharedSecret returns the
        // stored array itself.
        FSharedSecret = SBBufferUtils.cloneArray(Value);
    }

    public TElRevocationRequestAttribute() {
        super();
    }

    @Override
    public void Destroy() {
        // Only a non-null issuer name is freed, and the value left in the holder is written back
        // into the field before the base class cleanup runs.
        if (FIssuerName != null) {
            Object[] v = new Object[1];
            v[0] = FIssuerName;
            SBUtils.freeAndNil(v);
            FIssuerName = (TElRelativeDistinguishedName) v[0];
        } // if
        super.Destroy();
    }

    /**
     * Builds an invoker bound to the create__fpcvirtualclassmethod__ method of the given class,
     * copies it into a blank invoker, and calls it, so the class passed in chooses which creation
     * method runs.
     */
    public static TElRevocationRequestAttribute create(Class cls) {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElRevocationRequestAttribute create__fpcvirtualclassmethod__(Class cls) {
        return new TElRevocationRequestAttribute();
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord target) {
            super(target);
        }


        public CreateInvoker(java.lang.Object target, String methodName, java.lang.Class[] argClasses) {
            super(target, methodName, argClasses);
        }

        public CreateInvoker() {
        }


        /**
         * Calls the bound creation method with no arguments and casts the result to this attribute
         * type.
         */
        public final TElRevocationRequestAttribute invoke() {
            return (TElRevocationRequestAttribute) invokeObjectFunc(new Object[] {});
        }
    }


    static public void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
