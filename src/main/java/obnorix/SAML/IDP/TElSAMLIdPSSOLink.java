package obnorix.SAML.IDP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 *  Represents a link to SSO service.
 * 
 *  Represents link to SSO service.
 * 
 * TElSAMLIdPSSOLink  represents base link to single sign on service.
 * 
 */
public class TElSAMLIdPSSOLink extends TSBBaseObject
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {

  }
  
  String FRelayState;
  
  String FURL;
  
  int FSPIndex;
  
  /**
   * Both strings start as SBStrUtils.EmptyString. FSPIndex keeps Java's default of 0 until
   * setSPIndex is called.
   */
  public TElSAMLIdPSSOLink()
  {
    FURL = SBStrUtils.EmptyString;
    FRelayState = SBStrUtils.EmptyString;
  }
  
  /**
   * Both strings are released before super.Destroy, so the base cleanup runs last.
   */
  @Override
  public void Destroy()
  {
    {
      String[] p = {FURL};
      SBUtils.releaseString(p);
      FURL = p[0];
    }
    {
      String[] p = {FRelayState};
      SBUtils.releaseString(p);
      FRelayState = p[0];
    }
    super.Destroy();
  }
  
  public String getRelayState()
  {
    String Result = SBStrUtils.EmptyString;
    Result = FRelayState;
    return Result;
  }
  
  public int getSPIndex()
  {
    int Result = 0;
    Result = FSPIndex;
    return Result;
  }
  
  public String getURL()
  {
    String Result = SBStrUtils.EmptyString;
    Result = FURL;
    return Result;
  }
  
  /**
   *  RelayState value for the SSO request.
   * 
   *  RelayState value for the SSO request.
   * 
   */
  public void setRelayState(String value)
  {
    FRelayState = value;
  }
  
  /**
   * The index is stored as given. No range check is made here.
   */
  public void setSPIndex(int value)
  {
    FSPIndex = value;
  }
  
  /**
   *  URL of the SSO service.
   * 
   *  URL of the SSO service.
   * 
   */
  public void setURL(String value)
  {
    FURL = value;
  }
}
