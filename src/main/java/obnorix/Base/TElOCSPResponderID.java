/*
 * Holds a responder identifier as a key-hash byte array plus a relative distinguished name; the
 * name object is created in the constructor and freed by Destroy.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElOCSPResponderID extends DestructibleObject
{
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    protected byte[] FSHA1KeyHash;
    protected TElRelativeDistinguishedName FName;
    
    public byte[] getSHA1KeyHash() {
        return FSHA1KeyHash;
    }
    
    public final void setSHA1KeyHash(byte[] value) {
        FSHA1KeyHash = SBBufferUtils.cloneArray(value);
    }
    
    public TElOCSPResponderID()  {
        super();
        FName = new TElRelativeDistinguishedName();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    public void Destroy() {
        Object temp0_[] = {FName};
        SBUtils.freeAndNil(temp0_);
        FName = (TElRelativeDistinguishedName)temp0_[0];
        
        super.Destroy();
    }
    
    public final void clear() {
        // Puts SBUtils.emptyArray() in place of the hash and clears the name in place, so the
        // object returned by getName stays the same instance after clear.
        FSHA1KeyHash = SBUtils.emptyArray();
        FName.clear();
    }
    
    public TElRelativeDistinguishedName getName() {
        return FName;
    }
}
