/*
 * Wraps a single query-pending value as a control attribute whose encoded form is one ASN.1 OCTET
 * STRING. loadFromBuffer decodes that value into the byte field, and saveToBuffer encodes it
 * again. The encoder uses a size query: a caller can first pass too small a size to learn how much
 * space is needed, then call again with a big enough buffer.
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

public class TElQueryPendingAttribute extends TElControlAttribute {
    byte[] FQueryPending;

    public TElQueryPendingAttribute() {
        super();
        // Starts empty, so saving before any load or set writes an OCTET STRING with no content.
        FQueryPending = SBUtils.emptyArray();
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ taking a Class on cls and returns the result of
     * invoking it, so a subclass passed as cls can produce the instance.
     */
    public static TElQueryPendingAttribute create(Class cls) {
        __fpc_virtualclassmethod_pv_t937 t = new __fpc_virtualclassmethod_pv_t937();
        new __fpc_virtualclassmethod_pv_t937(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(t);
        return t.invoke();
    }

    public static TElQueryPendingAttribute create__fpcvirtualclassmethod__(Class self) {
        return new TElQueryPendingAttribute();
    }

    @Override
    public void Destroy() {
        // releaseArray works through a one-slot array so that the value it leaves in the slot can
        // be written back to the field.
        byte[][] oFQueryPending = new byte[1][];
        ArrayHelper.initArray(oFQueryPending, 0);
        oFQueryPending[0] = FQueryPending;
        SBUtils.releaseArray(oFQueryPending);
        FQueryPending = oFQueryPending[0];
        super.Destroy();
    }

    @Override
    public byte[] getOID() {
        return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_QUERY_PENDING);
    }

    public final byte[] getQueryPending() {
        return FQueryPending;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int index, int size) {
        int type = 0;
        // Only size bytes from index onward are examined. type receives the tag that
        // asn1ReadSimpleValue finds.
        byte[] contents = SBStrUtils.sbCopy(buffer, index, size);
        byte[] tmp = null;
        int[] oType = {type};
        tmp = SBASN1Tree.asn1ReadSimpleValue(contents, oType);
        type = oType[0];

        // Tag 4 is OCTET STRING. An empty value is also rejected, so a zero-length OCTET STRING
        // fails to load.
        if ((tmp == null) || (tmp.length == 0) || (type != 4))
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        FQueryPending = tmp;
    }

    @Override
    public boolean saveToBuffer(byte[] buffer, int index, TSBInteger size) {
        boolean result;
        byte[] temp = null;

        result = false;

        temp = SBASN1.writeOctetString(FQueryPending);
        try {
            // Example: 16 value bytes encode to 18 (a tag byte, one length byte and the content).
            // If size is 10, size becomes 18 and false is returned with buffer untouched. If size
            // is 20, size becomes 18, the 18 bytes are copied and true is returned.
            if (TSBInteger.greater(TSBInteger.assign(temp != null ? temp.length : 0), size))
                TSBInteger.assign(temp != null ? temp.length : 0).fpcDeepCopy(size);
            else {
                TSBInteger.assign(temp != null ? temp.length : 0).fpcDeepCopy(size);
                // size now equals the encoded length, so the caller must make sure index plus that
                // length fits in buffer.
                SBBufferUtils.sbMove(temp, 0, buffer, index, TSBInteger.assign(size));
                result = true;
            }
        } finally {
            // The encoded bytes are released even if the copy throws.
            byte[][] oTemp = new byte[1][];
            ArrayHelper.initArray(oTemp, 0);
            oTemp[0] = temp;
            SBUtils.releaseArray(oTemp);

            temp = oTemp[0];
        }
        return result;
    }

    public final void setQueryPending(byte[] value) {
        FQueryPending = SBBufferUtils.cloneArray(value);
    }

    public static final class __fpc_virtualclassmethod_pv_t937 extends VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t937(MethodRecord method) {
            super(method);
        }

        public __fpc_virtualclassmethod_pv_t937(Object obj, String methodName, Class[] signature) {
            super(obj, methodName, signature);
        }

        public __fpc_virtualclassmethod_pv_t937() {
        }

        public TElQueryPendingAttribute invoke() {
            return (TElQueryPendingAttribute) super.invokeObjectFunc(new Object[0]);
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
