/*
 * Represents a PGP compressed-data packet, packet type 8, whose header is one algorithm byte. When
 * reading, loadHeader takes that byte from the buffered packet data and passes the remaining bytes
 * to the user write callback; when writing, saveDeterminedPart puts the algorithm byte into the
 * buffer. create picks the factory of the given class at run time through a reflective invoker, so
 * a subclass can supply its own instance.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPCompressed extends TElPGPStreamingEntity {
    protected byte FAlgorithm;

    public void assign(DestructibleObject source) {
        super.assign(source);
    }

    public void assignTo(DestructibleObject dest) {
        super.assignTo(dest);
    }

    public void Destroy() {
        super.Destroy();
    }

    public byte getAlgorithm() {
        return this.FAlgorithm;
    }

    /**
     * Only packet type 8 is accepted.
     */
    public boolean isValidType(byte value) {
        Boolean retval = Boolean.valueOf(false);
        retval = Boolean.valueOf(((value & 0xFF) == 8));
        return (retval != null) ? ((Boolean)retval).booleanValue() : false;
    }

    /**
     * Returns false while the buffer is empty so the caller can retry with more data. Example:
     * buffer [1, a, b] sets algorithm 1, passes a and b on, clears the buffer and fires
     * OnHeaderProcessed.
     */
    public boolean loadHeader() {
        int dataLen = 0;
        boolean retval = false;
        byte[] buffer = FBuffer;
        if (buffer != null && buffer.length >= 1) {
            dataLen = (buffer != null) ? buffer.length : 0;
            this.FAlgorithm = buffer[0];
            doWrite(this.FWriteUserData, buffer, 1, dataLen - 1);
            this.FBuffer = new byte[0];
            if (this.FOnHeaderProcessed.method.method != null) {
                this.FOnHeaderProcessed.invoke(this);
            }
            retval = true;
        }
        return retval;
    }

    /**
     * The buffer becomes a single byte holding the algorithm, the whole header of this packet.
     */
    public void saveDeterminedPart() {
        this.FBuffer = (byte[])ArrayHelper.setLength(this.FBuffer, new byte[1], false, true);
        this.FBuffer[0] = this.FAlgorithm;
    }

    public void setAlgorithm(byte value) {
        this.FAlgorithm = value;
    }

    /**
     * Looks up a static create__fpcvirtualclassmethod__ taking a Class on cls by name and returns
     * what it builds.
     */
    public static TElPGPCompressed create(Class cls) {
        __fpc_virtualclassmethod_pv_t1626 invoker = new __fpc_virtualclassmethod_pv_t1626();
        new __fpc_virtualclassmethod_pv_t1626(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public TElPGPCompressed() {
        this.FPacketType = 8;
        this.FAlgorithm = 1;
    }

    public static TElPGPCompressed create__fpcvirtualclassmethod__(Class cls) {
        return new TElPGPCompressed();
    }

    static {
        TElPGPCompressed.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Typed wrapper that casts the invoked factory's result to TElPGPCompressed.
     */
    public static final class __fpc_virtualclassmethod_pv_t1626 extends VirtualClassMethodInvoker {
        public TElPGPCompressed invoke() {
            return (TElPGPCompressed)super.invokeObjectFunc(new Object[0]);
        }

        public __fpc_virtualclassmethod_pv_t1626(Object objClass, String methodName, Class[] params) {
            super(objClass, methodName, params);
        }

        public __fpc_virtualclassmethod_pv_t1626(MethodRecord method) {
            super(method);
        }

        public __fpc_virtualclassmethod_pv_t1626() {}
    }
}
