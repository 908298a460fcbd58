/*
 * Models a certificate extension whose only accepted value is the encoded ASN.1 NULL held in
 * FNull; getOID returns the no-check OID through cloneArray, and setValue raises an
 * invalid-extension error for any other content.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElOCSPNoCheckExtension extends TElCustomExtension
{
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    protected byte[] FNull;
    
    public TElOCSPNoCheckExtension()  {
        super();
        
        // Encoded once here so that setValue can compare against it on every call without encoding
        // it again.
        FNull = SBASN1.writeNULL();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    public void Destroy() {
        byte[][] temp0_ = new byte[1][];
        ArrayHelper.initArray(temp0_, 0);
        temp0_[0] = FNull;
        SBUtils.releaseArray(temp0_);
        FNull = temp0_[0];
        super.Destroy();
    }
    
    public void clear() {
        super.clear();
    }
    
    public byte[] getOID() {
        return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_OCSP_NO_CHECK);
    }
    
    public void setValue(byte[] Value) {
        super.setValue(Value);
        
        if (SBBufferUtils.compareArrays(Value, FNull) != 0) {
            raiseInvalidExtensionError();
        }
    }
}
