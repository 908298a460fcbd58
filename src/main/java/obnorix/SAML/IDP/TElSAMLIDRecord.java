/*
 * Holds one user's entry for the in-memory password source: an e-mail, the auth token that add
 * fills with the password, and identifier values keyed by identifier type; Destroy frees the
 * dictionary and releases the token.
 */
package obnorix.SAML.IDP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TSBBaseObject;

public class TElSAMLIDRecord extends TSBBaseObject
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {

  }
  
  /**
   * Starts as null; the three-argument add always sets it, to the empty string when no e-mail is
   * given.
   */
  String FEmail;
  
  String FAuthToken = SBStrUtils.EmptyString;
  
  TElDictionary FIdentifiers = new TElDictionary();
  
  @Override
  public void Destroy()
  {
    {
      Object[] p = {FIdentifiers};
      SBUtils.freeAndNil(p);
      FIdentifiers = (TElDictionary)p[0];
    }
    {
      String[] p = {FAuthToken};
      SBUtils.releaseString(p);
      FAuthToken = p[0];
    }
  }
  
  public String getAuthToken()
  {
    String Result = SBStrUtils.EmptyString;
    Result = FAuthToken;
    return Result;
  }
  
  public String getEmail()
  {
    String Result = SBStrUtils.EmptyString;
    Result = FEmail;
    return Result;
  }
  
  /**
   * Returns the live dictionary itself, so setIdentifier's additions change this record in place.
   */
  public TElDictionary getIdentifiers()
  {
    TElDictionary Result = null;
    Result = FIdentifiers;
    return Result;
  }
  
  public void setAuthToken(String value)
  {
    FAuthToken = value;
  }
  
  public void setEmail(String value)
  {
    FEmail = value;
  }
}
