/*
 * Stores a sender nonce as raw bytes and converts it to and from the DER encoding of an OCTET
 * STRING. loadFromBuffer accepts only a non-empty OCTET STRING. saveToBuffer follows a size-query
 * pattern: when the encoded value does not fit, it reports the needed size through length.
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

public class TElSenderNonceAttribute extends TElControlAttribute {

    byte[] FNonce = SBUtils.emptyArray();

    public final byte[] getNonce() {
        return FNonce;
    }

    @Override
    public byte[] getOID() {
        return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_SENDER_NONCE);
    }

    @Override
    public void loadFromBuffer(byte buffer[], int position, int count) {
        int[] tagHolder = {0};
        // The attribute's bytes are copied out first, so the ASN.1 reader works on an array that
        // starts at offset zero.
        byte[] data = SBStrUtils.sbCopy(buffer, position, count);
        // The tag number of the value read comes back through the one-element holder array.
        byte[] nonce = SBASN1Tree.asn1ReadSimpleValue(data, tagHolder);
        int tag = tagHolder[0];
        // the value must be a non-empty OCTET STRING
        if (nonce == null || nonce.length == 0 || tag != 4)
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        FNonce = nonce;
    }

    @Override
    public boolean saveToBuffer(byte buffer[], int position, TSBInteger length) {
        // The full tag-length-value is produced, so an 8-byte nonce encodes to 10 bytes (tag,
        // length, then content).
        byte[] data = SBASN1.writeOctetString(FNonce);
        try {
            // length is both the capacity and the output. When the encoding is larger, length is
            // set to the size needed and false is returned without writing. For example, capacity
            // 6 with a 10-byte encoding leaves length at 10 and returns false.
            if (TSBInteger.greater(TSBInteger.assign((data != null ? data.length : 0)), length)) {
                (TSBInteger.assign((data != null ? data.length : 0))).fpcDeepCopy(length);
                return false;
            } // if
            else {
                (TSBInteger.assign((data != null ? data.length : 0))).fpcDeepCopy(length);
                // Only after length has been set to the exact encoded size are that many bytes
                // copied to buffer at position.
                SBBufferUtils.sbMove(data, 0, buffer, position, TSBInteger.assign(length));
                return true;
            } // else
        } // try
        finally {
            // The encoded temporary is handed to releaseArray through a holder array whether or
            // not the copy happened.
            byte[][] v = new byte[1][];
            ArrayHelper.initArray(v, 0);
            v[0] = data;
            SBUtils.releaseArray(v);
        } // finally
    }

    public final void setNonce(byte[] Value) {
        // The nonce is stored as the result of cloneArray, while getNonce returns the stored array
        // itself.
        FNonce = SBBufferUtils.cloneArray(Value);
    }

    public TElSenderNonceAttribute() {
        super();
    }

    @Override
    public void Destroy() {
        // The nonce is released through a holder array, and what releaseArray leaves there is
        // written back into FNonce before base cleanup.
        byte[][] v = new byte[1][];
        ArrayHelper.initArray(v, 0);
        v[0] = FNonce;
        SBUtils.releaseArray(v);
        FNonce = v[0];
        super.Destroy();
    }

    public static TElSenderNonceAttribute create(Class cls) {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElSenderNonceAttribute create__fpcvirtualclassmethod__(Class cls) {
        return new TElSenderNonceAttribute();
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


        public final TElSenderNonceAttribute invoke() {
            return (TElSenderNonceAttribute) invokeObjectFunc(new Object[] {});
        }
    }


    static {
        fpc_init_typed_consts_helper();
    }


    static public void fpc_init_typed_consts_helper() {
    }
}
