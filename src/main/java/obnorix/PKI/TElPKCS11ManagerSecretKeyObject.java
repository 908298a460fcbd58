/*
 * Holds eight boolean usage and protection flags of a secret key object managed by
 * TElPKCS11Manager, on top of the fields of TElPKCS11ManagerKeyObject. loadProperties lets the
 * superclass load first and then fills every flag through the inherited readBoolAttribute, each
 * from its own attribute code. The getters and setters then read and write those same field
 * objects. Each flag is one TSBBoolean created with the object: setters write into it through
 * fpcDeepCopy, and getters return a new TSBBoolean on every call rather than the field.
 */
package obnorix.PKI;

import obnorix.Base.TSBBoolean;

public class TElPKCS11ManagerSecretKeyObject extends TElPKCS11ManagerKeyObject
{
    /**
     * This class never reassigns these field objects: setters pass them as the target of
     * value.fpcDeepCopy, so passing null to any setter throws NullPointerException.
     */
    protected TSBBoolean FDecrypt = new TSBBoolean();
    protected TSBBoolean FEncrypt = new TSBBoolean();
    protected TSBBoolean FExtractable = new TSBBoolean();
    protected TSBBoolean FSensitive = new TSBBoolean();
    protected TSBBoolean FSign = new TSBBoolean();
    protected TSBBoolean FUnwrap = new TSBBoolean();
    protected TSBBoolean FVerify = new TSBBoolean();
    protected TSBBoolean FWrap = new TSBBoolean();
    public void setDecrypt(TSBBoolean value)
    {
        value.fpcDeepCopy(FDecrypt);
    }
    
    /**
     * Each call builds a fresh TSBBoolean and fills it from FDecrypt, so two calls return two
     * distinct objects.
     */
    public TSBBoolean getDecrypt()
    {
        TSBBoolean tmp = new TSBBoolean();
        FDecrypt.fpcDeepCopy(tmp);
        return tmp;
    }
    
    public void setEncrypt(TSBBoolean value)
    {
        value.fpcDeepCopy(FEncrypt);
    }
    
    public TSBBoolean getEncrypt()
    {
        TSBBoolean tmp = new TSBBoolean();
        FEncrypt.fpcDeepCopy(tmp);
        return tmp;
    }
    
    public void setExtractable(TSBBoolean value)
    {
        value.fpcDeepCopy(FExtractable);
    }
    
    public TSBBoolean getExtractable()
    {
        TSBBoolean tmp = new TSBBoolean();
        FExtractable.fpcDeepCopy(tmp);
        return tmp;
    }
    
    public void setSensitive(TSBBoolean value)
    {
        value.fpcDeepCopy(FSensitive);
    }
    
    public TSBBoolean getSensitive()
    {
        TSBBoolean tmp = new TSBBoolean();
        FSensitive.fpcDeepCopy(tmp);
        return tmp;
    }
    
    public void setSign(TSBBoolean value)
    {
        value.fpcDeepCopy(FSign);
    }
    
    public TSBBoolean getSign()
    {
        TSBBoolean tmp = new TSBBoolean();
        FSign.fpcDeepCopy(tmp);
        return tmp;
    }
    
    public void setUnwrap(TSBBoolean value)
    {
        value.fpcDeepCopy(FUnwrap);
    }
    
    public TSBBoolean getUnwrap()
    {
        TSBBoolean tmp = new TSBBoolean();
        FUnwrap.fpcDeepCopy(tmp);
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
    
    
    public TElPKCS11ManagerSecretKeyObject()
    {
        super();
    }
    
    public TElPKCS11ManagerSecretKeyObject(TElPKCS11Manager AManager)
    {
        super(AManager);
    }
    
    @Override
    public void loadProperties()
    {
        // Calling the superclass first loads the inherited key properties before any of the eight
        // flags below; each read writes into the existing field object rather than assigning a new
        // one.
        super.loadProperties();
    
        readBoolAttribute(0x105, false, FDecrypt);
        readBoolAttribute(0x104, false, FEncrypt);
        readBoolAttribute(0x162, false, FExtractable);
        readBoolAttribute(0x103, false, FSensitive);
        readBoolAttribute(0x108, false, FSign);
        // The reads follow this fixed sequence, with Wrap read before Unwrap, unlike the field
        // declarations.
        readBoolAttribute(0x106, false, FWrap);
        readBoolAttribute(0x107, false, FUnwrap);
        readBoolAttribute(0x10A, false, FVerify);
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
