package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBoolean;
import obnorix.HTTP.Client.TElStringValue;
import obnorix.SAML.EElSAMLError;
import obnorix.SAML.TElSAMLAttributeElement;

/**
 *  IdP Authentication source for passwords and extensible user info.
 * 
 *  TElSAMLIDPPasswordMemoryAuthSource implements a SAML Authentication source that stores login information, passwords and extensible user information in memory.
 * 
 *  Use the three-argument add method to add a set of login, e-mail and password to the storage. Use the 
 *  two-argument add method to add a login and password pair to the storage.
 * 
 *  Access to the storage is guarded by a shared lock, so it can be used from several threads.
 * 
 */
public class TElSAMLIDPPasswordMemoryAuthSource extends TElSAMLIDPCustomAuthSource
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {

  }
  
  protected TElSharedResource FLock;
  
  protected TElDictionary FDict;
  
  protected TSBSAMLIDPGetAttributeEvent FOnGetAttribute = new obnorix.SAML.IDP.TSBSAMLIDPGetAttributeEvent();
  
  protected TSBSAMLIDPSetAttributeEvent FOnSetAttribute = new obnorix.SAML.IDP.TSBSAMLIDPSetAttributeEvent();
  
  protected String[] FSupportedIdentTypes;
  
  /**
   *  Records a new user login into the storage.
   * 
   *  Records a new user login into the storage.
   * 
   * 
   *  Parameters:
   * 
   *  UserName - login/user name
   * 
   *  Password - user password
   * 
   */
  @Override
  public void add(String UserName, String Password)
  {
    // Passes SBStrUtils.EmptyString as the e-mail, so both overloads use the same locked insertion
    // path.
    add(UserName, SBStrUtils.EmptyString, Password);
  }
  
  /**
   * Only OldValue1 is freed and Value1 is never touched. Writing back into OldValue1 changes only
   * this method's parameter, not the caller's reference.
   */
  public final void doDeleteValue(DestructibleObject Value1, DestructibleObject OldValue1)
  {
    {
      Object[] p = {OldValue1};
      SBUtils.freeAndNil(p);
      OldValue1 = (DestructibleObject)p[0];
    }
  }
  
  /**
   *  Records password and user name into the storage.
   * 
   *  Records password and user name into the storage.
   * 
   * 
   *  Parameters:
   * 
   *  UserName - login/user name
   * 
   *  Email - e-mail address of the user
   * 
   *  Password - user password
   * 
   */
  public final void add(String UserName, String Email, String Password)
  {
    // The write lock is held while the record is built and inserted, so check, getAttribute and
    // getIdentifier never see a partly added entry. The finally block releases it even if the
    // insertion throws.
    FLock.waitToWrite();
    try
    {
      TElSAMLIDRecord Rec = new TElSAMLIDRecord();
      Rec.setEmail(Email);
      // The password is kept as the record's auth token, which is what check compares against.
      Rec.setAuthToken(Password);
      FDict.add(UserName, Rec);
    }
    finally
    {
      FLock.done();
    }
  }
  
  public TElSAMLIDPPasswordMemoryAuthSource()
  {
    // These are the only identifier types setIdentifier accepts. getSupportedIdentifierTypes
    // returns them in this order.
    FSupportedIdentTypes = new String[3];
    FSupportedIdentTypes[0] = "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent";
    FSupportedIdentTypes[1] = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
    FSupportedIdentTypes[2] = "urn:oasis:names:tc:SAML:2.0:nameid-format:email";
    // The lock and the dictionary are created here and released in Destroy. Every other member
    // depends on both.
    FLock = new TElSharedResource();
    FDict = new TElDictionary();
  }
  
  /**
   * Frees the dictionary first and the lock second. Every other method goes through FDict or
   * FLock, so none should run after this.
   */
  @Override
  public void Destroy()
  {
    {
      Object[] p = {FDict};
      SBUtils.freeAndNil(p);
      FDict = (TElDictionary)p[0];
    }
    {
      Object[] p = {FLock};
      SBUtils.freeAndNil(p);
      FLock = (TElSharedResource)p[0];
    }
  }
  
  /**
   *  Checks a set of credentials.
   * 
   *  Checks a set of credentials.
   * 
   * 
   *  Parameters:
   * 
   *  UserName  a name of the user who needs to be authenticated.
   *  Credential  a credential to check.
   * 
   *  Return
   * 
   * 
   *  Returns true if authentication was successful and false otherwise.
   * 
   */
  @Override
  public boolean check(String UserName, String Credential)
  {
    // For an unknown user this stays false and the handler is not consulted, so
    // FOnValidateCredential can only decide for names that are stored.
    boolean Result = false;
    TSBBoolean ReturnVal = new TSBBoolean();
    FLock.waitToRead();
    try
    {
      TElSAMLIDRecord Rec = (TElSAMLIDRecord)(FDict.getItem(UserName));
      if (Rec == null)
        Result = false;
      else
      {
        Result = SBStrUtils.stringEquals(Credential, Rec.getAuthToken());
        // The handler receives the built-in comparison result already loaded into ReturnVal.
        // Whatever it leaves there becomes the final answer. It runs while the read lock is held.
        if (FOnValidateCredential.method.method != null)
        {
          TSBBoolean.assign(Result).fpcDeepCopy(ReturnVal);
          FOnValidateCredential.invoke(this, UserName, Credential, ReturnVal);
          Result = TSBBoolean.assign(ReturnVal);
        }
      }
    }
    finally
    {
      FLock.done();
    }
    return Result;
  }
  
  /**
   *  Clears the storage.
   * 
   *  Clears the storage.
   */
  @Override
  public void clear()
  {
    FLock.waitToWrite();
    try
    {
      FDict.clear();
    }
    finally
    {
      FLock.done();
    }
  }
  
  /**
   *  Returns the value of a user attribute.
   * 
   *  Returns the value of a user attribute.
   * 
   * 
   *  Parameters:
   * 
   *  Identifier - user identifier
   *  ServiceProviderName  a name of the service provider.
   *  AttributeName - attribute to look up
   * 
   */
  @Override
  public TElSAMLAttributeElement getAttribute(String Identifier, String ServiceProviderName, TElSAMLAttributeElement AttributeName)
  {
    TElSAMLAttributeElement Result = null;
    // Only "IDPEmail" is answered from storage. Any other name goes to FOnGetAttribute. An unknown
    // identifier returns null.
    if (SBStrUtils.stringEquals(AttributeName.getName(), "IDPEmail"))
    {
      FLock.waitToRead();
      try
      {
        TElSAMLIDRecord Rec = (TElSAMLIDRecord)(FDict.getItem(Identifier));
        if (Rec != null)
        {
          Result = new TElSAMLAttributeElement();
          Result.setName("IDPEmail");
          // The index returned by addValue selects the new slot, which receives the stored e-mail.
          Result.getValue(Result.addValue()).setValue(Rec.getEmail());
        }
      }
      finally
      {
        FLock.done();
      }
    }
    else
    {
      // With no handler, other attributes return null. With a handler, a fresh element is always
      // returned, even if the handler leaves it empty.
      if (FOnGetAttribute.method.method != null)
      {
        Result = new TElSAMLAttributeElement();
        FOnGetAttribute.invoke(this, Identifier, ServiceProviderName, AttributeName, Result);
      }
    }
    return Result;
  }
  
  /**
   *  Returns identifier value of the given type.
   * 
   *  Returns identifier value of the given type.
   * 
   * 
   *  Parameters:
   * 
   *  Identifier  unique identifier of the subject
   *  IdentifierType  identifier type to receive
   * 
   */
  @Override
  public String getIdentifier(String Identifier, String IdentifierType)
  {
    // EmptyString is returned both for an unknown subject and for a type never set on that
    // subject, so callers cannot tell these cases apart.
    String Result = SBStrUtils.EmptyString;
    FLock.waitToRead();
    try
    {
      TElSAMLIDRecord Rec = (TElSAMLIDRecord)(FDict.getItem(Identifier));
      if (Rec != null)
      {
        {
        // Each record's identifiers are keyed by identifier type and hold TElStringValue entries.
        TElStringValue pv = (TElStringValue)(Rec.getIdentifiers().getItem(IdentifierType));
        if ( pv != null) Result = pv.getValue(); }
      }
    }
    finally
    {
      FLock.done();
    }
    return Result;
  }
  
  /**
   *  Reference to a user-defined function to receive user attributes.
   * 
   *  Reference to a user-defined function to receive user attributes. The function is called when the class cannot process the requested attribute internally.
   * 
   */
  public TSBSAMLIDPGetAttributeEvent getOnGetAttribute()
  {
    // A new event object is filled from the stored one. The field object itself is never handed
    // out.
    obnorix.SAML.IDP.TSBSAMLIDPGetAttributeEvent val = new obnorix.SAML.IDP.TSBSAMLIDPGetAttributeEvent();
    FOnGetAttribute.fpcDeepCopy(val);
    return val;
  }
  
  /**
   *  Reference to a user-defined function to store user attributes.
   * 
   *  Reference to a user-defined function to store user attributes. The function is called when the class cannot process the attribute internally.
   * 
   */
  public TSBSAMLIDPSetAttributeEvent getOnSetAttribute()
  {
    obnorix.SAML.IDP.TSBSAMLIDPSetAttributeEvent val = new obnorix.SAML.IDP.TSBSAMLIDPSetAttributeEvent();
    FOnSetAttribute.fpcDeepCopy(val);
    return val;
  }
  
  /**
   *  Returns the array of supported identifier types.
   * 
   *  Returns the array of supported identifier types.
   * 
   * 
   *  Return
   * 
   * 
   *  Array of types
   * 
   */
  @Override
  public String[] getSupportedIdentifierTypes()
  {
    String[] Result = new String[0];
    Result = FSupportedIdentTypes;
    return Result;
  }
  
  /**
   *  Removes a user account.
   * 
   *  Removes a user account.
   * 
   * 
   *  Parameters:
   * 
   *  UserName  user name
   * 
   */
  @Override
  public void remove(String UserName)
  {
    FLock.waitToWrite();
    try
    {
      FDict.remove(UserName);
    }
    finally
    {
      FLock.done();
    }
  }
  
  /**
   *  Sets the value of a user attribute.
   * 
   *  Sets the value of a user attribute.
   * 
   * 
   *  Parameters:
   * 
   *  Identifier  unique identifier of the subject
   *  ServiceProviderName  a name of the service provider.
   *  Attribute  SAML attribute
   * 
   */
  @Override
  public boolean setAttribute(String Identifier, String ServiceProviderName, TElSAMLAttributeElement Attribute)
  {
    boolean Result = false;
    TSBBoolean ReturnVal = new TSBBoolean();
    {
      // Only a single-valued "IDPEmail" is stored locally. A multi-valued one, or any other name,
      // goes to FOnSetAttribute. An unknown subject with a single "IDPEmail" returns false without
      // calling the handler.
      if (SBStrUtils.stringEquals(Attribute.getName(), "IDPEmail") && (Attribute.getValueCount() == 1))
      {
        FLock.waitToRead();
        try
        {
          TElSAMLIDRecord Rec = (TElSAMLIDRecord)(FDict.getItem(Identifier));
          if (Rec != null)
          {
            Rec.setEmail(Attribute.getValue(0).getValue());
            Result = true;
          }
        }
        finally
        {
          FLock.done();
        }
      }
      else if (FOnSetAttribute.method.method != null)
      {
        // The handler's Handled value is what setAttribute returns.
        FOnSetAttribute.invoke(this, Identifier, ServiceProviderName, Attribute, ReturnVal);
        Result = TSBBoolean.assign(ReturnVal);
      }
    }
    return Result;
  }
  
  /**
   *  Adds or updates the value of a user identifier.
   * 
   *  Adds or updates the value of a user identifier.
   * 
   * 
   *  Parameters:
   * 
   *  Identifier  unique identifier of the subject
   *  IdentifierType  the identifier type being assigned
   *  IdentifierValue identifier value
   *  Overwrite - when set to true, a record for the subject is created if it is not yet in the storage
   *
   */
  @Override
  public void setIdentifier(String Identifier, String IdentifierType, String IdentifierValue, boolean Overwrite)
  {
    boolean ok = false;
    {
      // Linear search. With a null or empty array the body never runs and the type is rejected.
      // For three types, lastIndex becomes 2 and i runs 0, 1, 2.
      int lastIndex = (FSupportedIdentTypes!= null) ? FSupportedIdentTypes.length : 0;
      int i = -1;
      if ( --lastIndex >= 0)
      do
      {
        i++;
        if (SBStrUtils.stringEquals(FSupportedIdentTypes[i], IdentifierType))
        {
          ok = true;
          break;
        }
      } while(!(lastIndex <= i));
    }
    // The type is checked before locking, so an unsupported type throws without touching storage.
    if (!ok)
      throw new EElSAMLError("Identifier type if not supported by the storage");
    FLock.waitToWrite();
    try
    {
      TElSAMLIDRecord Rec = (TElSAMLIDRecord)(FDict.getItem(Identifier));
      // With Overwrite set, an unknown subject gets a record with an empty password through the
      // two-argument add. That add takes the write lock again while this method already holds it.
      if ((Rec == null) && Overwrite)
      {
        {
          add(Identifier, SBStrUtils.EmptyString);
          Rec = (TElSAMLIDRecord)(FDict.getItem(Identifier));
        }
      }
      // Without Overwrite, an unknown subject is ignored without any error.
      if (Rec != null)
        Rec.getIdentifiers().add(IdentifierType, new TElStringValue(IdentifierValue));
    }
    finally
    {
      FLock.done();
    }
  }
  
  /**
   *  Reference to a user-defined function to receive user attributes.
   * 
   *  Reference to a user-defined function to receive user attributes. The function is called when the class cannot process the requested attribute internally.
   * 
   */
  public void setOnGetAttribute(TSBSAMLIDPGetAttributeEvent value)
  {
    // The handler goes into the field object created at construction through fpcDeepCopy. The
    // field reference itself is never replaced.
    value.fpcDeepCopy(FOnGetAttribute);
  }
  
  /**
   *  Reference to a user-defined function to store user attributes.
   * 
   *  Reference to a user-defined function to store user attributes. The function is called when the class cannot process the attribute internally.
   * 
   */
  public void setOnSetAttribute(TSBSAMLIDPSetAttributeEvent value)
  {
    // As with setOnGetAttribute, the field object allocated at construction is the one filled.
    value.fpcDeepCopy(FOnSetAttribute);
  }
}
