/*
 * Carries the ID of a Google Drive item and the fields string to request for it. Both are set once
 * by the two-argument constructor and read through getters. The parameterless constructor leaves
 * both fields null.
 */
package obnorix.Cloud;

import obnorix.Base.TSBBaseObject;

class TElGoogleDriveAcquireParams extends TSBBaseObject
{
  protected String FFields;
  
  
  public String getFields()
  {
    return FFields;
  }
  
  
  protected String FID;
  
  
  public String getID()
  {
    return FID;
  }
  
  
  public TElGoogleDriveAcquireParams()
  {
    super();
  }
  
  public TElGoogleDriveAcquireParams(String AID, String AFields)  {
    super();
    FFields = AFields;
    FID = AID;
  }
  
}
