/*
 * Keeps a response-information value as a control attribute encoded as one ASN.1 OCTET STRING.
 * loadFromBuffer decodes a buffer slice into the single byte field, and saveToBuffer encodes that
 * field for output. saveToBuffer reports the required length through size and copies only when the
 * given size is enough, so it can be called twice: first to measure, then to write.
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

public class TElResponseInformationAttribute extends TElControlAttribute {
    byte[] FResponseInfo;

    public TElResponseInformationAttribute() {
        super();
        // Empty at first, so encoding before a load or set gives an OCTET STRING of length zero.
        FResponseInfo = SBUtils.emptyArray();
    }

    /**
     * Invokes create__fpcvirtualclassmethod__, resolved with a Class parameter on cls, and returns
     * that result as the new attribute.
     */
    public static TElResponseInformationAttribute create(Class cls) {
        __fpc_virtualclassmethod_pv_t913 t = new __fpc_virtualclassmethod_pv_t913();
        new __fpc_virtualclassmethod_pv_t913(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(t);
        return t.invoke();
    }

    public static TElResponseInformationAttribute create__fpcvirtualclassmethod__(Class self) {
        return new TElResponseInformationAttribute();
    }

    @Override
    public void Destroy() {
        // releaseArray is given the field through a one-slot array, and the slot's final value is
        // written back to FResponseInfo.
        byte[][] oFResponseInfo = new byte[1][];
        ArrayHelper.initArray(oFResponseInfo, 0);
        oFResponseInfo[0] = FResponseInfo;
        SBUtils.releaseArray(oFResponseInfo);
        FResponseInfo = oFResponseInfo[0];
        super.Destroy();
    }

    @Override
    public byte[] getOID() {
        return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_RESPONSE_INFO);
    }

    public final byte[] getResponseInfo() {
        return FResponseInfo;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int index, int size) {
        int type = 0;
        // Works on a copy of size bytes from index, and the tag read comes back through oType.
        byte[] contents = SBStrUtils.sbCopy(buffer, index, size);
        byte[] tmp = null;
        int[] oType = {type};
        tmp = SBASN1Tree.asn1ReadSimpleValue(contents, oType);
        type = oType[0];

        // A non-OCTET STRING tag (anything but 4), a null value or an empty value throws before
        // FResponseInfo is touched.
        if ((tmp == null) || (tmp.length == 0) || (type != 4))
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        FResponseInfo = tmp;
    }

    @Override
    public boolean saveToBuffer(byte[] buffer, int index, TSBInteger size) {
        boolean result;
        byte[] temp = null;

        result = false;

        temp = SBASN1.writeOctetString(FResponseInfo);
        try {
            // Example: 3 value bytes encode to 5. If size is 5 or more, size is set to 5, the
            // bytes are copied and true is returned. If size is 4, size is set to 5 and false is
            // returned without writing.
            if (TSBInteger.greater(TSBInteger.assign(temp != null ? temp.length : 0), size))
                TSBInteger.assign(temp != null ? temp.length : 0).fpcDeepCopy(size);
            else {
                TSBInteger.assign(temp != null ? temp.length : 0).fpcDeepCopy(size);
                // After the assignment, size holds the encoded length, and exactly that many bytes
                // go into buffer at index.
                SBBufferUtils.sbMove(temp, 0, buffer, index, TSBInteger.assign(size));
                result = true;
            }
        } finally {
            // The encoded temporary is released in the finally block, so it is freed on every
            // path.
            byte[][] oTemp = new byte[1][];
            ArrayHelper.initArray(oTemp, 0);
            oTemp[0] = temp;
            SBUtils.releaseArray(oTemp);

            temp = oTemp[0];
        }
        return result;
    }

    public final void setResponseInfo(byte[] value) {
        FResponseInfo = SBBufferUtils.cloneArray(value);
    }

    public static final class __fpc_virtualclassmethod_pv_t913 extends VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t913(MethodRecord method) {
            super(method);
        }

        public __fpc_virtualclassmethod_pv_t913(Object obj, String methodName, Class[] signature) {
            super(obj, methodName, signature);
        }

        public __fpc_virtualclassmethod_pv_t913() {
        }

        public TElResponseInformationAttribute invoke() {
            return (TElResponseInformationAttribute) super.invokeObjectFunc(new Object[0]);
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
