/*
 * Holds one text value for the signature subpacket with type code 24, kept as a Java string and
 * written out as UTF-8 bytes. loadFromBuffer decodes the value from a buffer. saveToBuffer encodes
 * it afresh on each call, reporting only the length when there is no room and otherwise copying
 * the bytes and reporting their count. assign copies the string between instances of this class,
 * and assignTo runs that copy the other way.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPPreferredKeyServerSignatureSubpacket extends TElPGPSignatureSubpacket
{
    static { fpc_init_typed_consts_helper(); }
	
    String FURL = "";    // String
    
    public String getURL() { return FURL; }
    public void setURL(String Value) { FURL = Value; }

    @Override
    public void  Destroy()
    {
        // The holder lets releaseString replace the reference, and FURL keeps what it leaves
        // before the base class is destroyed.
        String[] Holder = new String[1];
        ArrayHelper.initializeStrings(Holder, 0);
        Holder[0] = FURL;
        SBUtils.releaseString(Holder);
        FURL = Holder[0];
        super.Destroy();
    }
    
    // Returns the type of the subpacket.
    @Override
    public byte getPacketType()
    {
        return (byte) 24;
    }
    
    @Override
    public void loadFromBuffer(byte[] Buffer, int Size)
    {
        // The whole Buffer array is decoded and Size is not consulted, so the length of the
        // caller's array decides how much text is read.
        FURL = SBStrUtils.utf8ToStr(Buffer);
    }
    
    @Override
    public void saveToBuffer(byte[][] Buffer, int[] Size)
    {
        byte[] UTF8;
        int ReqLength;
        // Encoding happens on every call, including the size-only pass, so both passes see the
        // same byte count as long as FURL does not change between them.
        UTF8 = SBStrUtils.strToUTF8(FURL);
        
        if (UTF8 != null)
            ReqLength = UTF8.length;
        else
            ReqLength = 0;
        
        // With no buffer, an empty one, or Size[0] under the encoded length, only Size[0] is set.
        // For example, a 12-byte encoding queried with Size[0] = 0 returns 12.
        if (Buffer[0] == null || (Buffer[0] != null?Buffer[0].length:0) == 0 || Size[0] < ReqLength)
        {
            Size[0] = ReqLength;
            return;
        }

        SBBufferUtils.sbMove(UTF8, 0, Buffer[0], 0, ReqLength);
        Size[0] = ReqLength;
        // The temporary encoding is handed to releaseArray once its bytes are in Buffer[0].
        byte[][] Holder = new byte[1][];
        ArrayHelper.initializeArrays(Holder, 0);
        Holder[0] = UTF8;
        SBUtils.releaseArray(Holder);
    }
    
    @Override
    public void  assign(DestructibleObject Source)
    {
        super.assign(Source);
        
        TElPGPPreferredKeyServerSignatureSubpacket Src;
        
        if (!(Source instanceof TElPGPPreferredKeyServerSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        
        Src = (TElPGPPreferredKeyServerSignatureSubpacket )Source;
        // Takes the source URL through SBStrUtils.copy, after the base-class state has been
        // assigned.
        FURL = SBStrUtils.copy(Src.FURL);
    }
    
    @Override
    public void  assignTo(DestructibleObject Source)
    {
        if (!(Source instanceof TElPGPPreferredKeyServerSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        
        ((TElPGPPreferredKeyServerSignatureSubpacket ) Source).assign(this);
    }
    
    public static TElPGPPreferredKeyServerSignatureSubpacket create(Class cls)
    {
        TElPGPPreferredKeyServerSignatureSubpacket.CreateInvoker invoker = new TElPGPPreferredKeyServerSignatureSubpacket.CreateInvoker();
        
        TElPGPPreferredKeyServerSignatureSubpacket.CreateInvoker invoker1 = new TElPGPPreferredKeyServerSignatureSubpacket.CreateInvoker(cls, "create__fpcvirtualclassmethod__", (Class [] )new Class[]{Class.class});
        invoker1.fpcDeepCopy(invoker);
        
        return invoker.invoke();
    }
    
    public static TElPGPPreferredKeyServerSignatureSubpacket  create__fpcvirtualclassmethod__(Class cls)
    {
        return new TElPGPPreferredKeyServerSignatureSubpacket ();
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
        
        public final TElPGPPreferredKeyServerSignatureSubpacket invoke()
        {
            return (TElPGPPreferredKeyServerSignatureSubpacket)invokeObjectFunc(new Object[0]);
        }
    }
}
