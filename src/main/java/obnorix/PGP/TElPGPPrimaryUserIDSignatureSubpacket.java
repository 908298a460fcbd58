/*
 * Holds a single true-or-false flag for the signature subpacket with type code 25 and maps it to
 * and from one body byte. loadFromBuffer insists on a one-byte body and treats any nonzero byte as
 * true. saveToBuffer writes 0 or 1 when given a buffer with Size[0] of at least 1, and otherwise
 * only reports that one byte is needed. assign copies the flag between instances of this class.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPPrimaryUserIDSignatureSubpacket extends TElPGPSignatureSubpacket
{
    static { fpc_init_typed_consts_helper(); }
	
    /**
     * False until set or loaded.
     */
    boolean FPrimary;    // Boolean
    
    public boolean getPrimary() { return FPrimary; }
    public void setPrimary(boolean Value) { FPrimary = Value; }

    // Returns the type of the subpacket.
    @Override
    public byte getPacketType()
    {
        return (byte) 25;
    }
    
    @Override
    public void loadFromBuffer(byte[] Buffer, int Size)
    {
        // Any body length other than 1, including 0, throws
        // EElPGPInvalidSignatureSubpacketException before Buffer is read.
        if (Size != 1)
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        
        // Only zero means false; a body byte of 2 or 0xFF loads as true.
        if ((Buffer[0] & 0xff) == 0)
            FPrimary = false;
        else
            FPrimary = true;
    }
    
    @Override
    public void saveToBuffer(byte[][] Buffer, int[] Size)
    {
        // Without a usable buffer, or with Size[0] of 0, nothing is written and Size[0] is set to
        // 1 so the caller can allocate.
        if (Buffer[0] == null || (Buffer[0] != null?Buffer[0].length:0) == 0 || Size[0] < 1)
        {
            Size[0] = 1;
            return;
        }

        else
        if (!FPrimary)
            Buffer[0][0] = 0;
        else
            Buffer[0][0] = 1;
        // Reports the one byte written; a saved flag always encodes as exactly 0 or 1.
        Size[0] = 1;
    }
    
    @Override
    public void  assign(DestructibleObject Source)
    {
        super.assign(Source);
        
        TElPGPPrimaryUserIDSignatureSubpacket Src;
        
        if (!(Source instanceof TElPGPPrimaryUserIDSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        
        Src = (TElPGPPrimaryUserIDSignatureSubpacket )Source;
        // The flag is a primitive, so a plain assignment is the whole copy.
        FPrimary = Src.FPrimary;
    }
    
    @Override
    public void  assignTo(DestructibleObject Source)
    {
        if (!(Source instanceof TElPGPPrimaryUserIDSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        
        ((TElPGPPrimaryUserIDSignatureSubpacket ) Source).assign(this);
    }
    
    public static TElPGPPrimaryUserIDSignatureSubpacket create(Class cls)
    {
        TElPGPPrimaryUserIDSignatureSubpacket.CreateInvoker invoker = new TElPGPPrimaryUserIDSignatureSubpacket.CreateInvoker();
        
        TElPGPPrimaryUserIDSignatureSubpacket.CreateInvoker invoker1 = new TElPGPPrimaryUserIDSignatureSubpacket.CreateInvoker(cls, "create__fpcvirtualclassmethod__", (Class [] )new Class[]{Class.class});
        invoker1.fpcDeepCopy(invoker);
        
        return invoker.invoke();
    }
    
    public static TElPGPPrimaryUserIDSignatureSubpacket  create__fpcvirtualclassmethod__(Class cls)
    {
        // cls is ignored; the new instance starts with the flag false.
        return new TElPGPPrimaryUserIDSignatureSubpacket ();
    }
    public static  void fpc_init_typed_consts_helper()
    {
    }
    
    /** Invoker for the virtual class method create. */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord methodRec)
        {
            super(methodRec);
        }
        
        public CreateInvoker(Object classType, String methodName,  Class[] paramTypes)
        {
            super(classType, methodName, paramTypes);
        }
        
        public CreateInvoker()
        {}
        
        public final TElPGPPrimaryUserIDSignatureSubpacket invoke()
        {
            return (TElPGPPrimaryUserIDSignatureSubpacket)invokeObjectFunc(new Object[0]);
        }
    }
}
