/*
 * Keeps the raw payload bytes and a caller-given type code for a signature subpacket that is not
 * otherwise interpreted, so it can be copied and written back unchanged. loadFromBuffer takes
 * aOffset bytes from the start of the buffer, saveToBuffer writes them back after a capacity
 * check, and assign clones the byte array.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.SBBufferUtils;

public class TElPGPUnknownSignatureSubpacket extends TElPGPSignatureSubpacket {
    
    protected byte FPacketType;
    
    protected byte[] FData;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(DestructibleObject src) {
        super.assign(src);
        if (!(src instanceof TElPGPUnknownSignatureSubpacket)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        TElPGPUnknownSignatureSubpacket unknownSignatureSubpacket2 = (TElPGPUnknownSignatureSubpacket) src;
        // Clones the array so the two subpackets do not share one data buffer.
        this.FData = SBBufferUtils.cloneArray(unknownSignatureSubpacket2.FData);
        this.FPacketType = (byte) (unknownSignatureSubpacket2.FPacketType & 255);
    }

    @Override
    public void assignTo(DestructibleObject dest) {
        if (!(dest instanceof TElPGPUnknownSignatureSubpacket)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        ((TElPGPUnknownSignatureSubpacket) dest).assign(this);
    }

    public TElPGPUnknownSignatureSubpacket(byte aPacketType) {
        super();
        // The type code is set only here; the no-argument constructor leaves it at 0 and the data
        // null.
        this.FPacketType = (byte) (aPacketType & 255);
    }

    @Override
    public byte getPacketType() {
        return (byte) (this.FPacketType & 255);
    }

    @Override
    public void loadFromBuffer(byte[] b, int aOffset) {
        // aOffset is the payload length: FData is resized to it and then filled from b[0], so
        // aOffset = 3 copies b[0..2].
        this.FData = (byte[]) ArrayHelper.setLength(this.FData, new byte[aOffset], false, true);
        SBBufferUtils.sbMove(b, 0, this.FData, 0, this.FData == null ? 0 : this.FData.length);
    }

    @Override
    public void saveToBuffer(byte[][] b, int[] aOffset) {
        byte[] pointer = b[0];
        // Acts as a size query when there is no buffer or the data is longer than the capacity in
        // aOffset[0]; for example, 4 data bytes with capacity 2 report 4 and write nothing. Null
        // data counts as length 0.
        if (pointer == null || pointer.length == 0 || (this.FData == null ? 0 : this.FData.length) > aOffset[0]) {
            aOffset[0] = this.FData == null ? 0 : this.FData.length;
            return;
        }
        int length = this.FData == null ? 0 : this.FData.length;
        aOffset[0] = length;
        // Copies into the start of the buffer; any bytes past the data length are left as they
        // were.
        SBBufferUtils.sbMove(this.FData, 0, pointer, 0, length);
    }

    public static TElPGPUnknownSignatureSubpacket create(Class cls) {
      TElPGPUnknownSignatureSubpacket.Creator creator = new TElPGPUnknownSignatureSubpacket.Creator();
      TElPGPUnknownSignatureSubpacket.Creator virtualMethodImpl = new TElPGPUnknownSignatureSubpacket.Creator(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
      virtualMethodImpl.fpcDeepCopy(creator);
      return creator.invoke();
    }

    public TElPGPUnknownSignatureSubpacket() {
    }

    public static TElPGPUnknownSignatureSubpacket create__fpcvirtualclassmethod__(Class cls) {
      // Returns a no-argument instance, so its type code is 0 until data or a copy sets it.
      return new TElPGPUnknownSignatureSubpacket();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static final class Creator extends VirtualClassMethodInvoker {
       public Creator(MethodRecord record) {
          super(record);
       }

       public Creator(Object target, String methodName, Class<?>[] parameterTypes) {
          super(target, methodName, parameterTypes);
       }

       public Creator() {
       }

       public final TElPGPUnknownSignatureSubpacket invoke() {
          return (TElPGPUnknownSignatureSubpacket)this.invokeObjectFunc(new Object[0]);
       }
    }
}
