/*
 * Holds a list of shared-folder permission objects rebuilt from a JSON array, and the list owns
 * its entries. loadFromJSON first frees the current entries through reset. It then parses each
 * object element into a new TElDropboxSharedFolderPermission and appends it. getCount and
 * getPermission read the result by position. Destroy frees the entries and then the list itself,
 * leaving FList null, so the instance must not be used after that.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxSharedFolderPermissions extends TSBBaseObject
{
  protected ArrayList FList;
  
  
  public final int getCount()
  {
    return FList.getCount();
  }
  
  
  public final TElDropboxSharedFolderPermission getPermission(int Index)
  {
    return (TElDropboxSharedFolderPermission) FList.getItem(Index);
  }
  
  public final TElDropboxSharedFolderPermission getPermissions(int Index)  { return getPermission(Index); }
  
  
  public final void loadFromJSON(TElJsonArray permissions)
  {
    reset();
    // A null array leaves the collection empty rather than raising an error.
    if (permissions == null)
      return;
    
    TElDropboxSharedFolderPermission Permission = null;
    // stop_ is computed once as length minus one, so for an empty array the loop body never runs.
    for (int i = 0, stop_ = permissions.getLength() - 1; i <= stop_; i++)
    {
      // Elements that are not JSON objects are skipped silently, so getCount can be smaller than
      // the array length.
      if (!(permissions.getItem(i) instanceof TElJsonObject))
        continue;
      
      try
      {
        Permission = new TElDropboxSharedFolderPermission();
        Permission.loadFromJSON((TElJsonObject) (permissions.getItem(i)));
        FList.add(Permission);
      }
      catch (Throwable localException)
      {
        // If building or parsing an entry throws, only that entry is freed and dropped, and the
        // loop goes on with the next element, so one malformed permission does not abort the whole
        // load.
        Object[] os = {Permission};
        SBUtils.freeAndNil(os);
        Permission = (TElDropboxSharedFolderPermission) os[0];
      }
    }
  }
  
  
  public final void reset()
  {
    // Entries are freed before the list is cleared because the list owns them.
    for (int i = 0, stop_ = FList.getCount() - 1; i <= stop_; i++)
    {
      ((TElDropboxSharedFolderPermission) FList.getItem(i)).Free();
    }
    FList.clear();
  }
  
  
  /**
   * Create new instance of TElDropboxSharedFolderPermissions class.
   */
  public TElDropboxSharedFolderPermissions()
  {
    super();
    FList = new ArrayList();
    reset();
  }
  
  
  /**
   * Destroy instance of TElDropboxSharedFolderPermissions class.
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
