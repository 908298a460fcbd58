/*
 * Base for the OTP client and server, holding the key secret and password length that both use;
 * the setter stores the secret through cloneArray.
 */
package obnorix.PKI;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;

public class TElOTPClass extends TSBBaseObject {
    static {
      fpc_init_typed_consts_helper();
    }
  
    public TElOTPClass() { 
    }
  
    public static void fpc_init_typed_consts_helper() {
    }
    protected byte[] FKeySecret;
    protected int FPasswordLen;
  
    @Override
    public void Destroy() { 
      super.Destroy();
    }
  
    /**
     * Ignores Owner and leaves both fields at their Java defaults, null and 0.
     */
    public TElOTPClass(TSBBaseObject Owner) { 
    }
  
    public byte[] getKeySecret() {
      byte[] result;
      result = FKeySecret;
      return result;
    }
  
    public void setKeySecret(byte[] value) {
      FKeySecret = SBBufferUtils.cloneArray(value);
    }
}
