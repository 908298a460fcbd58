/*
 * Holds and serialises a signature subpacket of type 33 carrying one key version byte and a key
 * fingerprint, and derives an 8-byte key id from them. loadFromBuffer accepts only version 4 with
 * a 20-byte fingerprint or version 5 or 6 with 32 bytes, and saveToBuffer refuses to write any
 * other combination. getKeyID applies the same version and length pairs to pick which 8 bytes form
 * the id. assign and assignTo copy the fields between instances of this class only.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElPGPIssuerFPRSignatureSubpacket extends TElPGPSignatureSubpacket {
    /**
     * Defaults to 6, so a fresh instance needs a 32-byte fingerprint before saveToBuffer or
     * getKeyID use it.
     */
    byte FKeyVersion = (byte) 0x06;
    byte[] FFingerprint = SBUtils.emptyArray();

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(DestructibleObject source) {
        // The base fields are copied before the type of source is checked.
        super.assign(source);
        if (!(source instanceof TElPGPIssuerFPRSignatureSubpacket)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        FKeyVersion = (byte) (((TElPGPIssuerFPRSignatureSubpacket) (source)).FKeyVersion & 0xff);
        // Cloned so the two instances do not share one fingerprint array.
        FFingerprint = SBBufferUtils.cloneArray(((TElPGPIssuerFPRSignatureSubpacket) (source)).FFingerprint);
    }

    @Override
    public void assignTo(DestructibleObject dest) {
        // Copying goes through dest.assign once the type check passes.
        if (!(dest instanceof TElPGPIssuerFPRSignatureSubpacket)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        ((TElPGPIssuerFPRSignatureSubpacket) (dest)).assign(this);
    }

    /**
     * Binds the method create__fpcvirtualclassmethod__ taking a Class on cls through
     * VirtualClassMethodInvoker, copies that binding into pp with fpcDeepCopy and invokes it with
     * no arguments.
     */
    public static TElPGPIssuerFPRSignatureSubpacket create(Class cls) {
        __fpc_virtualclassmethod_pv_t425 pp = new __fpc_virtualclassmethod_pv_t425();
        new __fpc_virtualclassmethod_pv_t425(cls,
                "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pp);
        return pp.invoke();
    }

    /**
     * cls is not used; a new instance of this class is always returned.
     */
    public static TElPGPIssuerFPRSignatureSubpacket create__fpcvirtualclassmethod__(Class cls) {
        return new TElPGPIssuerFPRSignatureSubpacket();
    }

    /**
     * Typed invoker whose invoke casts the result of invokeObjectFunc to this subpacket class.
     */
    public static final class __fpc_virtualclassmethod_pv_t425 extends VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t425(Object paramInstance, String paramMethodName, Class[] paramMethodSignature) {
            super(paramInstance, paramMethodName, paramMethodSignature);
        }

        public __fpc_virtualclassmethod_pv_t425(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public __fpc_virtualclassmethod_pv_t425() {
        }

        public final TElPGPIssuerFPRSignatureSubpacket invoke() {
            return (TElPGPIssuerFPRSignatureSubpacket) invokeObjectFunc(new Object[0]);
        }
    }

    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * The fingerprint array is released before the base class is destroyed.
     */
    @Override
    public void Destroy() {
        byte[][] holder = new byte[1][];
        ArrayHelper.initArrayElements(holder, 0);
        holder[0] = FFingerprint;
        SBUtils.releaseArray(holder);
        FFingerprint = holder[0];
        super.Destroy();
    }

    public byte[] getFingerprint() {
        return FFingerprint;
    }

    /**
     * Version 4 with a 20-byte fingerprint yields bytes 12 to 19, versions 5 and 6 with 32 bytes
     * yield bytes 0 to 7, and any other combination, including a fingerprint of the wrong length,
     * yields eight zero bytes.
     */
    public final byte[] getKeyID() {
        byte[] result;

        result = new byte[8];
        if (((FKeyVersion & 0xff) == 0x04) && (FFingerprint != null) && (FFingerprint.length == 20)) {
            /* Version 4 key ID is the low 8 bytes of the 20-byte fingerprint */
            SBBufferUtils.sbMove(FFingerprint, 12, result, 0, 8);
        } else if ((((FKeyVersion & 0xff) == 0x05) || ((FKeyVersion & 0xff) == 0x06)) && (FFingerprint != null) && (FFingerprint.length == 32)) {
            // Versions 5 and 6 take the leading 8 bytes of the 32-byte fingerprint instead.
            SBBufferUtils.sbMove(FFingerprint, 0, result, 0, 8);
        } else ArrayHelper.fillArray(result, 8, (byte) 0);
        return result;
    }

    public byte getKeyVersion() {
        return (byte) (FKeyVersion & 0xff);
    }

    @Override
    public byte getPacketType() {
        return (byte) 33;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int bufSize) {
        // The base class sees the buffer first; then byte 0 must be version 4, 5 or 6, and
        // bufSize, counting that byte, must be 21 for version 4 and 33 for versions 5 and 6.
        super.loadFromBuffer(buffer, bufSize);
        if (bufSize < 1) {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }
        FKeyVersion = (byte) (buffer[0] & 0xff);
        if ((((FKeyVersion & 0xff) != 0x04) &&
                ((FKeyVersion & 0xff) != 0x05) &&
                ((FKeyVersion & 0xff) != 0x06))) {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }
        if (((FKeyVersion & 0xff) == 0x04) && (bufSize != 21)) {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }
        if (((FKeyVersion & 0xff) == 0x05) && (bufSize != 33)) {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }
        if (((FKeyVersion & 0xff) == 0x06) && (bufSize != 33)) {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }
        // The fingerprint is every byte after the version: 20 for version 4, 32 otherwise.
        FFingerprint = (byte[]) ArrayHelper.resizeArray(FFingerprint, new byte[bufSize - 1], false, true);
        SBBufferUtils.sbMove(buffer, 1, FFingerprint, 0, bufSize - 1);
    }

    /**
     * requiredsize is 1 plus the fingerprint length, e.g. 33 for version 6 with 32 bytes, or 0
     * when version and length do not match. When it is 0, above bufSize[0], or buffer[0] is null
     * or empty, only bufSize[0] is set and nothing is written, so a caller can ask for the size
     * first.
     */
    @Override
    public void saveToBuffer(byte[][] buffer, int[] bufSize) {
        int requiredsize;

        requiredsize = 0;
        if (((FKeyVersion & 0xff) == 0x04) && (FFingerprint != null) && (FFingerprint.length == 20)) {
            requiredsize = 1 + (FFingerprint != null ? FFingerprint.length : 0);
        } else if ((((FKeyVersion & 0xff) == 0x05) || ((FKeyVersion & 0xff) == 0x06)) && (FFingerprint != null) && (FFingerprint.length == 32)) {
            requiredsize = 1 + (FFingerprint != null ? FFingerprint.length : 0);
        }
        if ((requiredsize == 0)
                ||
                (requiredsize > bufSize[0])
                ||
                ((buffer[0] == null) || (buffer[0].length == 0))) {
            bufSize[0] = requiredsize;
            return;
        }
        // Layout is the version byte at 0 and the fingerprint from 1.
        buffer[0][0] = (byte) (FKeyVersion & 0xff);
        SBBufferUtils.sbMove(FFingerprint, 0, buffer[0], 1, (FFingerprint != null ? FFingerprint.length : 0));
        bufSize[0] = requiredsize;
    }

    /**
     * Stores a clone, so later changes to the caller's array do not reach this subpacket; the
     * length is checked against the version only when saving or deriving the key id.
     */
    public final void setFingerprint(byte[] value) {
        FFingerprint = SBBufferUtils.cloneArray(value);
    }

    public void setKeyVersion(byte value) {
        FKeyVersion = (byte) (value & 0xff);
    }
}
