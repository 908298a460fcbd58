/*
 * Holds the two one-byte values, level and amount, of a signature subpacket that always reports
 * type code 5, and moves them to and from a fixed two-byte buffer. assign copies both bytes after
 * the base class copy, and assignTo routes through the target's assign so the copy logic lives in
 * one place. create goes through a Creator invoker bound to the given class and the static
 * create__fpcvirtualclassmethod__, which builds a plain instance.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPTrustSignatureSubpacket extends TElPGPSignatureSubpacket {
    
    byte FLevel;
    
    byte FAmount;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(DestructibleObject src) {
        super.assign(src);
        // Runs after super.assign, so base fields are already copied when a wrong source type is
        // rejected.
        if (!(src instanceof TElPGPTrustSignatureSubpacket)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        TElPGPTrustSignatureSubpacket trustSignatureSubpacket2 = (TElPGPTrustSignatureSubpacket) src;
        this.FLevel = (byte) (trustSignatureSubpacket2.FLevel & 255);
        this.FAmount = (byte) (trustSignatureSubpacket2.FAmount & 255);
    }

    @Override
    public void assignTo(DestructibleObject dest) {
        // Delegates to dest.assign(this) so that copying is defined only in assign.
        if (!(dest instanceof TElPGPTrustSignatureSubpacket)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        ((TElPGPTrustSignatureSubpacket) dest).assign(this);
    }

    public byte getAmount() {
        return (byte) (this.FAmount & 255);
    }

    public byte getLevel() {
        return (byte) (this.FLevel & 255);
    }

    public void setAmount(byte value) {
        this.FAmount = (byte) (value & 255);
    }

    public void setLevel(byte value) {
        this.FLevel = (byte) (value & 255);
    }

    @Override
    public byte getPacketType() {
        // The type code is fixed and does not depend on the level or amount held.
        return (byte) 5;
    }

    @Override
    public void loadFromBuffer(byte[] b, int aOffset) {
        // aOffset is the payload length here and must be exactly 2, so a one-byte or three-byte
        // payload throws instead of being read partially.
        if (aOffset != 2) {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }
        this.FLevel = (byte) (b[0] & 255);
        this.FAmount = (byte) (b[1] & 255);
    }

    @Override
    public void saveToBuffer(byte[][] b, int[] aOffset) {
        byte[] pointer = b[0];
        // Works as a size query: with no buffer, an empty buffer or a capacity below 2 (for
        // example aOffset[0] = 1), only the required size 2 is reported and nothing is written.
        if (pointer == null || pointer.length == 0 || aOffset[0] < 2) {
            aOffset[0] = 2;
            return;
        }
        pointer[0] = (byte) (this.FLevel & 255);
        pointer[1] = (byte) (this.FAmount & 255);
        aOffset[0] = 2;
    }

    public static TElPGPTrustSignatureSubpacket create(Class cls) {
      TElPGPTrustSignatureSubpacket.Creator creator = new TElPGPTrustSignatureSubpacket.Creator();
      // Binds the named static factory on cls and copies that binding into creator, which is what
      // invoke then calls.
      TElPGPTrustSignatureSubpacket.Creator virtualMethodImpl = new TElPGPTrustSignatureSubpacket.Creator(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
      virtualMethodImpl.fpcDeepCopy(creator);
      return creator.invoke();
    }

    public static TElPGPTrustSignatureSubpacket create__fpcvirtualclassmethod__(Class cls) {
      return new TElPGPTrustSignatureSubpacket();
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

       /**
        * Calls the bound method with an empty argument array and casts its result to this type.
        */
       public final TElPGPTrustSignatureSubpacket invoke() {
          return (TElPGPTrustSignatureSubpacket)this.invokeObjectFunc(new Object[0]);
       }
    }
}
