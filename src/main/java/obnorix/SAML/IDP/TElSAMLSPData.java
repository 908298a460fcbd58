package obnorix.SAML.IDP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 *  Represents information about SP stored by IdP in session.
 * 
 *  Represents information about SP stored by IdP in session. TElSAMLSPData  represents information about SP stored by IdP in session.
 * 
 */
public class TElSAMLSPData extends TSBBaseObject
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {

  }
  
  String FSessionIndex;
  
  /**
   * The getter returns SBStrUtils.EmptyString until setSessionIndex is called.
   */
  public TElSAMLSPData()
  {
    FSessionIndex = SBStrUtils.EmptyString;
  }
  
  /**
   * The string is released before the base Destroy runs.
   */
  @Override
  public void Destroy()
  {
    {
      String[] p = {FSessionIndex};
      SBUtils.releaseString(p);
      FSessionIndex = p[0];
    }
    super.Destroy();
  }
  
  /**
   *  SessionIndex assigned by SP for the active IdP session.
   * 
   *  SessionIndex assigned by SP for the active IdP session.
   * 
   */
  public String getSessionIndex()
  {
    String Result = SBStrUtils.EmptyString;
    Result = FSessionIndex;
    return Result;
  }
  
  public void setSessionIndex(String value)
  {
    FSessionIndex = value;
  }
}
