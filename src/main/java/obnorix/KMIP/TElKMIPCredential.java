/*
 * Base credential that records only a credential type; clear, loadFromNode and saveToNode throw
 * and isSet returns false, so a usable credential needs a subclass that overrides them.
 */
package obnorix.KMIP;

import obnorix.Base.TSBBaseObject;

public class TElKMIPCredential extends TSBBaseObject
{
  protected int FCredentialType;

  public TElKMIPCredential(int ACredentialType)
  {
    FCredentialType = ACredentialType;
  }

  public TElKMIPCredential()
  {
  }

  public void assign(TElKMIPCredential source)
  {
    // Copies only the type field.
    FCredentialType = source.getCredentialType();
  }

  public void clear()
  {
    throw new EElKMIPError("Operation is not supported");
  }

  public int getCredentialType()
  {
    int Result = 0;
     
    Result = FCredentialType;
    return Result;
  }

  public boolean isSet()
  {
    boolean Result = false;
     
    Result = false;
    return Result;
  }

  public void loadFromNode(TElKMIPNode ANode)
  {
    throw new EElKMIPError("Operation is not supported");
  }

  public void saveToNode(TElKMIPNode ANode)
  {
    throw new EElKMIPError("Operation is not supported");
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
