/*
 * Holds a recipient nonce as a control attribute whose value is encoded as one ASN.1 OCTET STRING.
 * loadFromBuffer parses the nonce from a slice of a buffer and replaces the field. saveToBuffer
 * encodes the field and either copies it out or only reports the needed length. setNonce is the
 * other way the field changes.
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

public class TElRecipientNonceAttribute extends TElControlAttribute {
    byte[] FNonce;

    public TElRecipientNonceAttribute() {
        super();
        // An empty nonce is the starting value, and saving it yields an OCTET STRING with zero
        // content bytes.
        FNonce = SBUtils.emptyArray();
    }

    /**
     * Resolves create__fpcvirtualclassmethod__ with a Class parameter on cls and returns whatever
     * that invocation builds.
     */
    public static TElRecipientNonceAttribute create(Class cls) {
        __fpc_virtualclassmethod_pv_t657 t = new __fpc_virtualclassmethod_pv_t657();
        new __fpc_virtualclassmethod_pv_t657(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(t);
        return t.invoke();
    }

    public static TElRecipientNonceAttribute create__fpcvirtualclassmethod__(Class self) {
        return new TElRecipientNonceAttribute();
    }

    @Override
    public void Destroy() {
        // The one-slot array lets releaseArray hand back the value that is then stored in FNonce.
        byte[][] oFNonce = new byte[1][];
        ArrayHelper.initArray(oFNonce, 0);
        oFNonce[0] = FNonce;
        SBUtils.releaseArray(oFNonce);
        FNonce = oFNonce[0];
        super.Destroy();
    }

    public final byte[] getNonce() {
        return FNonce;
    }

    @Override
    public byte[] getOID() {
        return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_RECIPIENT_NONCE);
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int index, int size) {
        int type = 0;
        // The slice from index for size bytes is decoded on its own. oType carries the tag found
        // back out of asn1ReadSimpleValue.
        byte[] contents = SBStrUtils.sbCopy(buffer, index, size);
        byte[] tmp = null;
        int[] oType = {type};
        tmp = SBASN1Tree.asn1ReadSimpleValue(contents, oType);
        type = oType[0];

        // Only a non-empty OCTET STRING (tag 4) is accepted. Any other tag, a null result or zero
        // content throws and leaves FNonce unchanged.
        if ((tmp == null) || (tmp.length == 0) || (type != 4))
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        FNonce = tmp;
    }

    @Override
    public boolean saveToBuffer(byte[] buffer, int index, TSBInteger size) {
        boolean result;
        byte[] temp = null;

        result = false;

        temp = SBASN1.writeOctetString(FNonce);
        try {
            // Example: an 8-byte nonce encodes to 10 bytes. If size is 4, size is set to 10 and
            // false is returned. If size is 64, size is set to 10, 10 bytes are copied to buffer
            // at index and true is returned.
            if (TSBInteger.greater(TSBInteger.assign(temp != null ? temp.length : 0), size))
                TSBInteger.assign(temp != null ? temp.length : 0).fpcDeepCopy(size);
            else {
                TSBInteger.assign(temp != null ? temp.length : 0).fpcDeepCopy(size);
                // The copy length comes from the updated size, which is exactly the encoded
                // length.
                SBBufferUtils.sbMove(temp, 0, buffer, index, TSBInteger.assign(size));
                result = true;
            }
        } finally {
            // The encoded temporary is released on every path, including when the copy throws.
            byte[][] oTemp = new byte[1][];
            ArrayHelper.initArray(oTemp, 0);
            oTemp[0] = temp;
            SBUtils.releaseArray(oTemp);

            temp = oTemp[0];
        }
        return result;
    }

    public final void setNonce(byte[] value) {
        FNonce = SBBufferUtils.cloneArray(value);
    }

    public static final class __fpc_virtualclassmethod_pv_t657 extends VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t657(MethodRecord method) {
            super(method);
        }

        public __fpc_virtualclassmethod_pv_t657(Object obj, String methodName, Class[] signature) {
            super(obj, methodName, signature);
        }

        public __fpc_virtualclassmethod_pv_t657() {
        }

        public TElRecipientNonceAttribute invoke() {
            return (TElRecipientNonceAttribute) super.invokeObjectFunc(new Object[0]);
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
