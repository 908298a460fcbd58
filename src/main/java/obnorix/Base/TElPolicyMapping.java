/*
 * Holds one policy mapping as an issuer-domain and a subject-domain policy, each as a byte array.
 * The mappings extension creates these entries, owns them and frees them.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPolicyMapping extends DestructibleObject  {
  protected byte[] FIssuerDomainPolicy;

  protected byte[] FSubjectDomainPolicy;

  @Override
  public void Destroy()  
  {
    // The fields reach releaseArrays through one-slot arrays. Whatever those slots hold afterwards
    // is written back to the fields before the base Destroy runs.
    byte[][] issuerRef = new byte[1][];
    ArrayHelper.initializeArray(issuerRef, 0);
    issuerRef[0] = FIssuerDomainPolicy;
    byte[][] subjectRef = new byte[1][];
    ArrayHelper.initializeArray(subjectRef, 0);
    subjectRef[0] = FSubjectDomainPolicy;
    try 
    {
      SBUtils.releaseArrays(issuerRef, subjectRef);
    }
    finally 
    {
      FIssuerDomainPolicy = issuerRef[0];
      FSubjectDomainPolicy = subjectRef[0];
    }
    super.Destroy();
  }

  public byte[] getIssuerDomainPolicy() 
  {
    return FIssuerDomainPolicy;
  }

  public byte[] getSubjectDomainPolicy() 
  {
    return FSubjectDomainPolicy;
  }

  public final void setIssuerDomainPolicy( byte[] value) 
  {
    FIssuerDomainPolicy = SBBufferUtils.cloneArray(value);
  }

  public final void setSubjectDomainPolicy( byte[] value) 
  {
    FSubjectDomainPolicy = SBBufferUtils.cloneArray(value);
  }

  static {
    
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
   
  };

}
