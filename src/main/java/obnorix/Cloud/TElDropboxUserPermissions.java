/*
 * Keeps a list of user permission objects parsed from a JSON array, and the list owns each entry.
 * loadFromJSON discards and frees the old entries through reset. It then turns every JSON object
 * element into a TElDropboxUserPermission and appends it. Callers read the result through getCount
 * and getPermission. Destroy frees the entries and then the list, setting FList to null.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxUserPermissions extends TSBBaseObject
{
  protected ArrayList FList;
  
  
  public final int getCount()
  {
    return FList.getCount();
  }
  
  
  public final TElDropboxUserPermission getPermission(int Index)
  {
    return (TElDropboxUserPermission) FList.getItem(Index);
  }
  
  public final TElDropboxUserPermission getPermissions(int Index)  { return getPermission(Index); }
  
  
  public final void loadFromJSON(TElJsonArray permissions)
  {
    reset();
    // A null array yields an empty collection with no error.
    if (permissions == null)
      return;
    
    TElDropboxUserPermission Permission = null;
    for (int i = 0, stop_ = permissions.getLength() - 1; i <= stop_; i++)
    {
      // Non-object elements are skipped, so the count can be lower than the array length.
      if (!(permissions.getItem(i) instanceof TElJsonObject))
        continue;
      
      try
      {
        Permission = new TElDropboxUserPermission();
        Permission.loadFromJSON((TElJsonObject) (permissions.getItem(i)));
        FList.add(Permission);
      }
      catch (Throwable localException)
      {
        // A failure while loading one element frees that partial entry and skips it; the remaining
        // elements are still processed.
        Object[] os = {Permission};
        SBUtils.freeAndNil(os);
        Permission = (TElDropboxUserPermission) os[0];
      }
    }
  }
  
  
  public final void reset()
  {
    // Each entry is freed before clear, since the list holds the only ownership of them.
    for (int i = 0, stop_ = FList.getCount() - 1; i <= stop_; i++)
    {
      ((TElDropboxUserPermission) FList.getItem(i)).Free();
    }
    FList.clear();
  }
  
  
  /**
   * Create new instance of TElDropboxUserPermissions class.
   */
  public TElDropboxUserPermissions()
  {
    super();
    // The new list is empty, so the constructor needs no reset before first use.
    FList = new ArrayList();
  }
  
  
  /**
   * Destroy instance of TElDropboxUserPermissions class.
   */
  @Override
  public void Destroy()
  {
    try
    {
      reset();
      Object[] os = {FList};
      SBUtils.freeAndNil(os);
      FList = (ArrayList) os[0];
    }
    finally
    {
      super.Destroy();
    }
  }
  
}
