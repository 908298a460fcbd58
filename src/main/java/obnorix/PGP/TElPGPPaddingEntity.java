/*
 * Represents a padding packet (type 0x15) whose body carries no fields, only random bytes.
 * beforeSave builds a fresh body on every call, with a random length and random content, so two
 * saves of the same entity give different bytes. isValidType accepts only type 0x15, matching the
 * type set in the constructor.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBRandom;

public class TElPGPPaddingEntity extends TElPGPEntity
{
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

        public final TElPGPPaddingEntity invoke()
        {
            return (TElPGPPaddingEntity) invokeObjectFunc(new Object[0]);
        }
    } /* class CreateInvoker */

//===================== FPC specific definitions starts here =====================

    public static TElPGPPaddingEntity create(Class CreateObjectClass_Entity)
    {
        CreateInvoker temp = new CreateInvoker();
        new CreateInvoker(CreateObjectClass_Entity, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(temp);
        return temp.invoke();
    }

    public static TElPGPPaddingEntity create__fpcvirtualclassmethod__(Class CreateObjectClass_Entity)
    {
        return new TElPGPPaddingEntity();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


//===================== FPC specific definitions ends here =====================

    public TElPGPPaddingEntity()
    {
        super();
        FPacketType = (byte) (0x15);
    } /* Create() */

    @Override
    public void Destroy()
    {
        super.Destroy();
    }    /* Destroy() */

    @Override
    public void beforeSave()
    {
        {
            // The length is one more than the value sbRndGenerate(32) returns, so each save picks
            // its own size.
            int PadLen = SBRandom.sbRndGenerate(32) + 1;
            FInternalBuffer = (byte[])ArrayHelper.resizeArray(FInternalBuffer,new byte[(PadLen)],false,true);
            // Fills the whole resized buffer with random bytes, overwriting every byte a previous
            // save left in it.
            SBRandom.sbRndGenerate(FInternalBuffer, 0,(FInternalBuffer != null ? FInternalBuffer.length:0));
        }
    }

    @Override
    public boolean isValidType(byte value)
    {
        return (value & 0xFF) == 0x15;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
