/*
 * Holds a signature subpacket with a creation time. loadFromBuffer decodes exactly four big-endian
 * bytes into a Date through SBPGPUtils.timestampToDateTime, and saveToBuffer encodes the Date
 * back. create builds instances through a VirtualClassMethodInvoker bound to the static
 * create__fpcvirtualclassmethod__ factory. assign and assignTo copy the time between instances
 * after a type check.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

public class TElPGPCreationTimeSignatureSubpacket extends TElPGPSignatureSubpacket {

    Date FCreationTime;

    @Override
    public void assign(DestructibleObject Source) {
        super.assign(Source);
        if (!(Source instanceof TElPGPCreationTimeSignatureSubpacket)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }

        // The Date reference is shared between the two instances, not copied.
        FCreationTime = ((TElPGPCreationTimeSignatureSubpacket) Source).FCreationTime;
    }

    @Override
    public void assignTo(DestructibleObject Dest) {
        if (!(Dest instanceof TElPGPCreationTimeSignatureSubpacket)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }

        ((TElPGPCreationTimeSignatureSubpacket) Dest).assign(this);
    }

    public final static class CreateInvoker extends VirtualClassMethodInvoker {

        public CreateInvoker(MethodRecord r) {
            super(r);
        }

        public CreateInvoker(Object object, String methodName, Class[] args) {
            super(object, methodName, args);
        }

        public CreateInvoker() {
            super();
        }

        public final TElPGPCreationTimeSignatureSubpacket invoke() {
            return (TElPGPCreationTimeSignatureSubpacket) invokeObjectFunc(new Object[0]);
        }

    }

    public static TElPGPCreationTimeSignatureSubpacket create__fpcvirtualclassmethod__(Class c) {
        return new TElPGPCreationTimeSignatureSubpacket();
    }

    public static TElPGPCreationTimeSignatureSubpacket create(Class c) {
        CreateInvoker invoker = new CreateInvoker();
        // A fresh invoker bound to class c's static factory is copied into invoker and then
        // called, so the factory result is returned.
        new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
        return (TElPGPCreationTimeSignatureSubpacket) invoker.invoke();
    }

    public Date getCreationTime() {
        return FCreationTime;
    }

    @Override
    public byte getPacketType() {
        return (byte) 2;
    }

    @Override
    public void loadFromBuffer(byte[] Buffer, int BufferSize) {
        int dt;

        // Any length other than 4 is rejected before a single byte is read.
        if (BufferSize != 4) {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }

        // Buffer[0] is the most significant byte, so bytes 01 02 03 04 give 0x01020304.
        dt = (int) (((int) Buffer[2 - 1] & 255) << 16 | ((int) Buffer[0] & 255) << 24 | ((int) Buffer[2] & 255) << 8 | (int) Buffer[3] & 255);
        FCreationTime = SBPGPUtils.timestampToDateTime((int) (dt));
    }

    @Override
    public void saveToBuffer(byte[][] Buffer, int[] BufferSize) {
        int dt;

        // A missing, empty or too small buffer only reports the needed size of 4, so callers can
        // allocate and call again.
        if (((Buffer[0] == null || Buffer[0].length == 0) || (BufferSize[0] < 4))) {
            BufferSize[0] = 4;
            return;
        }

        dt = SBPGPUtils.dateTimeToTimestamp(FCreationTime);
        // The bytes are written most significant first: dt 0x01020304 becomes 01 02 03 04, which
        // mirrors loadFromBuffer.
        Buffer[0][1 - 1] = (byte) ((long) (dt >>> 24 & 255));
        Buffer[0][2 - 1] = (byte) ((long) (dt >>> 16 & 255));
        Buffer[0][3 - 1] = (byte) ((long) (dt >>> 8 & 255));
        Buffer[0][4 - 1] = (byte) ((long) (dt & 255));
        BufferSize[0] = 4;
    }

    public void setCreationTime(Date Value) {
        FCreationTime = Value;
    }

    public TElPGPCreationTimeSignatureSubpacket() {
    }

}
