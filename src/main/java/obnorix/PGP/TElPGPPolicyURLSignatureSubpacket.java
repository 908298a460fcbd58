/*
 * Holds a policy URL signature subpacket (type 26) as a Java string and converts it to and from
 * UTF-8. loadFromBuffer decodes the given bytes into FURL, and saveToBuffer encodes FURL back
 * using a two-call size protocol. A first call without room reports the needed length, and a
 * second call with a large enough buffer writes the bytes. assign copies the URL from another
 * instance of this class.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPPolicyURLSignatureSubpacket extends TElPGPSignatureSubpacket
{
    /**
     * URL text. It starts as the empty string and is passed to SBUtils.releaseString on Destroy.
     */
    String FURL;

    @Override
    public void assign(DestructibleObject source)
    {
        super.assign(source);
        if (!(source instanceof TElPGPPolicyURLSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        FURL = SBStrUtils.copy(((TElPGPPolicyURLSignatureSubpacket) source).FURL);
    } /* Assign() */

    @Override
    public void assignTo(DestructibleObject dest)
    {
        if (!(dest instanceof TElPGPPolicyURLSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPPolicyURLSignatureSubpacket) dest).assign(this);
    } /* AssignTo() */

    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateInvoker(Object Instance, String MethodName, Class[] Params)
        {
            super(Instance, MethodName, Params);
        }

        public CreateInvoker()
        {
            super();
        }

        public final TElPGPPolicyURLSignatureSubpacket invoke()
        {
            return (TElPGPPolicyURLSignatureSubpacket) invokeObjectFunc(new Object[0]);
        }
    } /* class CreateInvoker */

//===================== FPC specific definitions starts here =====================

    public static TElPGPPolicyURLSignatureSubpacket create(Class CreateObjectClass_Entity)
    {
        CreateInvoker temp = new CreateInvoker();
        new CreateInvoker(CreateObjectClass_Entity, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(temp);
        return temp.invoke();
    }

    public static TElPGPPolicyURLSignatureSubpacket create__fpcvirtualclassmethod__(Class CreateObjectClass_Entity)
    {
        return new TElPGPPolicyURLSignatureSubpacket();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


//===================== FPC specific definitions ends here =====================

    public TElPGPPolicyURLSignatureSubpacket() {
        super();

        FURL = "";
    } /* Create() */

    @Override
    public void Destroy() {
        // releaseString receives the string through a one-element array so that it can replace the
        // reference, which is then written back to FURL before the base class is destroyed.
        String[] urlRef = new String[1];
        urlRef[0] = FURL;
        SBUtils.releaseString(urlRef);
        FURL = urlRef[0];
        super.Destroy();
    }    /* Destroy() */

    @Override
    public void loadFromBuffer(byte[] Value, int bindex) {
        {
            // Decodes the whole Value array as UTF-8 into FURL.
            FURL = SBStrUtils.utf8ToStr(Value);
        }
    }

    @Override
    public byte getPacketType() {
        return (byte) 26;
    }

    @Override
    public void saveToBuffer(byte[][] buffer, int[] blength) {
        {
            byte[] Buf = SBStrUtils.strToUTF8(FURL);

            int Len = (int) (Buf != null ? Buf.length : 0);

            // Size-only path: when no buffer is supplied, or blength[0] is smaller than the
            // encoded length, nothing is copied and blength[0] receives the required size. For
            // example, URL "abc" encodes to 3 bytes, so a call with blength[0] = 0 returns 3. A
            // repeat call with a 3-byte buffer and blength[0] = 3 then copies the bytes.
            if ((buffer[0] == null || buffer[0].length == 0) || (blength[0] < Len)) {
                blength[0] = (Len);
            }
            else
            {
                SBBufferUtils.sbMove(Buf, 0, buffer[0], 0, Len);
                blength[0] = (Len);
            }
        }
    }

    public String getURL() {
        return FURL;
    }

    public void setURL(String value) {
        FURL = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
