/*
 * Stores an ordered list of one-byte preference values for the signature subpacket with type code
 * 21, and moves it between that list and raw subpacket bytes. Every member shares the single
 * FPreferred array, which counts as empty when null. A caller reads the list with the count and
 * index accessors and fills it with loadFromBuffer or the setters. saveToBuffer serialises it, and
 * first reports the required length when given no room.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPPreferredHashAlgorithmsSignatureSubpacket extends TElPGPSignatureSubpacket
{
    static { fpc_init_typed_consts_helper(); }
	
    byte[] FPreferred;    // Array

    public final int getPreferredCount() { return (FPreferred != null?FPreferred.length:0); }
    /**
     * A negative Value makes new byte[Value] throw.
     */
    public final void setPreferredCount(int Value)
    {
        int OldCount;
        if (FPreferred != null)
            OldCount = FPreferred.length;
        else
            OldCount = 0;
        
        FPreferred = (byte[]) ArrayHelper.setLength(FPreferred, new byte[Value], false, true);
        
        if (OldCount < Value)
        {
            // Only the grown tail is zeroed: fillChar gets count Value - OldCount and start
            // OldCount, so going from 1 to 4 entries clears indexes 1 to 3.
            SBBufferUtils.fillChar(FPreferred, Value - OldCount, (byte)0, OldCount);
        }
    }
    /**
     * Reads at or past the count yield 0, which a caller cannot tell apart from a stored 0 entry.
     */
    public final byte getPreferred(int Index) { return (byte)((((FPreferred != null?FPreferred.length:0) > Index) ? (int)(FPreferred[Index] & 0xff) : 0)); }
    public final void setPreferred(int Index, byte Value)
    {
        // The masked value is narrowed straight back to a byte, so every bit of Value is stored
        // unchanged.
        int I = Value & 0xff;
        if (((FPreferred != null?FPreferred.length:0) > Index))
            FPreferred[Index] = (byte)(I);
    }

    @Override
    public void  Destroy()
    {
        // releaseArray may swap the reference through this holder, and the result is stored back
        // before super.Destroy runs.
        byte[][] Holder = new byte[1][];
        ArrayHelper.initializeArrays(Holder, 0);
        Holder[0] = FPreferred;
        SBUtils.releaseArray(Holder);
        FPreferred = Holder[0];
        super.Destroy();
    }
    
    // Returns the type of the subpacket.
    @Override
    public byte getPacketType()
    {
        return (byte) 21;
    }
    
    @Override
    public void loadFromBuffer(byte[] Buffer, int Size)
    {
        // Replaces the list with exactly Size bytes taken from the start of Buffer.
        FPreferred = (byte[]) ArrayHelper.setLength(FPreferred, new byte[Size], false, true);
        
        SBBufferUtils.sbMove(Buffer, 0, FPreferred, 0, Size);
    }
    
    @Override
    public void saveToBuffer(byte[][] Buffer, int[] Size)
    {
        int ReqLength;
        if (FPreferred != null)
            ReqLength = FPreferred.length;
        else
            ReqLength = 0;
        
        // The length is checked against Size[0], not against Buffer[0].length, so the caller must
        // pass a Size[0] no larger than the buffer it supplies.
        if (Buffer[0] == null || (Buffer[0] != null?Buffer[0].length:0) == 0 || Size[0] < ReqLength)
        {
            Size[0] = ReqLength;
            return;
        }

        // Writes from offset 0 and reports the number of bytes written, which equals the list
        // length.
        SBBufferUtils.sbMove(FPreferred, 0, Buffer[0], 0, ReqLength);
        Size[0] = ReqLength;
    }
    
    @Override
    public void  assign(DestructibleObject Source)
    {
        // Base-class state is assigned before the type check, which throws
        // EElPGPInvalidTypeCastException for any other class.
        super.assign(Source);
        
        TElPGPPreferredHashAlgorithmsSignatureSubpacket Src;
        
        if (!(Source instanceof TElPGPPreferredHashAlgorithmsSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        
        Src = (TElPGPPreferredHashAlgorithmsSignatureSubpacket )Source;
        FPreferred = SBStrUtils.copy(Src.FPreferred);
    }
    
    @Override
    public void  assignTo(DestructibleObject Source)
    {
        if (!(Source instanceof TElPGPPreferredHashAlgorithmsSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        
        ((TElPGPPreferredHashAlgorithmsSignatureSubpacket ) Source).assign(this);
    }
    
    public static TElPGPPreferredHashAlgorithmsSignatureSubpacket create(Class cls)
    {
        TElPGPPreferredHashAlgorithmsSignatureSubpacket.CreateInvoker invoker = new TElPGPPreferredHashAlgorithmsSignatureSubpacket.CreateInvoker();
        
        // Binds the static method by name, with one Class parameter, on cls. fpcDeepCopy carries
        // that binding between the two invokers, and invoke runs it and casts the result.
        TElPGPPreferredHashAlgorithmsSignatureSubpacket.CreateInvoker invoker1 = new TElPGPPreferredHashAlgorithmsSignatureSubpacket.CreateInvoker(cls, "create__fpcvirtualclassmethod__", (Class [] )new Class[]{Class.class});
        invoker1.fpcDeepCopy(invoker);
        
        return invoker.invoke();
    }
    
    public static TElPGPPreferredHashAlgorithmsSignatureSubpacket  create__fpcvirtualclassmethod__(Class cls)
    {
        return new TElPGPPreferredHashAlgorithmsSignatureSubpacket ();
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
        
        public final TElPGPPreferredHashAlgorithmsSignatureSubpacket invoke()
        {
            return (TElPGPPreferredHashAlgorithmsSignatureSubpacket)invokeObjectFunc(new Object[0]);
        }
    }
}
