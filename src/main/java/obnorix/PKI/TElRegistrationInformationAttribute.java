/*
 * Carries a registration-information value as a control attribute encoded as a single ASN.1 OCTET
 * STRING. loadFromBuffer reads that value from part of a buffer into the field, and saveToBuffer
 * writes the field back out in encoded form. saveToBuffer either copies the encoding or, when size
 * is too small, only returns the length needed so the caller can retry.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBInteger;

public class TElRegistrationInformationAttribute extends TElControlAttribute {
    byte[] FRegInfo;

    public TElRegistrationInformationAttribute() {
        super();
        // Begins empty, so an attribute saved without being loaded or set encodes as an OCTET
        // STRING holding no bytes.
        FRegInfo = SBUtils.emptyArray();
    }

    /**
     * Calls create__fpcvirtualclassmethod__, looked up with a Class parameter on cls, and returns
     * the object it yields.
     */
    public static TElRegistrationInformationAttribute create(Class cls) {
        __fpc_virtualclassmethod_pv_t889 t = new __fpc_virtualclassmethod_pv_t889();
        new __fpc_virtualclassmethod_pv_t889(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(t);
        return t.invoke();
    }

    public static TElRegistrationInformationAttribute create__fpcvirtualclassmethod__(Class self) {
        return new TElRegistrationInformationAttribute();
    }

    @Override
    public void Destroy() {
        // releaseArray is called on a one-slot array, and whatever remains in that slot becomes
        // the new FRegInfo.
        byte[][] oFRegInfo = new byte[1][];
        ArrayHelper.initArray(oFRegInfo, 0);
        oFRegInfo[0] = FRegInfo;
        SBUtils.releaseArray(oFRegInfo);
        FRegInfo = oFRegInfo[0];
        super.Destroy();
    }

    @Override
    public byte[] getOID() {
        return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_REG_INFO);
    }

    public final byte[] getRegInfo() {
        return FRegInfo;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int index, int size) {
        int type = 0;
        // Decoding sees only the size bytes starting at index, and the tag found is passed back
        // through oType.
        byte[] contents = SBStrUtils.sbCopy(buffer, index, size);
        byte[] tmp = null;
        int[] oType = {type};
        tmp = SBASN1Tree.asn1ReadSimpleValue(contents, oType);
        type = oType[0];

        // Accepts only an OCTET STRING (tag 4) with at least one content byte. On any other input
        // it throws, and FRegInfo keeps its old value.
        if ((tmp == null) || (tmp.length == 0) || (type != 4))
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        FRegInfo = tmp;
    }

    @Override
    public boolean saveToBuffer(byte[] buffer, int index, TSBInteger size) {
        boolean result;
        byte[] temp = null;

        result = false;

        temp = SBASN1.writeOctetString(FRegInfo);
        try {
            // Example: 200 value bytes encode to 203, since a length above 127 takes two length
            // bytes. If size is 150, size becomes 203 and false is returned. If size is 300, size
            // becomes 203 and the bytes are copied.
            if (TSBInteger.greater(TSBInteger.assign(temp != null ? temp.length : 0), size))
                TSBInteger.assign(temp != null ? temp.length : 0).fpcDeepCopy(size);
            else {
                TSBInteger.assign(temp != null ? temp.length : 0).fpcDeepCopy(size);
                // Copies exactly the encoded length, now held in size, into buffer at index.
                SBBufferUtils.sbMove(temp, 0, buffer, index, TSBInteger.assign(size));
                result = true;
            }
        } finally {
            // The temporary encoding is released whether the method returns normally or throws.
            byte[][] oTemp = new byte[1][];
            ArrayHelper.initArray(oTemp, 0);
            oTemp[0] = temp;
            SBUtils.releaseArray(oTemp);

            temp = oTemp[0];
        }
        return result;
    }

    public final void setRegInfo(byte[] value) {
        FRegInfo = SBBufferUtils.cloneArray(value);
    }

    public static final class __fpc_virtualclassmethod_pv_t889 extends VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t889(MethodRecord method) {
            super(method);
        }

        public __fpc_virtualclassmethod_pv_t889(Object obj, String methodName, Class[] signature) {
            super(obj, methodName, signature);
        }

        public __fpc_virtualclassmethod_pv_t889() {
        }

        public TElRegistrationInformationAttribute invoke() {
            return (TElRegistrationInformationAttribute) super.invokeObjectFunc(new Object[0]);
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
