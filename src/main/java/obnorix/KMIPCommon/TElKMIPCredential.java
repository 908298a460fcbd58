/*
 * Abstract base for KMIP credentials that stores only an integer credential type; subclasses
 * supply clearing, validity checks and node loading and saving.
 */
package obnorix.KMIPCommon;

import obnorix.Base.TSBBaseObject;

public abstract class TElKMIPCredential extends TSBBaseObject
{
  protected int FCredentialType;

  static
  {
    initTypedConsts();
  }

  public TElKMIPCredential() 
  {
  
  }
  
  public TElKMIPCredential(int credentialType)
  {
    FCredentialType = credentialType;
  }

  public static void initTypedConsts()
  {
  }

  /**
   * Copies only the type code; subclasses add their own fields.
   */
  public void assign(TElKMIPCredential ASource)
  {
    FCredentialType = ((TElKMIPCredential)(ASource)).getCredentialType();
  }

  public abstract void clear();

  public int getCredentialType()
  {
    return FCredentialType;
  }

  public abstract boolean isSet();

  public abstract void loadFromNode(TElKMIPNode node);

  public abstract void saveToNode(TElKMIPNode node);


}
