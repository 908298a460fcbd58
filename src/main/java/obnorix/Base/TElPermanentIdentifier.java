/*
 * Holds a permanent identifier and its assigner as two byte arrays. The setters store what
 * SBBufferUtils.cloneArray returns, while the getters return the stored array itself.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElPermanentIdentifier extends DestructibleObject  {
  protected byte[] FPermanentIdentifier;

  protected byte[] FAssigner;

  public byte[] getAssigner() 
  {
    return FAssigner;
  }

  public byte[] getPermanentIdentifier() 
  {
    return FPermanentIdentifier;
  }

  public final void setAssigner( byte[] value) 
  {
    FAssigner = SBBufferUtils.cloneArray(value);
  }

  public final void setPermanentIdentifier( byte[] value) 
  {
    FPermanentIdentifier = SBBufferUtils.cloneArray(value);
  }

  static {
    
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
   
  };

}
