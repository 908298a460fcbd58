/*
 * Keeps a lazily filled list of the team drives visible through one data storage. The list stays
 * null until getCount, getItem or add needs it; refresh then fetches every page from the storage,
 * and load turns each JSON item into a TElGoogleDriveTeamDrive. The collection owns those drive
 * objects: clear and Destroy release them and set the list back to null, so the next read fetches
 * again.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElGoogleDriveTeamDrives extends TSBBaseObject
{
  /**
   * Null means not yet fetched or cleared; an empty list means the fetch returned no drives.
   */
  protected ArrayList FList;
  protected TElGoogleDriveDataStorage FStorage;
  
  public TElGoogleDriveTeamDrives(TElGoogleDriveDataStorage AStorage) 
  {
    super();
    FStorage = AStorage;
  }
  
  public TElGoogleDriveTeamDrives()
  {
    super();
  }
  
  @Override
  public void Destroy()
  {
    clear();
    FStorage = null;
    super.Destroy();
  }
  
  /**
   * Refreshes first when the list is unloaded, so the new drive is appended after the fetched ones
   * and the returned index is its position, for example 3 when three drives were fetched. A fresh
   * GUID is passed to the insert call. result starts at -1, but every failure throws instead of
   * returning it.
   */
  public final int add (String name)
  {
    int result;
    TElGoogleDriveTeamDrive drive;
    String id;
    TElJsonObject data;
    result = -1;
    if (FList == null)
      refresh();
    id = SBUtils.generateGUID();
    data = getStorage().teamDriveInsert(id, name, SBStrUtils.EmptyString);
    try
    {
      drive = new TElGoogleDriveTeamDrive(FStorage);
      try
      {
        drive.load(data, false);
      }
      catch (Throwable e)
      {
        // the drive is only released when loading fails
        {
        Object holder[] = new Object[1];
        holder[0] = drive;
        SBUtils.freeAndNil(holder);
        drive = (TElGoogleDriveTeamDrive)holder[0];
        }
        throw e;
      }
      result = FList.add_2(drive);
    }
    finally
    {
      {
      Object holder[] = new Object[1];
      // The response JSON is released after the drive has copied its values, whether or not
      // loading succeeded.
      holder[0] = data;
      SBUtils.freeAndNil(holder);
      data = (TElJsonObject)holder[0];
      }      
    }
    return result;
  }
  
  /**
   * Deep-copies src through clone_2, so the two collections never share drive objects; an unloaded
   * src leaves this one unloaded too.
   */
  public final void assign (TElGoogleDriveTeamDrives src)
  {
    clear();
    if (src.FList != null)
    {
      FList = new ArrayList();
      for (int i = 0, last = src.FList.getCount() - 1; i <= last; i++)
      {
        FList.add_2(((TElGoogleDriveTeamDrive)(src.FList.getItem(i))).clone_2());
      }
    }
  }
  
  /**
   * Each slot is set to null before its drive is released, then the list itself is released,
   * leaving FList null.
   */
  public final void clear ()
  {
    TElGoogleDriveTeamDrive drive;
    if (FList != null)
    {
      for (int i = 0, last = FList.getCount() - 1; i <= last; i++)
      {
        drive = (TElGoogleDriveTeamDrive)(FList.getItem(i));
        FList.setItem(i, null);
        {
        Object holder[] = new Object[1];
        holder[0] = drive;
        SBUtils.freeAndNil(holder);
        drive = (TElGoogleDriveTeamDrive)holder[0];
        }        
      }
      {
      Object holder[] = new Object[1];
      holder[0] = FList;
      SBUtils.freeAndNil(holder);
      FList = (ArrayList)holder[0];
      }      
    }
  }
  
  /**
   * May trigger a full refresh, which makes one storage call per page.
   */
  public final int getCount ()
  {
    int result;
    result = (int)0;
    if (FList == null)
      refresh();
    result = FList.getCount();
    return result;
  }
  
  public final TElGoogleDriveTeamDrive getItem (int index)
  {
    TElGoogleDriveTeamDrive result = null;
    if (FList == null)
      refresh();
    result = (TElGoogleDriveTeamDrive)(FList.getItem(index));
    return result;
  }
  
  public final TElGoogleDriveDataStorage getStorage ()
  {
    TElGoogleDriveDataStorage result;
    if (FStorage != null)
      result = FStorage;
    else
      throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
    return result;
  }
  
  /**
   * Appends to the existing list rather than replacing it, which refresh relies on to collect
   * every page. Array entries for which getObjectIfExists returns null are skipped. An empty kind
   * is accepted, and any other kind throws error 129067.
   */
  public final void load (TElJsonObject source)
  {
    String kind;
    TElJsonArray teamDrives;
    TElJsonObject item;
    TElGoogleDriveTeamDrive drive;
    kind = source.getStringValue("kind", SBStrUtils.EmptyString);
    if (!(SBStrUtils.stringIsEmpty(kind)) && !(SBStrUtils.stringEquals(kind, "drive#teamDriveList", true)))
      throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", kind, "drive#teamDriveList");
    if (FList == null)
      FList = new ArrayList();
    teamDrives = source.getArrayIfExists("teamDrives");
    if ((teamDrives != null) && (teamDrives.getLength() != 0))
      for (int i = 0, last = teamDrives.getLength() - 1; i <= last; i++)
      {
        item = teamDrives.getObjectIfExists(i);
        if (item != null)
        {
          drive = new TElGoogleDriveTeamDrive(FStorage);
          try
          {
            drive.load(item, false);
            FList.add_2(drive);
          }
          catch (Throwable e)
          {
            // the drive is only released when it could not be loaded or added
            {
            Object holder[] = new Object[1];
            holder[0] = drive;
            SBUtils.freeAndNil(holder);
            drive = (TElGoogleDriveTeamDrive)holder[0];
            }
            throw e;
          }
        }
      }
  }
  
  /**
   * Starts from an empty list and keeps requesting pages while the response carries a non-empty
   * nextPageToken; for example, two pages of 100 and 20 drives end with 120 entries.
   */
  public final void refresh ()
  {
    String pageToken;
    TElJsonObject response;
    clear();
    pageToken = SBStrUtils.EmptyString;
    do
    {
      response = getStorage().teamDriveList("", 0, pageToken, "kind,nextPageToken,teamDrives");
      try
      {
        load(response);
        pageToken = response.getStringValue("nextPageToken", SBStrUtils.EmptyString);
      }
      finally
      {
        {
        Object holder[] = new Object[1];
        holder[0] = response;
        SBUtils.freeAndNil(holder);
        response = (TElJsonObject)holder[0];
        }        
      }
    } while (!(SBStrUtils.stringIsEmpty(pageToken)));
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper(){}
  
}
