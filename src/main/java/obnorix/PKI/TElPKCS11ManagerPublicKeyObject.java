/*
 * Holds the public-key flags and subject bytes of a key object managed by TElPKCS11Manager, on top
 * of the inherited key fields. loadProperties fills them: the superclass loads its own properties
 * first, then one binary attribute and five boolean attributes are read through the inherited read
 * helpers. The accessors afterwards expose those values. Each boolean field is one TSBBoolean
 * created with the object that setters write into and getters read from, and Destroy releases the
 * subject buffer before handing over to the superclass.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;

public class TElPKCS11ManagerPublicKeyObject extends TElPKCS11ManagerKeyObject
{
    /**
     * This class never replaces these field objects: setters call fpcDeepCopy on the argument with
     * the field as target, so passing null to any setter throws NullPointerException.
     */
    protected TSBBoolean FEncrypt = new TSBBoolean();
    protected byte[] FSubject;
    protected TSBBoolean FTrusted = new TSBBoolean();
    protected TSBBoolean FVerify = new TSBBoolean();
    protected TSBBoolean FVerifyRecover = new TSBBoolean();
    protected TSBBoolean FWrap = new TSBBoolean();
    final public void setSubject(byte[] value)
    {
        FSubject = SBBufferUtils.cloneArray(value);
    }
    

    public void setEncrypt(TSBBoolean value)
    {
        value.fpcDeepCopy(FEncrypt);
    }
    
    /**
     * Builds a new TSBBoolean and fills it from FEncrypt, so the caller never receives the field
     * object itself; every boolean getter here works the same way.
     */
    public TSBBoolean getEncrypt()
    {
        TSBBoolean tmp = new TSBBoolean();
        FEncrypt.fpcDeepCopy(tmp);
        return tmp;
    }
    
    /**
     * Returns the stored array reference as is, unlike the boolean getters, which hand out new
     * objects.
     */
    public byte[] getSubject()
    {
        return FSubject;
    }
    
    public void setTrusted(TSBBoolean value)
    {
        value.fpcDeepCopy(FTrusted);
    }
    
    public TSBBoolean getTrusted()
    {
        TSBBoolean tmp = new TSBBoolean();
        FTrusted.fpcDeepCopy(tmp);
        return tmp;
    }
    
    public void setVerify(TSBBoolean value)
    {
        value.fpcDeepCopy(FVerify);
    }
    
    public TSBBoolean getVerify()
    {
        TSBBoolean tmp = new TSBBoolean();
        FVerify.fpcDeepCopy(tmp);
        return tmp;
    }
    
    public void setVerifyRecover(TSBBoolean value)
    {
        value.fpcDeepCopy(FVerifyRecover);
    }
    
    public TSBBoolean getVerifyRecover()
    {
        TSBBoolean tmp = new TSBBoolean();
        FVerifyRecover.fpcDeepCopy(tmp);
        return tmp;
    }
    
    public void setWrap(TSBBoolean value)
    {
        value.fpcDeepCopy(FWrap);
    }
    
    public TSBBoolean getWrap()
    {
        TSBBoolean tmp = new TSBBoolean();
        FWrap.fpcDeepCopy(tmp);
        return tmp;
    }
    
    
    public TElPKCS11ManagerPublicKeyObject()
    {
        super();
    }
    
    public TElPKCS11ManagerPublicKeyObject(TElPKCS11Manager AManager)
    {
        super(AManager);
    }
    
    @Override
    public void Destroy()
    {
        // SBUtils.releaseArray takes a one-element holder, so FSubject is wrapped here and
        // whatever the call leaves in the slot becomes FSubject before the superclass is
        // destroyed.
        byte[][] tmp1 = new byte[1][];
        ArrayHelper.initElements(tmp1, 0);
        tmp1[0] = FSubject;
        SBUtils.releaseArray(tmp1);
        FSubject = tmp1[0];
    
        super.Destroy();
    }
    
    @Override
    public void loadProperties()
    {
        // The superclass loads its properties first; the attributes below are then read in this
        // order into the existing field objects.
        super.loadProperties();
    
        readBoolAttribute(0x104, false, FEncrypt);
    {
        // the holder starts from a freshly prepared slot, not the current subject
        byte[][] tmp1 = new byte[1][];
        ArrayHelper.initElements(tmp1, 0);
        readBinaryAttribute(0x101, tmp1);
        // Whatever readBinaryAttribute leaves in slot 0 becomes the new FSubject.
        FSubject = tmp1[0];
    }
        readBoolAttribute(0x86, false, FTrusted);
        readBoolAttribute(0x10A, false, FVerify);
        readBoolAttribute(0x10B, false, FVerifyRecover);
        readBoolAttribute(0x106, false, FWrap);
    }
    
    /**
     * The body is empty, so the static block below runs no code beyond this call.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    
    static
    {
        fpc_init_typed_consts_helper();
    }    
}
